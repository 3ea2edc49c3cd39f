package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;

import java.util.ArrayList;

/**
 * Rebuilds a zal from one safe-parcel block. Field 1 is an int, field 2 a string and field 3 a
 * list of zam.
 */
public final class ZalCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel paramParcel)
    {
        int i = safeparcel.ParcelUtil.readObjectEnd(paramParcel);
        int j = 0;
        String str = null;
        ArrayList localArrayList = null;
        // Fields may arrive in any order, and unknown ids are skipped. A field that is absent
        // stays 0 or null.
        while (paramParcel.dataPosition() < i)
        {
            int k = paramParcel.readInt();
            // The char cast keeps only the low 16 bits of the header for the switch.
            switch ((char)k)
            {
                default:
                    safeparcel.ParcelUtil.skipField(paramParcel, k);
                    break;
                case 1:
                    j = safeparcel.ParcelUtil.readInt(paramParcel, k);
                    break;
                case 2:
                    str = safeparcel.ParcelUtil.readString(paramParcel, k);
                    break;
                case 3:
                    localArrayList = safeparcel.ParcelUtil.readTypedList(paramParcel, k, zam.CREATOR);
                    break;

            }
        }
        safeparcel.ParcelUtil.ensureAtEnd(paramParcel, i);
        // Here the argument order matches the field ids: int, string, list.
        return new zal(j, str, localArrayList);
    }

    @Override
    public final Object[] newArray(int paramInt)
    {
        return new zal[paramInt];
    }
}
