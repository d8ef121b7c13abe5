/*
 * Shows the current track's title, artist, elapsed and total time and a seek bar, with previous,
 * play and next buttons, for a player whose state lives in the MusicApp application object. Button
 * presses go out as "MUSIC.ACTION_CONTROL" broadcasts carrying a "cmd" extra. Replies arrive as
 * "MUSIC.ACTION_UPDATE" broadcasts whose "status" the inner receiver turns into an icon change
 * plus a refresh or a clear of the bar. A refresh takes the track index from the "NOW_PLAYING"
 * preferences, fills the text from the app's title and artist arrays and starts a self-reposting
 * runnable that polls the media player's position.
 */
package cn.com.tortevan.ott.musicplayer.view;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_NEXT;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_PAUSE;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_PREV;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PAUSED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PLAYING;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_UNMOUNT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;

import java.util.Formatter;
import java.util.Locale;

public class BottomView2 extends LinearLayout implements View.OnClickListener {

	private final String TAG = "musicplayer-BottomView2";

	private Context mContext = null;
	private ImageButton prevButton;
	private ImageButton playButton;
	private ImageButton nextButton;
	private TextView songname;
	private TextView artist;
	private SharedPreferences sp;
	private TextView currentTime;
	private TextView totalTime;
	private SeekBar seekBar;
	private MusicApp app;
	private String playlist;
	boolean pauseFlag = true;
	UpdateReceiver doUpdate;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so
	 * updateProgress runs on that thread and may touch the widgets.
	 */
	Handler handler = new Handler();

	public BottomView2(Context context) {
		super(context);
		Log.d(TAG, "init---1");
		init(context);
	}

