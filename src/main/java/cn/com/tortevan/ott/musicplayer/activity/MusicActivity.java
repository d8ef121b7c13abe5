package cn.com.tortevan.ott.musicplayer.activity;

import android.app.Activity;

/**
 * Base class of every screen of the player.
 */
public class MusicActivity extends Activity {
}
