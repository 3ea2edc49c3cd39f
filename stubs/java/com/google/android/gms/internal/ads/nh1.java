package com.google.android.gms.internal.ads;

/** Stand-in for an internal class of the Google Mobile Ads SDK (RankList's base); holds nothing. */
public class nh1 {
}
