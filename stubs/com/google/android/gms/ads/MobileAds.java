// Stand-in for the ads SDK, which is not rebuilt: there is no ad server here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
