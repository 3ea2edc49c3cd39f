/*
 * Holds a request or reply as an ordered list of key=value params joined by '&', with an optional
 * binary payload. Parsing a text splits it into Params and takes command from the CMD key. set
 * updates the first matching key or appends a new one, and serialize rebuilds text from the params
 * in list order.
 */
package app.net;

import java.util.ArrayList;

public final class Message
{
  public byte[] payload;
  public final class Param implements Cloneable
  {
    public final String key;
    public String value;
    
    public Param(String key, String value) {
      this.key = key;
      this.value = value;
    }

    /**
     * Splits on the first '=' only, so "a=b=c" gives key a and value b=c. With no '=', the value
     * stays null.
     */
    public Param(String data) {
      String[] split = data.split("=", 2);
      if (split.length < 2) {
        key = split[0];
      } else {
        key = split[0];
        value = split[1];
      }
    }
  }
  
  public String command;
  
  public String text;
  public ArrayList<Param> params;
  
  public Message() {
    this.params = new ArrayList();
    this.command = "";
    this.text = "";
  }

  public Message(String text) {
    this.params = new ArrayList();
    // An empty text still yields one Param with an empty key, because split returns a single
    // element.
    String[] pair = text.split("&");
    for (int i = 0; i < pair.length; i++) {
      params.add(new Param(pair[i]));
    }
    this.text = text;
    // command is null when no CMD key exists.
    this.command = get("CMD");
  }

  public final String get(String key) {
    int i = indexOf(key);
    if (i < 0) {
      return null;
    }
    return params.get(i).value;
  }

  public final void set(String key, String data) {
    int i = indexOf(key);
    if (i < 0) {
      params.add(new Param(key, data));
    } else {
      params.get(i).value = data;
    }
  }
  
  public final int indexOf(String key) {
    for (int i = 0; i < this.params.size(); i++) {
      if (params.get(i).key.equals(key)) return i;
    }
    return -1;
  }

  /**
   * Params a=1 and b=2 produce "a=1&b=2". A null value is written as the word null by string
   * concatenation.
   */
  public final void serialize()
  {
      String text = "";
      int s = params.size();
      if (s < 1) {
        this.text = text;
        return;
      }
      
      if (s > 1) {
        for (int i = 0; i < s - 1; i++) {
        	Param param = params.get(i);
          text += (param.key + '=' + param.value + '&');
        }
        Param param = params.get(s - 1);
        text += (param.key + '=' + param.value);
      } else {
          Param param = params.get(0);
      	text += (param.key + '=' + param.value);
      }
      this.text = text;
  }
}
