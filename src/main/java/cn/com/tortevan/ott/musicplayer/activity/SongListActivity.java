/*
 * Lists the device's audio files that MediaStore reports as at least 819200 bytes (200 * 4096),
 * and starts playback of a tapped one. storeMessage fills the public static parallel arrays. When
 * the query returns no rows, the list comes from the intent's "songname" and "path" extras, or
 * without extras from MusicApp's arrays. A tap commits the row position and the "allsong" source
 * to the NOW_PLAYING preferences, publishes the static arrays to MusicApp and opens PlayActivity,
 * while UpdateReceiver closes the activity on STATUS_UNMOUNT.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PAUSED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PLAYING;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_STOPPED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_UNMOUNT;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.adapter.PlaylistAdapter;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

import java.util.ArrayList;
import java.util.HashMap;

public class SongListActivity extends MusicActivity {
	private static final String TAG = "musicplayer-SongList";
	/**
	 * Parallel arrays: index j in each describes the same song and equals the list position of its
	 * row, since every branch builds rows in array order.
	 */
	public static String []file_path;
	public static String []titles;
	public static String []artists;
	public static String []albums ;
	public static String []albumarts;
	
	public static String title;
	public static String artist;
	public static String album;
	public static String path;
	private MusicApp messageApp;
	private ListView audioList;
	private TextView listName;
	private ArrayList<HashMap<String, Object>> songData;
	private PlaylistAdapter songlistAdapter;
	private UpdateReceiver doUpdate;
	private BottomView2 bottomview;
	View.OnClickListener listener;
	Uri nowPlaying;
	/**
	 * Last status read from an update broadcast, -1 when the extra is absent.
	 */
	int status;
	ContentResolver resolver;
	/**
	 * Number of songs listed by whichever source filled the list.
	 */
	int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_song_list);
		audioList=(ListView)findViewById(R.id.audiolist);
		listName=(TextView)findViewById(R.id.song_listname);
		bottomview = (BottomView2) findViewById(R.id.localsong_bottom);
		resolver = getContentResolver();
		messageApp=(MusicApp) getApplication();
		listName.setText(R.string.all_song);
        // Registered here for MUSIC.ACTION_UPDATE and unregistered in onDestroy.
        doUpdate = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MUSIC.ACTION_UPDATE"); //接收更新消息
        registerReceiver(doUpdate, intentFilter);
		// The size limit is built into the selection string as a quoted literal, SIZE>='819200';
		// no selection arguments or sort order are passed.
		Cursor c = resolver .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.SIZE + ">='" + (200 * 4096) + "'", null,null);
		// A null cursor only shows a toast: no adapter or click listener is set and no cursor
		// needs closing.
		if (c == null) {
			Toast.makeText(SongListActivity.this, "no song find ",
					Toast.LENGTH_LONG).show();
		} else {
			if (c.getCount() != 0) {
				count = c.getCount();
				storeMessage(c);
				songData = new ArrayList<HashMap<String, Object>>();
				for (int j = 0; j < c.getCount(); j++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("song_name", titles[j]);
					map.put("song_artist", artists[j]);
					songData.add(map);
				}
				Log.i(TAG, "listData:" + songData.size());
				songlistAdapter = new PlaylistAdapter(this, songData);
				audioList.setAdapter(songlistAdapter);
			} else {
				// Rows in this branch carry only a song name; the paths come from the "path"
				// extra, which must have at least as many entries as "songname".
				Bundle bundle = getIntent().getExtras();
				ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
				if (bundle != null) {
					String[] songNames = bundle.getStringArray("songname");
					String[] songPaths = bundle.getStringArray("path");
					for (int j = 0; j < songNames.length; j++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("song_name", songNames[j]);
						listData.add(map);
					}
					PlaylistAdapter nameAdapter = new PlaylistAdapter(this,listData);
					audioList.setAdapter(nameAdapter);
					storeMessage(songNames, songPaths);
					count = songNames.length;
				} else {
					// Last fallback reuses MusicApp's list, and the static arrays take it too, so a
					// click publishes that same list again.
					String[] songNames = messageApp.getTitles();
					if (songNames != null) {
						file_path = messageApp.getFile_path();
						titles = songNames;
						artists = messageApp.getArtists();
						albums = messageApp.getAlbums();
						for (int j = 0; j < songNames.length; j++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("song_name", songNames[j]);
							listData.add(map);
						}
						PlaylistAdapter nameAdapter = new PlaylistAdapter(this,listData);
						audioList.setAdapter(nameAdapter);
						count = songNames.length;
					}
				}

			}
			// The listener is set for every non-null cursor, fallback branches included; pos
			// indexes whatever the static arrays hold at tap time.
			audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
					SharedPreferences.Editor sharedata = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE).edit();
					sharedata.putInt("playnum", pos);
					sharedata.putString("playsource", "allsong");
					sharedata.commit();
					// The static arrays are published on each tap so MusicApp holds the list that
					// the committed playnum indexes; neither storeMessage puts a non-null entry
					// into albumarts.
					messageApp.setFile_path(file_path);
					messageApp.setTitles(titles);
					messageApp.setArtists(artists);
					messageApp.setAlbums(albums);
					messageApp.setAlbumarts(albumarts);
					Intent intent=new Intent();
					intent.setClass(SongListActivity.this, PlayActivity.class);
					SongListActivity.this.startActivity(intent);
				}
			});
			audioList.requestFocus();
			// The cursor is closed only after storeMessage has copied every row into the arrays.
			c.close();
		}
		
	}

	protected void onDestroy() {
		Log.d(TAG, "onDestroy songlist");
		bottomview.bottomdestory(this);
		unregisterReceiver(doUpdate);
		super.onDestroy();
	}

	/**
	 * Walks the cursor from its first row, copying the data path, title, artist and album columns;
	 * getColumnIndexOrThrow throws if a column is absent. albumarts gets the same length but no
	 * column is read into it.
	 */
	public void storeMessage(Cursor c) {
		c.moveToFirst();
		file_path = new String[c.getCount()];
		titles = new String[c.getCount()];
		artists = new String[c.getCount()];
		albums = new String[c.getCount()];
		albumarts = new String[c.getCount()];
		for (int j = 0; j < c.getCount(); j++) {
			file_path[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			titles[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			artists[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			albums[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			c.moveToNext();
		}
	}

	/**
	 * Array size comes from name.length, so path must have at least that many entries; artist,
	 * album and album art are set to null, leaving only names and paths known.
	 */
	public void storeMessage(String[] name, String[] path) {
		int length = name.length;
		titles = new String[length];
		file_path = new String[length];
		artists = new String[length];
		albums = new String[length];
		albumarts = new String[length];
		for (int j = 0; j < length; j++) {
			file_path[j] = path[j];
			titles[j] = name[j];
			artists[j] = null;
			albums[j] = null;
			albumarts[j]=null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onPause(){
		super.onPause();
	}
	
	public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a status extra yields -1 and falls to the default case.
            status = intent.getIntExtra("status", -1);
            switch (status) {
            // Playing, paused and stopped are only logged; they change nothing in the list.
            case STATUS_PLAYING:
                Log.d(TAG, "in status playing");
                break;
            case STATUS_PAUSED:
                Log.d(TAG, "in status paused");
                break;
            case STATUS_STOPPED:
                Log.d(TAG, "in status stopped");
                break;
            // STATUS_UNMOUNT means storage was unmounted: the list's paths may no longer exist, so the
            // activity closes.
            case STATUS_UNMOUNT:
                Log.d(TAG, "in status STATUS_UNMOUNT");
                SongListActivity.this.finish();
                break;
            default:
                break;
            }
        }
    };
}
