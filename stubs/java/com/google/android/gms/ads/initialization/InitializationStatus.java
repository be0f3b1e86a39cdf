/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. Only the members that the
 * app calls; it loads no ads and has no ad adapters.
 */
package com.google.android.gms.ads.initialization;

/**
 * The real InitializationStatus is an interface exposing adapter statuses.
 */
public class InitializationStatus {
    private final String packageName;

    public InitializationStatus(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "{app: " + packageName + ", adapters: none (ads stand-in)}";
    }
}
