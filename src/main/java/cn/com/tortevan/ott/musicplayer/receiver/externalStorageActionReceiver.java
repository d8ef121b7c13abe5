/*
 * Listens for a status broadcast and, when the status reports unmounted storage, opens
 * LocalSongActivity; playing, paused and stopped statuses only write a log line.
 */
package cn.com.tortevan.ott.musicplayer.receiver;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PAUSED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PLAYING;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_STOPPED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_UNMOUNT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;

/**
 * Only STATUS_UNMOUNT takes action; the other statuses are just logged.
 */
public class externalStorageActionReceiver extends BroadcastReceiver {
	private static final String TAG = "musicplayer-extReceiver";
	Intent mIntent;
	Context mContext;
	private MusicApp app;
	SharedPreferences sp;

	@Override public void onReceive(Context context, Intent intent) {
		// With no "status" extra the value is -1, which matches no case.
		int status = intent.getIntExtra("status", -1);


		switch (status) {
			case STATUS_PLAYING:
				Log.d(TAG, "in status playing");
				break;
			case STATUS_PAUSED:
				Log.d(TAG, "in status paused");
				break;
			case STATUS_STOPPED:
				Log.d(TAG, "in status stopped");
				break;
			case STATUS_UNMOUNT:
				Log.d(TAG, "in status STATUS_UNMOUNT");
		        Intent home = new Intent();
				home.setClass(context,LocalSongActivity.class);
				// The context given to a receiver is not an activity, so starting an activity from
				// it needs FLAG_ACTIVITY_NEW_TASK.
				home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(home);
				break;
			default:
				break;
		}
	}


}
