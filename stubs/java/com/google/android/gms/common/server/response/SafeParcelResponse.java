package com.google.android.gms.common.server.response;

import android.os.Parcel;

/**
 * Stand-in for Play services' SafeParcelResponse (its constructor is not public): the object
 * SafeParcelResponseCreator builds, with its three fields.
 */
public class SafeParcelResponse {
    public final int versionCode;
    public final Parcel parcel;
    public final zan fields;

    public SafeParcelResponse(int versionCode, Parcel parcel, zan fields) {
        this.versionCode = versionCode;
        this.parcel = parcel;
        this.fields = fields;
    }
}
