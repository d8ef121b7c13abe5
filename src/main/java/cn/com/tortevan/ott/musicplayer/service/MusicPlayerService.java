/*
 * Plays audio files from the path array held by the application object, driven entirely by
 * broadcasts. Control intents with an int "cmd" extra reach CommandReceiver, which changes the
 * MediaPlayer and the status field, then updateUi broadcasts that status so views can redraw. The
 * current position is shared with the UI through the "playnum" key of the "NOW_PLAYING"
 * preferences: play, next and previous read it first, and playMusic writes it back after each
 * attempt. Storage mount and eject broadcasts are turned into control commands, and when a track
 * ends the mode set by CMD_PLAYTYPE picks the next one.
 */
package cn.com.tortevan.ott.musicplayer.service;

import static cn.com.tortevan.ott.musicplayer.view.BottomView1.RANDOM;
import static cn.com.tortevan.ott.musicplayer.view.BottomView1.ROUND;
import static cn.com.tortevan.ott.musicplayer.view.BottomView1.SINGLE;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import cn.com.tortevan.ott.musicplayer.activity.PlayActivity;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;

import java.util.Random;

public class MusicPlayerService extends Service{
	
	public static final String UPDATE_STATUS="MUSIC.ACTION_UPDATE";
	public static final String MUSIC_CONTROL="MUSIC.ACTION_CONTROL";

	public static final int CMD_PREV = 0;
	public static final int CMD_PAUSE = 1;
	public static final int CMD_NEXT = 2;
	public static final int CMD_PLAY = 3;
	public static final int CMD_STOP = 4;
	public static final int CMD_PLAYTYPE = 5;
	public static final int CMD_USBMOUNTED = 6;
	public static final int CMD_USBUNMOUNT = 7;
	
	public static final int STATUS_PLAYING = 0;
	public static final int STATUS_PAUSED = 1;
	public static final int STATUS_STOPPED = 2;
	public static final int STATUS_MOUNTED = 3;
	public static final int STATUS_UNMOUNT = 4;
	
	String TAG="musicplayerservice";
	/**
	 * Index into app.getFile_path(); play, next and previous reload it from preferences before
	 * using it.
	 */
	int currentIndex;
	private MusicApp app;
	MediaPlayer mMediaPlayer ;
	Uri media; 
	/**
	 * Path last passed to playMusic; null means nothing is loaded, so the next CMD_PLAY starts
	 * playback whatever the index.
	 */
	String fileString = null; 
	int status;//保存当前播放状态，用于控制在更新UI的时候
	CommandReceiver doCommand;
	private StorageActionReceiver exstorage;
	
	/**
	 * One of ROUND, SINGLE or RANDOM from BottomView1; only AutoNextMusic reads it.
	 */
	int playtype = ROUND;
	
