package com.google.android.gms.common.server.response;

import android.os.Parcelable;

import app.parcel.ZalCreator;

import java.util.ArrayList;

/**
 * Stand-in for Play services' zal (its constructor is not public): the object ZalCreator builds;
 * its CREATOR is the project's ZalCreator.
 */
public class zal {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zal> CREATOR = new ZalCreator();

    public final int versionCode;
    public final String name;
    public final ArrayList<zam> entries;

    public zal(int versionCode, String name, ArrayList<zam> entries) {
        this.versionCode = versionCode;
        this.name = name;
        this.entries = entries;
    }
}
