/*
 * Bottom control bar with previous, play, next, play-mode and favourite buttons. Presses become
 * MUSIC_CONTROL broadcasts with a "cmd" extra for MusicPlayerService, and UpdateReceiver listens
 * for UPDATE_STATUS to swap the play icon. The play mode cycles locally through ROUND, SINGLE and
 * RANDOM, and each change is sent to the service. The favourite button lists playlists from
 * playlist.db and inserts the track at the "playnum" index into the chosen one. The receiver
 * registered in init stays active until bottomdestory is called with the same context.
 */
package cn.com.tortevan.ott.musicplayer.view;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_NEXT;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_PAUSE;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_PLAYTYPE;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_PREV;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.MUSIC_CONTROL;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PAUSED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PLAYING;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_UNMOUNT;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.UPDATE_STATUS;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BottomView1 extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "musicplayer-BottomView1";
	/**
	 * Play-mode codes, imported statically by the service.
	 */
	public static final int ROUND = 1;
	public static final int SINGLE = 2;     
	public static final int RANDOM = 3;
	
	private int index;
	/**
	 * Set through setPlaylist and left out of the favourite dialog; while it is null, every
	 * playlist is listed.
	 */
	private String nowPlaylist;
	/**
	 * Always starts at ROUND and is never read back from the service.
	 */
	private int playtype = ROUND;
	private Context mContext;
	ImageButton prevButton;
	/**
	 * Static, so each new instance replaces it, and every instance's UpdateReceiver updates the
	 * button of the last view constructed.
	 */
	private static ImageButton playButton;
	ImageButton nextButton;
	ImageButton roundButton;
	ImageButton favButton;
	static MusicApp app;
	static SharedPreferences sp;
	
	UpdateReceiver doUpdate;
	
	public BottomView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("musicplayer-BottomView1", "init---2");
		init(context);
		
	}

	public BottomView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d("musicplayer-BottomView1", "init---3");
		init(context);
	}

	public BottomView1(Context context) {
		super(context);
		Log.d("musicplayer-BottomView1", "init---1");
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.bottom_view1, this);
		
		prevButton = (ImageButton) findViewById(R.id.prev1);
		playButton = (ImageButton) findViewById(R.id.play1);
		nextButton = (ImageButton) findViewById(R.id.next1);
		roundButton =(ImageButton) findViewById(R.id.round1);
		favButton = (ImageButton) findViewById(R.id.fav1);
		
		roundButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		favButton.setOnClickListener(this);
		
		app = (MusicApp) mContext.getApplicationContext();
		
		// If a track is already playing when the view is built, the pause icon is shown right
		// away.
		if(app != null && app.getmMediaPlayer() != null){
			if(app.getmMediaPlayer().isPlaying()){
				playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_player_pause_button_selector));
	        	sp = mContext.getSharedPreferences("NOW_PLAYING", Context.MODE_PRIVATE);
	            index = sp.getInt("playnum", 0);
	            Log.d(TAG, "iiii");
			}
		}
        
        doUpdate=new UpdateReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(UPDATE_STATUS);
		// Registered on the given context; bottomdestory must unregister it with that same
		// context.
		context.registerReceiver(doUpdate, filter);
		playButton.requestFocus();
	}
	
	public void bottomdestory(Context context) {
		context.unregisterReceiver(doUpdate);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(MUSIC_CONTROL);
		switch (v.getId()) {
		
		case R.id.round1:
			Log.d(TAG, "ipressed round");
			switchPlayType();
			
			break;
		case R.id.prev1:
			Log.d(TAG, "pressed prev");
			i.putExtra("cmd", CMD_PREV);
			mContext.sendBroadcast(i);
			break;
		// The play button always sends CMD_PAUSE; the service decides between pausing and resuming
		// from its own status.
		case R.id.play1:
			Log.d(TAG, "pressed pause");

			i.putExtra("cmd", CMD_PAUSE);
			mContext.sendBroadcast(i);
			break;
		case R.id.next1:
			Log.d(TAG, "ipressed next");

			i.putExtra("cmd", CMD_NEXT);
			mContext.sendBroadcast(i);
			break;
		case R.id.fav1:
			Log.d(TAG, "ipressed fav");
			addfav();
			
			break;
		default:
			break;
		}
		

	}
	
	/**
	 * Cycles ROUND to SINGLE to RANDOM and back to ROUND, updating the icon and telling the
	 * service the new mode.
	 */
	private void switchPlayType() {
		Intent i = new Intent(MUSIC_CONTROL);
		switch (playtype) {
		case ROUND:
			playtype = SINGLE;
			roundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bottom_circle1_selector));
		    i.putExtra("type", SINGLE);
		    i.putExtra("cmd", CMD_PLAYTYPE);
		    mContext.sendBroadcast(i);
			break;
		case SINGLE:
			playtype = RANDOM;
			roundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bottom_random_selector));
			i.putExtra("type", RANDOM);
		    i.putExtra("cmd", CMD_PLAYTYPE);
		    mContext.sendBroadcast(i);
			break;
		case RANDOM:
			playtype = ROUND;
			roundButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bottom_circle_selector));
			i.putExtra("type", ROUND);
		    i.putExtra("cmd", CMD_PLAYTYPE);
		    mContext.sendBroadcast(i);
			break;

		default:
			break;
		}
		
	}
	