	public BottomView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, this.getId()+"init---2");
		init(context);
	}

	public BottomView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG, "init---3");
		init(context);
	}

	/**
	 * Shared by all three constructors; the layout is inflated into this view, so the id lookups
	 * below only work after the inflate call.
	 */
	private void init(Context context) {
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.bottom_view2, this);

		prevButton = (ImageButton) findViewById(R.id.prev2);
		playButton = (ImageButton) findViewById(R.id.play2);
		nextButton = (ImageButton) findViewById(R.id.next2);
		songname = (TextView) findViewById(R.id.bottom_songname2);
		artist = (TextView) findViewById(R.id.bottom_artist2);
		currentTime = (TextView) findViewById(R.id.currenttime1);
		totalTime = (TextView) findViewById(R.id.totaltime1);
		seekBar = (SeekBar) findViewById(R.id.progress1);

		prevButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// The cast requires the application object to be a MusicApp; any other class throws
		// ClassCastException here.
		app = (MusicApp) mContext.getApplicationContext();

		// Only when a track is already playing as the view is built, for example when the screen
		// is recreated mid-song, are the pause icon and the bar set at once rather than on the
		// next status broadcast.
		if (app != null && app.getmMediaPlayer() != null
				&& app.getmMediaPlayer().isPlaying()) {
			playButton.setImageDrawable(context.getResources().getDrawable(
					R.drawable.media_player_pause_button_selector));
			int currentProgress = app.getmMediaPlayer().getCurrentPosition();

			seekBar.setProgress(currentProgress);
			Log.d(TAG, "iiii" + currentProgress);

			updatebottomview(context);
			
		}
		// Enabled state depends only on whether a title list exists, not on whether anything is
		// playing.
		if (app != null && app.getTitles() != null) {
			prevButton.setEnabled(true);
			playButton.setEnabled(true);
			nextButton.setEnabled(true);
		} else {
			prevButton.setEnabled(false);
			playButton.setEnabled(false);
			nextButton.setEnabled(false);
		}

		doUpdate = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MUSIC.ACTION_UPDATE");
		context.registerReceiver(doUpdate, filter);
	}

	/**
	 * Must run once for each registration made in init, since Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered;
	 * removeCallbacks drops every pending post of updateProgress.
	 */
	public void bottomdestory(Context context) {
		handler.removeCallbacks(updateProgress);
		context.unregisterReceiver(doUpdate);
	}

	public void setPlaylist(String playlist) {
		this.playlist = playlist;
	}

	public String getPlaylist() {
		return playlist;
	}

	@Override
	public void onClick(View v) {
		// Each button only broadcasts a command and leaves the icon alone; the icon changes when
		// the player answers with a status broadcast.
		Intent i = new Intent("MUSIC.ACTION_CONTROL");
		switch (v.getId()) {
		case R.id.prev2:
			Log.d(TAG, "pressed prev");
			i.putExtra("cmd", CMD_PREV);
			mContext.sendBroadcast(i);
			break;
		case R.id.play2:
			Log.d(TAG, "pressed pause");
			i.putExtra("cmd", CMD_PAUSE);
			mContext.sendBroadcast(i);
			break;

		case R.id.next2:
			Log.d(TAG, "ipressed next");
			i.putExtra("cmd", CMD_NEXT);
			mContext.sendBroadcast(i);
			break;
		}
	}

	/**
	 * Reads the current track index from the "NOW_PLAYING" preferences, defaulting to 0. With no
	 * title list, or an index past its end, only the buttons are updated.
	 */
	public void updatebottomview(Context context) {
		if (app != null && app.getTitles() != null) {
			Log.d(TAG, "enable true");
			prevButton.setEnabled(true);
			playButton.setEnabled(true);
			nextButton.setEnabled(true);
		} else {
			Log.d(TAG, "enable false");
			prevButton.setEnabled(false);
			playButton.setEnabled(false);
			nextButton.setEnabled(false);
		}
		sp = context.getSharedPreferences("NOW_PLAYING", Context.MODE_PRIVATE);
		int index = sp.getInt("playnum", 0);
		Log.d(TAG, "updatebottomview  index==" + index);
		if (app.getTitles() == null || index >= app.getTitles().length) {
			return;
		}
		Log.d(TAG, "updatebottomview songname==" + app.getTitles()[index]);
		// Each call posts another copy of updateProgress without removing the earlier one, so repeated
		// status broadcasts add more 100 ms refresh loops.
		handler.post(updateProgress);
		songname.setText(app.getTitles()[index]);
		artist.setText(app.getArtists()[index]);
		// Duration is in milliseconds, so 215000 shows "03:35"; using the same unit for the seek
		// bar's maximum lets getCurrentPosition feed setProgress directly.
		totalTime.setText(getCurrentTime(app.getmMediaPlayer().getDuration()));

		seekBar.setMax(app.getmMediaPlayer().getDuration());

	}

	/**
	 * Used when storage is unmounted; removeCallbacks removes every queued copy of updateProgress,
	 * so all refresh loops end, and 1000 is only a placeholder range until the next refresh.
	 */
	private void clearbottomview(Context context) {
		Log.d(TAG, "clearbottomview  ");

		prevButton.setEnabled(false);
		playButton.setEnabled(false);
		nextButton.setEnabled(false);
		songname.setText("");
		artist.setText("");
		totalTime.setText(R.string.inittime);
		seekBar.setMax(1000);
		handler.removeCallbacks(updateProgress);

	}

	/**
	 * Whole seconds are kept and minutes never roll into hours: 3725000 ms gives 3725 s, 62
	 * minutes and 5 seconds, shown as "62:05".
	 */
	private static String getCurrentTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		final int seconds = totalSeconds % 60;
		final int minutes = totalSeconds / 60;

		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can change the
	 * widgets of the enclosing view.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, BottomView2.this.getId()+" bottomview onreceive");
			// Any other status, including the -1 default, is ignored.
			int status = intent.getIntExtra("status", -1);
			Log.d(TAG, "in status ===" + status);
			switch (status) {
			// After a pause, updateProgress keeps reposting but skips the bar and clock because
			// isPlaying is false.
			case STATUS_PAUSED:
				Log.d(TAG, "in status paused");

				playButton.setImageDrawable(context.getResources().getDrawable(
						R.drawable.media_player_play_button_selector));

				Log.d(TAG, "333");
				pauseFlag = true;
				updatebottomview(context);
				break;

			case STATUS_PLAYING:
				Log.d(TAG, "in status playing");
				playButton.setImageDrawable(context.getResources().getDrawable(
						R.drawable.media_player_pause_button_selector));
				Log.d(TAG, "222");
				pauseFlag = false;
				updatebottomview(context);
				break;

			case STATUS_UNMOUNT:
				Log.d(TAG, "in status stopped");
				playButton.setImageDrawable(context.getResources().getDrawable(
						R.drawable.media_player_play_button_selector));
				clearbottomview(context);
				break;
			}
		}
	}

	// Refreshes the progress bar and elapsed time every 100 ms while playing.
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {

			if (app.getmMediaPlayer() != null
					&& app.getmMediaPlayer().isPlaying()) {
				int currentProgress = app.getmMediaPlayer()
						.getCurrentPosition();
				seekBar.setProgress(currentProgress);
				currentTime.setText(BottomView2.getCurrentTime(app
						.getmMediaPlayer().getCurrentPosition()));
			}
			// The repost happens whether or not anything played, so the loop runs until
			// removeCallbacks is called in clearbottomview or bottomdestory.
			handler.postDelayed(updateProgress, 100);
		}

	};
}
