/*
 * Stand-in for the splash-ad SDK's SplashAd (an ad service, not rebuilt here): the members that
 * LocalSongActivity calls. It shows no ad and calls no listener.
 */
package com.db.android.api.type;

import android.content.Context;

import com.db.android.api.listener.AdListener;

public class SplashAd {
    public SplashAd(Context context) {
    }

    public void setmListener(AdListener listener) {
    }

    public void open(boolean show) {
    }

    public void onClear() {
    }
}
