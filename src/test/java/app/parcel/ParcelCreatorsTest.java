/*
 * Builds parcels by hand in the field format the creators read, then checks a full
 * SafeParcelResponse decode and the reader's rejection paths. Each field starts with an int header
 * that holds the field id in its low 16 bits. When the high half is 0xFFFF, the payload size
 * follows in the next int; otherwise the high half is the size itself. Objects are fields with id
 * 0x4F45 whose payload is their own fields.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelCreatorsTest {
    /** Writes a header with the size in the next int (patched by end) and returns the payload start. */
    private static int begin(Parcel p, int id) {
        p.writeInt(0xFFFF0000 | id);
        // The zero is a placeholder that end overwrites once the payload length is known.
        p.writeInt(0);
        return p.dataPosition();
    }

    private static void end(Parcel p, int start) {
        int end = p.dataPosition();
        // start - 4 is the size slot begin wrote; e.g. begin at position 0 returns 8, a single int
        // payload ends at 12, and 4 is written at position 4.
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    private static void intField(Parcel p, int id, int value) {
        // Short header form: size 4 sits in the high half, so no separate size int follows.
        p.writeInt(4 << 16 | id);
        p.writeInt(value);
    }

    private static void stringField(Parcel p, int id, String value) {
        int start = begin(p, id);
        p.writeString(value);
        end(p, start);
    }

    private static void zal(Parcel p, String name) {
        int object = begin(p, 0x4F45);
        stringField(p, 2, name);
        intField(p, 1, 1);
        int list = begin(p, 3);
        // A count of 1, then a second int of 1, ahead of the nested object.
        p.writeInt(1);
        p.writeInt(1);
        int entry = begin(p, 0x4F45);
        intField(p, 1, 5);
        end(p, entry);
        end(p, list);
        end(p, object);
    }

    @Test
    public void safeParcelResponseIsReadWithItsFields() {
        Parcel p = Parcel.obtain();
        int object = begin(p, 0x4F45);
        intField(p, 1, 7);
        intField(p, 9, 99);
        int raw = begin(p, 2);
        p.writeInt(42);
        end(p, raw);
        int fields = begin(p, 3);
        int zan = begin(p, 0x4F45);
        intField(p, 1, 1);
        int list = begin(p, 2);
        p.writeInt(1);
        p.writeInt(1);
        zal(p, "key");
        end(p, list);
        stringField(p, 3, "map");
        end(p, zan);
        end(p, fields);
        end(p, object);
        p.setDataPosition(0);

        SafeParcelResponse response = (SafeParcelResponse) new SafeParcelResponseCreator().createFromParcel(p);
        assertEquals(7, response.versionCode);
        // The raw field 2 payload is kept as its own parcel, which is rewound here before the 42
        // is read back.
        response.parcel.setDataPosition(0);
        assertEquals(42, response.parcel.readInt());
        assertEquals("map", response.fields.name);
        zal entry = response.fields.entries.get(0);
        assertEquals("key", entry.name);
        assertEquals(1, entry.entries.size());
        // The creator must consume exactly the bytes written, stopping at the end of the data.
        assertEquals(p.dataSize(), p.dataPosition());
    }

    @Test
    public void readerBranches() {
        Parcel empty = Parcel.obtain();
        int object = begin(empty, 0x4F45);
        // Short headers with a zero size in the high half; the creator leaves such fields null.
        empty.writeInt(2); // fields 2 and 3 of size 0
        empty.writeInt(3);
        end(empty, object);
        empty.setDataPosition(0);
        zan fieldless = (zan) new ZanCreator().createFromParcel(empty);
        assertNull(fieldless.name);
        assertNull(fieldless.entries);

        Parcel wrongSize = Parcel.obtain();
        object = begin(wrongSize, 0x4F45);
        // Field 1 announces 2 bytes where an int needs 4, which the reader rejects.
        wrongSize.writeInt(2 << 16 | 1);
        wrongSize.writeInt(0);
        end(wrongSize, object);
        wrongSize.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> new ZalCreator().createFromParcel(wrongSize));

        Parcel notAnObject = Parcel.obtain();
        // A parcel whose first header is not the object id is refused.
        intField(notAnObject, 1, 1);
        notAnObject.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> new ZalCreator().createFromParcel(notAnObject));

        Parcel pastTheData = Parcel.obtain();
        pastTheData.writeInt(0xFFFF0000 | 0x4F45);
        // The declared object size reaches 64 bytes past the 8 bytes actually written.
        pastTheData.writeInt(64);
        pastTheData.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> new ZalCreator().createFromParcel(pastTheData));

        Parcel overrun = Parcel.obtain();
        object = begin(overrun, 0x4F45);
        // Field 9 claims 8 bytes, but the object's payload holds only this 4-byte header. The two
        // extra ints keep the data long enough, so the failure comes from crossing the object's
        // end, not the data's end.
        overrun.writeInt(8 << 16 | 9);
        end(overrun, object);
        overrun.writeInt(0);
        overrun.writeInt(0);
        overrun.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> new ZanCreator().createFromParcel(overrun));
    }
}