	/**
	 * Returning null means the service can only be started, not bound, so all communication goes
	 * through broadcasts.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		app = (MusicApp) getApplication();
		mMediaPlayer = new MediaPlayer();
		
		// Publishes the player so other components can query it, for example BottomView1 checking
		// isPlaying at construction.
		app.setmMediaPlayer(mMediaPlayer);
		status=STATUS_STOPPED; //初始状态为停止
		
		doCommand=new CommandReceiver();   //定义一个广播接收者，用于接收播放音乐的控制命令
		IntentFilter filter=new IntentFilter();
		filter.addAction(MUSIC_CONTROL);
		try {
			filter.addDataScheme("content");//音频(audio)文件的Scheme为content：// 
			filter.addDataType("audio/*");
			
		} catch (IntentFilter.MalformedMimeTypeException e) {
			e.printStackTrace();
		}
		// This filter only matches MUSIC_CONTROL intents that carry content-scheme audio data.
		this.registerReceiver(doCommand, filter);
		
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(MUSIC_CONTROL);
		// The second registration matches the plain MUSIC_CONTROL intents without data that the
		// bottom bar and StorageActionReceiver send.
		this.registerReceiver(doCommand, filter1);
		
		exstorage = new StorageActionReceiver();
        IntentFilter filter_usb=new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        
        filter_usb.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter_usb.addAction(Intent.ACTION_MEDIA_EJECT);
        filter_usb.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter_usb.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Storage broadcasts carry a file URI for the mount point, so the filter must accept the
        // file scheme or none of them match.
        filter_usb.addDataScheme(ContentResolver.SCHEME_FILE);
        
        registerReceiver(exstorage, filter_usb);
	}
	@Override
	public void onDestroy() {
		this.unregisterReceiver(doCommand);
		this.unregisterReceiver(exstorage);
		// Listeners receive STATUS_STOPPED before the player is released.
		status=STATUS_STOPPED;
		updateUi();
		mMediaPlayer.release();
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart");
        // Each start request re-broadcasts the current status, so a newly shown view can sync its
        // play button.
        updateUi();
	}
	
	/**
	 * Turns a mount into CMD_USBMOUNTED and an eject into CMD_USBUNMOUNT, sent as MUSIC_CONTROL
	 * broadcasts so they pass through CommandReceiver like button presses; the other registered
	 * storage actions change nothing.
	 */
	public class StorageActionReceiver extends BroadcastReceiver
	{	
		SharedPreferences sp;
		Intent mIntent;
		
