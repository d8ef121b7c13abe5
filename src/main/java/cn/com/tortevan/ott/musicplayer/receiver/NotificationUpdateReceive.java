/*
 * Reacts to a status broadcast: a playing status builds and posts the now-playing notification,
 * and a paused status cancels it. onReceive stores the context, notification manager and
 * application in fields, and updateTrackInfo relies on them, so it must run after onReceive has
 * set them. The song shown comes from the "playnum" index in the NOW_PLAYING preferences, which
 * selects the title, artist and album from the application's arrays.
 */
package cn.com.tortevan.ott.musicplayer.receiver;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PAUSED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PLAYING;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;

/**
 * Shows the now-playing notification while playing and cancels it when paused.
 */
public class NotificationUpdateReceive extends BroadcastReceiver {
	private static final String TAG = "musicplayerNotification";
	Notification mNotification;
	Intent mIntent;
	PendingIntent mPendingIntent;

	Context mContext;
	NotificationManager mNotificationManager;
	private MusicApp app;
	private TextView title;
	private TextView artist_album;
	SharedPreferences sp;

	@Override public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	@Override public void onReceive(Context context, Intent intent) {
		mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = context;
		app = (MusicApp) context.getApplicationContext();
		// A missing "status" extra gives -1, which falls to the default case and does nothing.
		int status = intent.getIntExtra("status", -1);
		switch (status) {
			case STATUS_PLAYING:
				updateTrackInfo();
				break;
			case STATUS_PAUSED:
				// Id 0 matches the id passed to notify below, so this removes the notification
				// posted while playing.
				mNotificationManager.cancel(0);
				break;
			default:
				break;
		}
	}

	/**
	 * 创建Notification
	 */
	public void updateTrackInfo() {
		Log.d(TAG, "update trackinfo");
		sp = mContext.getSharedPreferences("NOW_PLAYING", Context.MODE_PRIVATE);
		// The default 0 selects the first song; the index must lie within the bounds of the title,
		// artist and album arrays, or the lookups below throw.
		int index = sp.getInt("playnum",0);

		Log.i(TAG,"update track info get index>>>>>>>>>>>"+index);


		String nowtitle = app.getTitles()[index];
		String nowartist = app.getArtists()[index];
		String nowalbum = app.getAlbums()[index];
		//点击notification后跳转的activity
		try {
			mIntent = new Intent(mContext.getApplicationContext(),
					Class.forName("cn.com.tortevan.ott.musicplayer.activity.PlayActivity"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
            Log.e(TAG,"Class not found exception intent error");
		}

		//在activtiy中获取传递过来的index
		mIntent.putExtra("songnum",index);
		Log.i(TAG,"get songnum  index is :"+index);
		//如果播放界面在最顶上，就不重复创建了
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 for every song: the existing PendingIntent takes this song's extras.
		mPendingIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Artist and album are joined with no separator, so "Artist" and "Album" show as
		// "ArtistAlbum".
		mNotification = new Notification.Builder(mContext)
				.setAutoCancel(true)        //设置点击后自动取消
				.setContentTitle(nowtitle)
				.setContentText(nowartist+nowalbum)
				.setContentIntent(mPendingIntent)
				.setSmallIcon(R.mipmap.default_album_indexer)
				.setWhen(System.currentTimeMillis())
				.build();
		Log.d(TAG, "send notification!");
		// Reusing id 0 replaces the previous notification when the song changes instead of adding
		// a second one.
		mNotificationManager.notify(0, mNotification);
	}
}
