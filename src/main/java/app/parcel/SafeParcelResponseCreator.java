/*
 * Rebuilds a SafeParcelResponse from a parcel in the SafeParcel field layout. It reads the
 * object's end offset, then reads tagged fields until it reaches that offset, choosing a branch by
 * field id and skipping ids it does not know. Field 1 is the version code, field 2 is a raw byte
 * region copied into its own Parcel, and field 3 is the field map read through zan.CREATOR. Fields
 * that never appear stay 0 or null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zan;

public final class SafeParcelResponseCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int end = safeparcel.ParcelUtil.readObjectEnd(parcel);
        int versionCode = 0;
        zan fields = null;
        Parcel data = null;
        while (parcel.dataPosition() < end)
        {
            int header = parcel.readInt();
            // The cast to char keeps the low 16 bits of the header as the field id, so a header of
            // 0x00040001 selects case 1.
            switch ((char)header)
            {
                default:
                    safeparcel.ParcelUtil.skipField(parcel, header);
                    break;
                case 1:
                    versionCode = safeparcel.ParcelUtil.readInt(parcel, header);
                    break;
                case 2:
                    int length = safeparcel.ParcelUtil.readSize(parcel, header);
                    int start = parcel.dataPosition();
                    // A zero-length region leaves data null rather than an empty Parcel.
                    if (length == 0)
                    {
                        data = null;
                    }
                    else
                    {
                        data = Parcel.obtain();
                        data.appendFrom(parcel, start, length);
                        // Moves the source position past the copied bytes so the next header is
                        // read after them.
                        parcel.setDataPosition(start + length);
                    }
                    break;
                case 3:
                    fields = safeparcel.ParcelUtil.readParcelable(parcel, header, zan.CREATOR);
                    break;

            }
        }
        // Checks that reading stopped exactly at the end offset taken at the start.
        safeparcel.ParcelUtil.ensureAtEnd(parcel, end);
        return new SafeParcelResponse(versionCode, data, fields);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new SafeParcelResponse[size];
    }

}
