package com.google.android.gms.common.server.response;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelUtil;

/**
 * Stand-in for Play services' zam, the entry type of zal's list. Nothing here reads an entry's
 * fields, so its CREATOR reads one safe-parcel block and skips what it holds.
 */
public class zam {
    public static final Parcelable.Creator<zam> CREATOR = new Parcelable.Creator<zam>() {
        @Override
        public zam createFromParcel(Parcel parcel) {
            parcel.setDataPosition(ParcelUtil.readObjectEnd(parcel));
            return new zam();
        }

        @Override
        public zam[] newArray(int size) {
            return new zam[size];
        }
    };
}
