/*
 * Shows the songs of one named playlist, read from the song table of playlist.db, with an extra
 * edit row after them. onCreate fills the public static parallel arrays and the static listData
 * rows from a read-only query. Tapping a song commits its position and a "fav"-prefixed source to
 * the NOW_PLAYING preferences, publishes the arrays to MusicApp through getListData, and opens
 * PlayActivity. Tapping the edit row opens PlayListAddActivity, whose result rebuilds listData
 * from that activity's static rows and remaps the stored play position when this playlist is the
 * current source.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_PAUSE;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;
import cn.com.tortevan.ott.musicplayer.receiver.externalStorageActionReceiver;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayListSongActivity extends MusicActivity{
	private static final String TAG = "musicplayer-PlaySong";
	/**
	 * Parallel arrays indexed by song: entry j of file_path, titles, artists and albums describe
	 * the same song, and list position j maps to index j because the edit row comes after all
	 * songs.
	 */
	public static String []file_path;
	public static String []titles;
	public static String []artists;
	public static String []albums ;
	private MusicApp messageApp;
	private String playlist;
	private ListView songList;
	private TextView listName;
	/**
	 * The adapter receives this same list object, so clearing and refilling it in onActivityResult
	 * changes the shown rows once notifyDataSetChanged runs; the edit row is appended last each
	 * time the list is built.
	 */
	public static ArrayList<HashMap<String, Object>> listData;
	private String[] selectedSong;
	private PlaylistSongAdapter songlistAdapter;
    SQLiteDatabase db;
    private BottomView2 bottomview;
    private externalStorageActionReceiver doUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_list_song);
		songList=(ListView)findViewById(R.id.playlist_audiolist);
		listName=(TextView)findViewById(R.id.playlist_listname);
		bottomview = (BottomView2) findViewById(R.id.playlistsong_bottom);
		messageApp=(MusicApp) getApplication();

		listData=new ArrayList<HashMap<String,Object>>();
		// The playlist name selects the database rows and is also passed to PlayActivity and
		// PlayListAddActivity, and it forms the play source "fav" plus this name.
		playlist=getIntent().getStringExtra("playlist");
		listName.setText(playlist);
		
        doUpdate = new externalStorageActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MUSIC.ACTION_UPDATE"); //接收更新消息
        registerReceiver(doUpdate, intentFilter);
		
    	// For a playlist with 3 songs the cursor count is 3, each array gets length 3, and
    	// listData ends with 4 rows once the edit row is added.
    	db = SQLiteDatabase.openDatabase(getDatabasePath("playlist.db").getPath(), null,SQLiteDatabase.OPEN_READONLY); 
    	Cursor cursor = db.rawQuery("select * from song where playlist=?", new String[] { playlist });
		cursor.moveToFirst();
		file_path=new String[cursor.getCount()];
		titles=new String[cursor.getCount()];
		artists=new String[cursor.getCount()];
		albums=new String[cursor.getCount()];
		for(int j = 0; j<cursor.getCount();j++)
		{	
			file_path[j] = cursor.getString(cursor.getColumnIndex("path"));
			titles[j] = cursor.getString(cursor.getColumnIndex("title"));
			artists[j] = cursor.getString(cursor.getColumnIndex("artist"));
			albums[j]=cursor.getString(cursor.getColumnIndex("album"));
			Log.d(TAG, "path is :"+file_path[j]);
			Log.d(TAG, "title is :"+titles[j]);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("song_name", titles[j]);
			map.put("song_artist", artists[j]);
			listData.add(map);
			cursor.moveToNext();
		}		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("song_name", "编辑");
		map.put("song_artist", "");
		listData.add(map);
		songlistAdapter = new PlaylistSongAdapter(PlayListSongActivity.this, listData);
		songList.setAdapter(songlistAdapter);
		songList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Log.d(TAG, "pos is "+pos+"size is "+listData.size());
				// Rows before the last are songs: with 3 songs, pos 0 to 2 play and pos 3 (size 4
				// minus 1) opens the editor.
				if(pos<listData.size()-1){
					SharedPreferences.Editor sharedata = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE).edit();
					sharedata.putInt("playnum", pos);
					sharedata.putString("playsource", "fav"+playlist);
					sharedata.commit();
					// getListData runs after playnum is committed and before PlayActivity starts,
					// so the arrays in MusicApp are this playlist's, the ones playnum indexes.
					getListData();
					Intent intent=new Intent();
					intent.setClass(PlayListSongActivity.this, PlayActivity.class);
					intent.putExtra("playlist", playlist);
					PlayListSongActivity.this.startActivity(intent);
				}
				else if(pos==PlayListSongActivity.listData.size()-1){
					Intent intent = new Intent(PlayListSongActivity.this,PlayListAddActivity.class);
					intent.putExtra("editplaylist", playlist);
					Log.d(TAG,"editplaylist: "+playlist);
					// The request code 100 is not checked in onActivityResult, which acts on
					// result code 20 only.
					startActivityForResult(intent,100);
				}
			}
		});
		songList.requestFocus();
		cursor.close();
		db.close();
		
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume ");
		super.onResume();
	}
	public void onPause(){
		super.onPause();	
	}
	/**
	 * Re-reads the playlist from the database rather than from listData, refills the static arrays
	 * and hands those same array objects to MusicApp; no list rows are built here. Each call opens
	 * and closes its own read-only connection in db.
	 */
	void getListData(){
    	db = SQLiteDatabase.openDatabase(getDatabasePath("playlist.db").getPath(), null,SQLiteDatabase.OPEN_READONLY); 
    	Cursor cursor = db.rawQuery("select * from song where playlist=?", new String[] { playlist });
		cursor.moveToFirst();
		file_path=new String[cursor.getCount()];
		titles=new String[cursor.getCount()];
		artists=new String[cursor.getCount()];
		albums=new String[cursor.getCount()];
		for(int j = 0; j<cursor.getCount();j++)
		{	
			file_path[j] = cursor.getString(cursor.getColumnIndex("path"));
			titles[j] = cursor.getString(cursor.getColumnIndex("title"));
			artists[j] = cursor.getString(cursor.getColumnIndex("artist"));
			albums[j]=cursor.getString(cursor.getColumnIndex("album"));
			Log.d(TAG, "path is :"+file_path[j]);
			Log.d(TAG, "title is :"+titles[j]);
			cursor.moveToNext();
		}
		messageApp.setFile_path(file_path);
		messageApp.setTitles(titles);
		messageApp.setArtists(artists);
		messageApp.setAlbums(albums);	
		cursor.close();
		db.close();	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG,"onActivityResult");
		// Only result code 20 carries a saved list; leaving the edit screen with back changes
		// nothing.
		if (20 != resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// The "selected" array holds one flag per row of PlayListAddActivity.listData, and flag 1
		// keeps that row. For flags {1,0,1}, rows 0 and 2 are copied in order and j ends at 2; the
		// "available" count sizes selectedSong, so it has to be at least the number of 1 flags.
		ArrayList<HashMap<String, Object>> addListData = PlayListAddActivity.listData;
		int selectnum=data.getIntExtra("available", 0);
		selectedSong = new String[selectnum];
		if(20==resultCode){
			int[] value = data.getExtras().getIntArray("selected");
			int j=0;
			listData.clear();
			for(int i=0;i<value.length;i++)
			{
				if(value[i]==1)
				{
					HashMap<String, Object> map = addListData.get(i);
					String song_name = (String) map.get("song_name");
					selectedSong[j] = song_name;
					listData.add(map);
					j++;
				}
				
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("song_name", "编辑");
		map.put("song_artist", "");
		listData.add(map);
		Log.d(TAG,"list new"+listData.size());
		if (songlistAdapter != null)
			songlistAdapter.notifyDataSetChanged();
		
		// The playing path is looked up before getListData runs, because getListData replaces
		// MusicApp's arrays and the stored position indexes the list published earlier.
		SharedPreferences pref = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE);
		String playsource = pref.getString("playsource", "");
		int position = pref.getInt("playnum",-1);
		String playfilepath = null;
		if(position>=0)
			playfilepath = messageApp.getFile_path()[position];
		
		// The stored index is remapped only when this playlist is the play source: a song that
		// moved from old index 2 to index 0 gets playnum 0.
		if(playsource.equals("fav"+playlist)){
			getListData();
			int i;
			for (i=0;i<messageApp.getFile_path().length;i++){
				if(playfilepath.equals(messageApp.getFile_path()[i])){
					SharedPreferences.Editor sharedata = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE).edit();
					sharedata.putInt("playnum", i);
					sharedata.commit();
					break;
				}
			}
			// The loop ran to the end without a match, meaning the playing song was removed from
			// this playlist; CMD_PAUSE is sent on MUSIC.ACTION_CONTROL in that case.
			if(i >= messageApp.getFile_path().length){
				Log.d(TAG,"now playing is null!!!!!!!");
	    		Intent intent = new Intent("MUSIC.ACTION_CONTROL");
	    		intent.putExtra("cmd", CMD_PAUSE);
	    		sendBroadcast(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		bottomview.bottomdestory(this);
		unregisterReceiver(doUpdate);
		super.onDestroy();
	}
	/**
	 * Adapter over the shared listData rows; each item id is its position.
	 */
	private class PlaylistSongAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<HashMap<String, Object>> listData;
		public PlaylistSongAdapter(Context context,
				ArrayList<HashMap<String, Object>> listData) {
			mInflater = LayoutInflater.from(context);
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row view is inflated on every call; convertView is not reused.
			View view = mInflater.inflate(R.layout.view_item, null);
			TextView songnameView = (TextView) view.findViewById(R.id.item_song_name);
			TextView artistnameView=(TextView)view.findViewById(R.id.item_artist_name);
			ImageView playView=(ImageView)view.findViewById(R.id.item_play_image);
			ImageButton button = (ImageButton) view.findViewById(R.id.item_add_image);
			songnameView.setText((String)listData.get(position).get("song_name"));
			artistnameView.setText((String)listData.get(position).get("song_artist"));
			// the last row is the "edit" entry
			if(position==listData.size()-1)
			{
				playView.setVisibility(View.VISIBLE);
				playView.setImageResource(R.mipmap.editfav_03);
			}
			
			return view;
		}
	}

}
