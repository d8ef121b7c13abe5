/*
 * Stand-in for the splash-ad SDK's listener (an ad service, not rebuilt here). The callbacks that
 * LocalSongActivity overrides, doing nothing.
 */
package com.db.android.api.listener;

public class AdListener {
    public void onAdCloseed() {
    }

    public void onAdOpened(boolean isAd) {
    }

    public void onAdScreenEnd(String screen, int height) {
    }

    public void onAdClick() {
    }
}
