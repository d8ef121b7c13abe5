/*
 * Lists the audio files found under the path passed in the "folderpath" extra and fills four
 * parallel static arrays: path, title, artist and album. The list rows are built in array order,
 * so a clicked position is also the index into every array. A click stores that position and the
 * source "folderlist" in the NOW_PLAYING preferences, gives the arrays to MusicApp and opens
 * PlayActivity. Setup runs in onResume, and the previous pass's receiver and bottom view are
 * released before it starts again.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.adapter.PlaylistAdapter;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;
import cn.com.tortevan.ott.musicplayer.receiver.externalStorageActionReceiver;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderListSongActivity extends MusicActivity {
	private final static String TAG = "musicplayer-FolderSong";
	ContentResolver resolver;
	private BottomView2 bottomview;
	private PlaylistAdapter songlistAdapter;
	private ListView songList;
	private TextView listName;
	private MusicApp messageApp;
	private externalStorageActionReceiver doUpdate;
	
	public static String[] file_path;
	public static String[] titles;
	public static String[] artists;
	public static String[] albums;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// All setup runs in onResume, so every return to this screen inflates the layout again,
		// queries again and registers another receiver; the previous screen's receivers go first.
		if (doUpdate != null) {
			bottomview.bottomdestory(this);
			unregisterReceiver(doUpdate);
		}
		setContentView(R.layout.activity_folder_list_song);
		songList = (ListView) findViewById(R.id.folder_audiolist);
		listName = (TextView) findViewById(R.id.folder_listname);
		bottomview = (BottomView2) findViewById(R.id.foldsong_bottom);
		messageApp = (MusicApp) getApplication();
		resolver = getContentResolver();
		
		doUpdate = new externalStorageActionReceiver();
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("MUSIC.ACTION_UPDATE");
		registerReceiver(doUpdate, intentFilter);
		
		Intent intent= this.getIntent();
		// The path is the one FolderListActivity read from the clicked grid cell.
		String folderpath=intent.getStringExtra("folderpath");
		listName.setText(folderpath);
		
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE
				+ " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
				+" AND "
				+MediaStore.Video.Media.SIZE
				+ ">="+ "'819200'"
				+" AND "
				+MediaStore.Video.Media.DATA
				+ " LIKE ?";
		// The leading and trailing wildcards match the folder and all its subfolders;
		// "/sdcard/Music" matches "/sdcard/Music/x/b.mp3" too.
		String[] selectionArgs = new String[]{"%"+folderpath+"/%"};
		Cursor c = resolver.query(MediaStore.Files.getContentUri("external"), null, selection, selectionArgs, null);
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		c.moveToFirst();
        // The arrays are recreated on each resume, sized to this query's row count.
        file_path = new String[c.getCount()];
        titles = new String[c.getCount()];
        artists = new String[c.getCount()];
        albums = new String[c.getCount()];
            for (int j = 0; j < c.getCount(); j++) {
            	file_path[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            	titles[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            	// When several tracks share a title, the first matching row supplies artist and
            	// album; with no match, both entries stay null.
            	Cursor cursor = resolver.query(
            		    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            		    null, MediaStore.Audio.Media.TITLE + "=?",
            		    new String[]{String.valueOf(titles[j])}, null);
            	if (cursor != null && cursor.moveToFirst()) {
            	    artists[j] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            	    albums[j] = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            	}
            	if (cursor != null) {
            	    cursor.close();
            	}
            	Log.d(TAG,artists[j]+albums[j]);
            	c.moveToNext();
            }
            c.close();
            // One map per array index, in the same order, so list position i shows titles[i] and
            // artists[i].
            for (int i = 0; i < titles.length; i++) {
    			HashMap<String, Object> map = new HashMap<String, Object>();
    			map.put("song_name", titles[i]);
    			map.put("song_artist", artists[i]);
    			listData.add(map);
    		}
            songlistAdapter = new PlaylistAdapter(this, listData);
            songList.setAdapter(songlistAdapter);
    		songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int pos,
    					long id) {
    				// commit writes synchronously, so the position and source are stored before
    				// startActivity runs.
    				SharedPreferences preferences =FolderListSongActivity.this.getSharedPreferences(
    			    	"NOW_PLAYING", Context.MODE_PRIVATE);
    				SharedPreferences.Editor sharedata =preferences.edit();
    				
    			    sharedata.putInt("playnum", pos);
    				sharedata.putString("playsource", "folderlist");
    				sharedata.commit();
    				// The arrays handed over are the static ones from the latest onResume,
    				// matching the list on screen.
    				messageApp.setFile_path(file_path);
    				messageApp.setTitles(titles);
    				messageApp.setArtists(artists);
    				messageApp.setAlbums(albums);
    				Log.d(TAG, "pos is "+pos+"long is "+id);
    				Intent intent=new Intent();
					intent.setClass(FolderListSongActivity.this,
							PlayActivity.class);
					startActivity(intent);			
    			}
    		});
    		// Puts focus on the list so key presses move through the songs straight away.
    		songList.requestFocus();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The receivers of an earlier onResume were released when the screen came back.
		bottomview.bottomdestory(this);	
		// This releases only the receiver registered by the latest onResume.
		unregisterReceiver(doUpdate);
		super.onDestroy();
	}
}