		@Override
		public void onReceive(Context context,Intent intent)
		{			
			String action = intent.getAction();
			Log.d(TAG,"ACTION=="+action);
			Log.d(TAG,"i.getData().getPath()=="+intent.getData().getPath());
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				Intent i = new Intent(MUSIC_CONTROL);
				i.putExtra("cmd", CMD_USBMOUNTED);
				sendBroadcast(i);
				
			} else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				Intent i = new Intent(MUSIC_CONTROL);
				i.putExtra("cmd", CMD_USBUNMOUNT);
				sendBroadcast(i);
				
			} else if(action.equals(Intent.ACTION_MEDIA_REMOVED)){
				//拨出SD卡
			}
		
		}
		
	}

	//接收命令
	public class CommandReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A missing "cmd" extra reads as -1, hits the default case and only re-broadcasts the
			// status.
			Log.i(TAG, "receive command is :" + intent.getIntExtra("cmd", -1));
			//判断类型
			switch(intent.getIntExtra("cmd", -1)){
			case CMD_PLAY:
				
				SharedPreferences sp = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE);
				currentIndex = sp.getInt("playnum", 0);
		    	Log.i(TAG, "current index is :" + currentIndex);
				
				// The same path is not restarted: if playnum is 2 and fileString already equals
				// path 2, playback continues untouched.
				if(fileString == null || !fileString.equals(app.getFile_path()[currentIndex])){
				
				fileString = app.getFile_path()[currentIndex];	
				playMusic(fileString);
				
				}else{
					
					Log.i(TAG, "cmd play not equal fileString" + fileString);
					Log.i(TAG, "cmd play not equal filepath" + app.getFile_path()[currentIndex]);
				
					}
			
				break;
			case CMD_PAUSE:
				Log.d(TAG, "status is :" + status);
				// Toggles PLAYING to PAUSED and PAUSED to PLAYING; any other status returns early,
				// so no status broadcast is sent.
				if(status==STATUS_PLAYING){
					mMediaPlayer.pause();
					status=STATUS_PAUSED;
				}else if(status==STATUS_PAUSED){
					mMediaPlayer.start();
					status=STATUS_PLAYING;
				}else{
					Log.d(TAG, "no music");
					return;
					
				}
				break;
			case CMD_NEXT: 
				// Reloading first lets a selection made elsewhere take effect before the step.
				currentIndex = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE).getInt("playnum", 0);
				
				NextMusic();
				
				break;
			case CMD_PREV:
				currentIndex = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE).getInt("playnum", 0);
				Log.i(TAG, "current index is :" + currentIndex);
				
				FrontMusic();
				
				break;
			case CMD_STOP:
				status=STATUS_STOPPED;
				// a later play of the same song starts it again
				fileString = null;
				// The player is only paused here, not reset, so the loaded track stays in it.
				mMediaPlayer.pause();
				break;
			case CMD_PLAYTYPE:
				// A missing "type" gives -1, which matches no branch in AutoNextMusic, so the same
				// track replays as in SINGLE.
				playtype = intent.getIntExtra("type", -1);
				break;
			case CMD_USBMOUNTED:
				// Only the status changes; BottomView1's receiver has no case for STATUS_MOUNTED
				// and leaves its icon as is.
				status = STATUS_MOUNTED;
				break;
			case CMD_USBUNMOUNT:
				status = STATUS_UNMOUNT;
				fileString = null;
				mMediaPlayer.pause();
				break;
				
			default:
				break;
			}
			Log.d(TAG, "service receiver:status==" + status );
			updateUi();
		}
		
	}
	
	/**
	 * Steps back with wrap-around: with 5 paths, index 0 becomes -1 and then 4.
	 */
	private void FrontMusic(){
		currentIndex -= 1;
		if (currentIndex < 0) {
			currentIndex = app.getFile_path().length - 1;
		
	}
		fileString = app.getFile_path()[currentIndex];	
		Log.d(TAG, "path is :" + fileString);
		playMusic(fileString);
		
	}
	
	/**
	 * Steps forward with wrap-around: with 5 paths, index 4 becomes 5 and then 0.
	 */
	private void NextMusic(){
		currentIndex += 1;
		if (currentIndex >= app.getFile_path().length) {
			currentIndex = 0;
		
	}
		fileString = app.getFile_path()[currentIndex];	
		Log.d(TAG, "path is :" + fileString);
		playMusic(fileString);
		}

	/**
	 * Called on track completion. ROUND advances with wrap-around, SINGLE keeps the index so the
	 * track repeats, and RANDOM picks any index from 0 to length-1, which may be the current one.
	 */
	private void AutoNextMusic(){
		if(playtype == ROUND)
		{
			
			currentIndex += 1;
			if (currentIndex >= app.getFile_path().length) {
				currentIndex = 0;
			}
			
		}else if(playtype == SINGLE){
			
		}else if(playtype == RANDOM){
			Random ra = new Random();
			currentIndex = ra.nextInt(app.getFile_path().length);
		}
		fileString = app.getFile_path()[currentIndex];
		playMusic(fileString);
		}

	/**
	 * reset is needed because a started or paused MediaPlayer cannot take a new data source.
	 * prepare is synchronous, so the receiver thread blocks until the file is ready. The
	 * completion listener is set again on each call.
	 */
	public void playMusic(final String path){
		try{
			if(mMediaPlayer!=null){
				mMediaPlayer.reset();
			}else{
				mMediaPlayer=new MediaPlayer();
			}
			
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();

			// PlayActivity and the application both hold the same player instance.
			PlayActivity.mediaPlayer = mMediaPlayer;
			app.setmMediaPlayer(mMediaPlayer);
			mMediaPlayer.start();
			status=STATUS_PLAYING;
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
			@Override
			public void onCompletion(MediaPlayer arg0) {
				//Method for auto-play next song
				AutoNextMusic();
				updateUi();
			}
		});
		}catch(Exception e){
			// a missing or unreadable file: nothing plays, and a later play of it tries again
			status=STATUS_STOPPED;
			fileString = null;
		}
		
		// The index is saved even when playback failed, so the UI still sees the attempted track.
		SharedPreferences sharedata = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedata.edit();
    	Log.i("haiqiang", "current index is :" + currentIndex);
    	editor.putInt("playnum", currentIndex);
    	editor.commit();
	}

	
	/**
	 * Sends UPDATE_STATUS with the int "status" extra; BottomView1.UpdateReceiver consumes it.
	 */
	private void updateUi(){
		Log.i(TAG, "update ui...");
		Intent intent=new Intent(UPDATE_STATUS);
		intent.putExtra("status",status);
		Log.i(TAG, "update ui..." + status);
		sendBroadcast(intent);
	}
}
