/*
 * Reads the fields of a length-prefixed parcel object. readObjectEnd checks the object header and
 * returns where the object ends. Each field reader takes a header, then reads or skips that
 * field's payload, and ensureAtEnd confirms the fields used up exactly the object's size. Readers
 * of variable-size fields jump to start plus size afterwards, so a payload longer than what was
 * read is skipped rather than misread as the next field.
 */
package safeparcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reads the safe-parcel layout. An object is a header int with id 0x4F45 followed by its fields;
 * each field is a header int h whose low 16 bits are the field id and whose high 16 bits are the
 * payload size, or 0xFFFF when the size follows as the next int. Every method takes the header h
 * the caller just read.
 */
public final class ParcelUtil {
    public static final int OBJECT_HEADER = 0x4F45;

    public static int readSize(Parcel parcel, int h) {
        // For example, h 0x00080003 gives size 8 from its high half, while h 0xFFFF0003 means the
        // size is the next int, which this call consumes.
        return (h & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : (h >>> 16);
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int readObjectEnd(Parcel parcel) {
        // The size is read before the header is checked, so a bad header has already consumed its
        // size when the exception is thrown.
        int h = parcel.readInt();
        int size = readSize(parcel, h);
        int start = parcel.dataPosition();
        // The char cast keeps only the low 16 bits, the id, so the size half does not affect the
        // comparison.
        if ((char) h != OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(h));
        }
        int end = start + size;
        // A start of 100 with size 40 gives end 140. An end below start catches int overflow from
        // a huge size, and an end past dataSize catches a size larger than the data that remains.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static void skipField(Parcel parcel, int h) {
        int size = readSize(parcel, h);
        // Moves past the payload without reading it, using the size from the header or from the
        // extra int.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static int readInt(Parcel parcel, int h) {
        int size = readSize(parcel, h);
        // An int field must declare exactly 4 bytes; any other size is refused rather than read.
        if (size != 4) {
            throw new BadParcelableException("Expected size 4 got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
        return parcel.readInt();
    }

    public static String readString(Parcel parcel, int h) {
        int size = readSize(parcel, h);
        int start = parcel.dataPosition();
        // A zero size means a null value, and no payload is read.
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        // Repositions to the declared end, so padding after the string, or a longer payload, is
        // skipped.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T> ArrayList<T> readTypedList(Parcel parcel, int h, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, h);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        ArrayList<T> value = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(start + size);
        return value;
    }

    public static <T> T readParcelable(Parcel parcel, int h, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, h);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Refuses an object whose fields did not end exactly at its end. */
    public static void ensureAtEnd(Parcel parcel, int end) {
        // Any position other than end fails, whether the fields fell short of it or ran past it.
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }
}
