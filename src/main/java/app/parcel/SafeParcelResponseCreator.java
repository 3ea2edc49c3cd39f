package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zan;

/**
 * Rebuilds a SafeParcelResponse. Field 1 is an int, field 2 a nested parcel kept as raw bytes, and
 * field 3 a zan.
 */
public final class SafeParcelResponseCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel paramParcel)
    {
        int i = safeparcel.ParcelUtil.readObjectEnd(paramParcel);
        int j = 0;
        zan fromPos = null;
        Parcel toPos = null;
        while (paramParcel.dataPosition() < i)
        {
            int k = paramParcel.readInt();
            switch ((char)k)
            {
                default:
                    safeparcel.ParcelUtil.skipField(paramParcel, k);
                    break;
                case 1:
                    j = safeparcel.ParcelUtil.readInt(paramParcel, k);
                    break;
                case 2:
                    // Field 2 is copied byte for byte, not decoded, and a size of 0 leaves it
                    // null. Example: size 40 at position 100 copies bytes 100 to 139 into a new
                    // Parcel.
                    int l = safeparcel.ParcelUtil.readSize(paramParcel, k);
                    int m = paramParcel.dataPosition();
                    if (l == 0)
                    {
                        toPos = null;
                    }
                    else
                    {
                        toPos = Parcel.obtain();
                        toPos.appendFrom(paramParcel, m, l);
                        // Moves the outer cursor to 140 in that example, so the loop reads the
                        // next header and not the copied payload.
                        paramParcel.setDataPosition(m + l);
                    }
                    break;
                case 3:
                    fromPos = safeparcel.ParcelUtil.readParcelable(paramParcel, k, zan.CREATOR);
                    break;

            }
        }
        safeparcel.ParcelUtil.ensureAtEnd(paramParcel, i);
        return new SafeParcelResponse(j, toPos, fromPos);
    }

    @Override
    public final Object[] newArray(int paramInt)
    {
        return new SafeParcelResponse[paramInt];
    }

}
