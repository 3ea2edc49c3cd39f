package com.google.android.gms.common.server.response;

import android.os.Parcelable;

import app.parcel.ZanCreator;

import java.util.ArrayList;

/**
 * Stand-in for Play services' zan (its constructor is not public): the object ZanCreator builds;
 * its CREATOR is the project's ZanCreator.
 */
public class zan {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zan> CREATOR = new ZanCreator();

    public final int versionCode;
    public final String name;
    public final ArrayList<zal> entries;

    public zan(int versionCode, String name, ArrayList<zal> entries) {
        this.versionCode = versionCode;
        this.name = name;
        this.entries = entries;
    }
}
