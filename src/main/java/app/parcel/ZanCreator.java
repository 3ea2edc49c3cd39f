/*
 * Rebuilds a zan from a SafeParcel-layout parcel by reading tagged fields until the object's end
 * offset. Field 1 is the version code, field 2 a typed list of zal items built by zal.CREATOR, and
 * field 3 a string. This order is the reverse of ZalCreator's, although the constructor still
 * takes the name before the list.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zan;

import java.util.ArrayList;

public final class ZanCreator implements Parcelable.Creator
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
            switch ((char)header)
            {
                default:
                    safeparcel.ParcelUtil.skipField(parcel, header);
                    break;
                case 1:
                    versionCode = safeparcel.ParcelUtil.readInt(parcel, header);
                    break;
                // Id 2 here is the list, not the string as in ZalCreator.
                case 2:
                    entries = safeparcel.ParcelUtil.readTypedList(parcel, header, zal.CREATOR);
                    break;
                case 3:
                    name = safeparcel.ParcelUtil.readString(parcel, header);
                    break;

            }
        }
        // Checks that the loop ended exactly at the object's end offset.
        safeparcel.ParcelUtil.ensureAtEnd(parcel, end);
        return new zan(versionCode, name, entries);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new zan[size];
    }
}
