/*
 * Holds a message as an ordered list of key/value pairs, with the text form "key=value&key=value",
 * plus an optional binary body. The String constructor parses that form and takes the command from
 * the CMD pair. serialize rebuilds raw from the pairs, so raw is stale after put, remove or
 * setCommand until serialize runs. Lookups scan linearly and act on the first pair with a matching
 * key.
 */
package rank.net;

import java.util.ArrayList;

public final class Message {
    public String command;
    public String raw;
    public ArrayList<Message.KeyValue> pairs = new ArrayList<Message.KeyValue>();
    public byte[] body;

    public final class KeyValue implements Cloneable {
        public final String key;
        public String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
        /**
         * Splits at the first '=' only, so "A=b=c" gives key A and value "b=c". Without '=', value
         * stays null.
         */
        public KeyValue(String param) {
            String[] str = param.split("=", 2);
            if(str.length < 2) {
                key = str[0];
            } else {
                key = str[0];
                value = str[1];
            }
        }
    }

    public Message(String raw) {
        String[] raws = raw.split("&");
        KeyValue pair;
        for(int i = 0; i < raws.length; i++) {
            pair = new KeyValue(raws[i]);
            pairs.add(pair);
        }
        this.raw = raw;
        // command is null when no CMD pair exists.
        command = get("CMD");
    }

    public final void putInt(String key, int value) {
        int index = indexOf(key);

        if(index < 0) {
            pairs.add(new KeyValue(key, String.valueOf(value)));
        } else {
            pairs.get(index).value = String.valueOf(value);
        }
    }

    public final void put(String key, String value) {
        int index = indexOf(key);

        if(index < 0) {
            pairs.add(new KeyValue(key, value));
        } else {
            pairs.get(index).value = value;
        }
    }

    public final void clear() {
        pairs.clear();
        body = null;
        raw = "";
    }

    public final int indexOf(String key) {
        for(int i = 0; i < pairs.size(); i++) {
            if((pairs.get(i)).key.equals(key)) return i;
        }
        return -1;
    }

    // builds "key=value&key=value" from the pairs
    public final void serialize() {
        raw = "";
        int size = pairs.size();
        if(size < 1) return;
        KeyValue pair;
        // For pairs A=1 and B=2, the loop writes "A=1&" and the last pair adds "B=2", giving
        // "A=1&B=2". A null value is written as "null".
        if(size > 1) {
            for(int i = 0; i < size - 1; i++) {
                pair = pairs.get(i);
                raw += pair.key + "=" + pair.value + "&";
            }
            pair = pairs.get(size - 1);
            raw += pair.key + "=" + pair.value;
        } else {
            pair = pairs.get(0);
            raw += pair.key + "=" + pair.value;
        }
        return;
    }

    public final int getInt(String key) {
        int index = indexOf(key);
        if(index < 0) return 0;
        // A missing key gives 0. A present value that isn't a decimal int throws
        // NumberFormatException.
        return Integer.parseInt(pairs.get(index).value);
    }

    public final int removeInt(String key) {
        int index = indexOf(key);
        if(index < 0) return 0;
        return Integer.parseInt(pairs.remove(index).value);
    }

    public final String get(String key) {
        int idx = indexOf(key);
        if(idx < 0) return null;
        return pairs.get(idx).value;
    }

    public final String remove(String key) {
        int idx = indexOf(key);
        if(idx < 0) return null;
        return pairs.remove(idx).value;
    }

    public final void setCommand(String command) {
        this.command = command;
        // Keeps the field and the CMD pair in step, because parsing the serialized text reads the
        // command back from CMD.
        put("CMD", command);
    }

    public Message() {
        command = "";
        raw = "";
    }
}
