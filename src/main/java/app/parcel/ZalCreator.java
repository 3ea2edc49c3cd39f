/*
 * Rebuilds a zal from a SafeParcel-layout parcel by reading tagged fields up to the object's end
 * offset. Field 1 is the version code, field 2 a string, and field 3 a typed list whose items are
 * built by zam.CREATOR. Any other id is skipped, and absent fields stay 0 or null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;

import java.util.ArrayList;

public final class ZalCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int end = safeparcel.ParcelUtil.readObjectEnd(parcel);
        int versionCode = 0;
        String name = null;
        ArrayList entries = null;
        while (parcel.dataPosition() < end)
        {
            int header = parcel.readInt();
            // The field id is the low 16 bits of the header; a header of 0x00080002 reads as id 2,
            // the name.
            switch ((char)header)
            {
                default:
                    safeparcel.ParcelUtil.skipField(parcel, header);
                    break;
                case 1:
                    versionCode = safeparcel.ParcelUtil.readInt(parcel, header);
                    break;
                case 2:
                    name = safeparcel.ParcelUtil.readString(parcel, header);
                    break;
                case 3:
                    entries = safeparcel.ParcelUtil.readTypedList(parcel, header, zam.CREATOR);
                    break;

            }
        }
        // Checks that the loop ended exactly at the object's end offset.
        safeparcel.ParcelUtil.ensureAtEnd(parcel, end);
        return new zal(versionCode, name, entries);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new zal[size];
    }
}
