package cn.com.tortevan.ott.musicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;

/**
 * Only status 4 (storage unmounted) takes action; the other statuses are just logged.
 */
public class externalStorageActionReceiver extends BroadcastReceiver {
	private static final String TAG = "musicplayer-extReceiver";
	Intent mIntent;
	Context mContext;
	private MusicApp app;
	SharedPreferences sp;

	@Override public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra("status", -1);


		switch (status) {
			case 0: // playing
				Log.d(TAG, "in status playing");
				break;
			case 1: // paused
				Log.d(TAG, "in status paused");
				break;
			case 2: // stopped
				Log.d(TAG, "in status stopped");
				break;
			case 4: // storage unmounted
				Log.d(TAG, "in status STATUS_UNMOUNT");
		        Intent intent1 = new Intent();
				intent1.setClass(context,LocalSongActivity.class);
				// Needed because the start comes from a receiver Context, not an Activity.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent1);
				break;
			default:
				break;
		}
	}


}
