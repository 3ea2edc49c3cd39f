package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zan;

import java.util.ArrayList;

/**
 * Rebuilds a zan from one safe-parcel block. Field 1 is an int, field 2 a list of zal and field 3
 * a string.
 */
public final class ZanCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel paramParcel)
    {
        int i = safeparcel.ParcelUtil.readObjectEnd(paramParcel);
        int j = 0;
        String str = null;
        ArrayList localArrayList = null;
        // Fields may arrive in any order, and ids not listed are skipped. A field that never
        // arrives keeps its default of 0 or null.
        while (paramParcel.dataPosition() < i)
        {
            int k = paramParcel.readInt();
            // Casting to char keeps only the low 16 bits of the header, so the switch matches on
            // those bits alone.
            switch ((char)k)
            {
                default:
                    safeparcel.ParcelUtil.skipField(paramParcel, k);
                    break;
                case 1:
                    j = safeparcel.ParcelUtil.readInt(paramParcel, k);
                    break;
                case 2:
                    localArrayList = safeparcel.ParcelUtil.readTypedList(paramParcel, k, zal.CREATOR);
                    break;
                case 3:
                    str = safeparcel.ParcelUtil.readString(paramParcel, k);
                    break;

            }
        }
        safeparcel.ParcelUtil.ensureAtEnd(paramParcel, i);
        // The constructor takes the int, then the string, then the list, which is not field-id
        // order.
        return new zan(j, str, localArrayList);
    }

    @Override
    public final Object[] newArray(int paramInt)
    {
        return new zan[paramInt];
    }
}