/**
 * Returns without showing anything if the database file is missing or cannot be opened. The
 * grouped query yields each playlist name once.
 */
private void addfav() {

		
		final List<String> list = new ArrayList<String>();
		File f = mContext.getDatabasePath("playlist.db");
		if (!f.exists()) {
			return;
		}
		SQLiteDatabase db;
		try {
			db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			return;
		}
		Cursor cursor = db.rawQuery("select playlist,count(playlist) as num_of_songs from song group by playlist", null);
		if (cursor != null) {
			cursor.moveToFirst();
			for (int j = 0; j < cursor.getCount(); j++) {
				String playlistString = cursor.getString(cursor
						.getColumnIndex("playlist"));
				Log.d(TAG, "playlist==" + nowPlaylist);
				if (!playlistString.equals(nowPlaylist)) {
					list.add(playlistString);
				}
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			
			
			View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottomfav, null);
			final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
			dialog.show();  
		    dialog.getWindow().setContentView(layout);
		    ListView favlist=(ListView) layout.findViewById(R.id.fav_listbottom);
				
			favlistAdapter adapter = new favlistAdapter(mContext, list);
			favlist.setAdapter(adapter);
			favlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// The index is read again at click time, so the track playing when the
						// item is chosen is the one added.
						sp = mContext.getSharedPreferences("NOW_PLAYING", Context.MODE_PRIVATE);
			            index = sp.getInt("playnum", 0);
						final String file_path = app.getFile_path()[index];
						final String title = app.getTitles()[index];
						final String artist = app.getArtists()[index];
						final String album = app.getAlbums()[index];
						Log.d(TAG, "addfav 222" + title);
						Log.d(TAG, "addfav 222" + artist);
						String  editplaylist=list.get(pos);
						SQLiteDatabase db = mContext.openOrCreateDatabase("playlist.db", Context.MODE_PRIVATE, null);
						// The first column gets NULL; the other five values follow the column
						// order.
						db.execSQL("INSERT INTO song VALUES (NULL, ?, ?, ?, ?, ?)",
								new Object[] { editplaylist, file_path, title, artist, album});
						db.close();
						dialog.dismiss();
						
					}

				});
				favlist.requestFocus();
				
			}

	}
	
	
public void setPlaylist(String playlist) {
		nowPlaylist = playlist;
	}
	
	
	/**
	 * 接收从后台Service发来的广播
	 * 主要用于更新play键的显示状态
	 */
	public class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "bottomview onreceive");
			// Only PLAYING, PAUSED and UNMOUNT change the icon; other codes and a missing extra
			// (-1) are ignored.
			int status = intent.getIntExtra("status", -1);
			
			Log.d(TAG, "in status ===" + status);
			switch(status){
			case STATUS_PLAYING:
				Log.d(TAG, "in status playing");
				playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_player_pause_button_selector));
				break;
			case STATUS_PAUSED:
				Log.d(TAG, "in status paused");
				playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_player_play_button_selector));
				break;
			case STATUS_UNMOUNT:
				Log.d(TAG, "in status stopped");
				playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.media_player_play_button_selector));
				break;
			default:
				break;
			}
			
		}
	}
	
	
	/**
	 * Shows one playlist name per row; getItem and getItemId are not used for lookup here.
	 */
	public class favlistAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> list;

		public favlistAdapter(Context c, List<String> items) {
			mInflater = LayoutInflater.from(c);
			this.list = items;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row view is reused, and only its text is replaced.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_fav, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.favlist_namebottom);
			name.setText(list.get(position));
			
			return convertView;

		}

	}

}
