package com.google.android.gms.ads;

/**
 * STAND-IN for the ads SDK's ad request and its Builder; not the real SDK. A request carries nothing.
 */
public final class AdRequest {

    /**
     * Lacks the SDK Builder's build() and setters.
     */
    public static final class Builder {
    }

    public AdRequest(Builder builder) {
    }
}
