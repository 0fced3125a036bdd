// Stand-in for Google's mobile ads SDK (not served by any registry here).
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
