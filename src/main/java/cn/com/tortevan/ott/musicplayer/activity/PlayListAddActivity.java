/*
 * Lets the user tick songs for one named playlist and saves the choice to playlist.db. onCreate
 * loads the playlist's saved titles and queries the device audio library for files of at least
 * 819200 bytes. It fills parallel static arrays plus listData, pre-checking rows whose title
 * matches a saved one. Checked state lives in the static CheckBoxAdapter.state map keyed by row
 * index, where a present key means checked, and item clicks toggle it. The add button rewrites
 * this playlist's song rows from that map and returns result code 20 with per-row flags, which
 * PlayListActivity maps back to titles through listData.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.adapter.CheckBoxAdapter;
import cn.com.tortevan.ott.musicplayer.receiver.externalStorageActionReceiver;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayListAddActivity extends MusicActivity {
	/******************** static variable ****************************/
	private static final String TAG = "musicplayer-PlayListAdd";

	/******************** UI variable ********************************/
	private Button addButton;
	private BottomView2 bottomview;
	CheckBoxAdapter adapter;
	private ListView playlistadd;

	/************************** database **********************************************/
	SQLiteDatabase db;

	/************************* cursor ********************************/
	ContentResolver resolver;

	/************************* song info ********************************/
	public static String[] file_path;
	/**
	 * Parallel per-row arrays: index j in each array describes the same audio row, and saving
	 * reads them by adapter row index.
	 */
	public static String[] titles;
	public static String[] artists;
	public static String[] albums;

	/**
	 * Static so that PlayListActivity can read it when it handles result 20; rows keep the order
	 * of the audio query.
	 */
	public static ArrayList<HashMap<String, Object>> listData;

	private externalStorageActionReceiver doUpdate;

	/**
	 * Playlist name from the caller; it is the key for both loading and saving rows.
	 */
	String editplaylist;

	/*************************************** system *******************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play_list_add);

		/**** get UI of list_view item ****/
		playlistadd = (ListView) findViewById(R.id.playlist_listadd);
		addButton = (Button) findViewById(R.id.add_songs);
		bottomview = (BottomView2) findViewById(R.id.listadd_bottom);

		resolver = getContentResolver();

		editplaylist = getIntent().getStringExtra("editplaylist");

		Log.d(TAG, editplaylist);

		doUpdate = new externalStorageActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MUSIC.ACTION_UPDATE");
		registerReceiver(doUpdate, filter);

		/********************* get playlist exist songs *********************/
		ArrayList<HashMap<String, Object>> savedSongs = new ArrayList<HashMap<String, Object>>();
		try {
			db = SQLiteDatabase
					.openDatabase(
							getDatabasePath("playlist.db").getPath(),
							null, SQLiteDatabase.OPEN_READONLY);

			// Loads the songs already in this playlist. If the table or file does not exist yet,
			// the catch leaves savedSongs empty.
			Cursor cursor = db
					.rawQuery(
							"select * from song where playlist=?",
							new String[] { editplaylist });
			cursor.moveToFirst();

			// Only title and artist are kept from each saved row; the pre-check below matches on
			// title alone.
			for (int j = 0; j < cursor.getCount(); j++) {
				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				String artist = cursor.getString(cursor
						.getColumnIndex("artist"));

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("song_name", title);
				map.put("song_artist", artist);
				savedSongs.add(map);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();

		} catch (Exception e) {

			Log.i(TAG, "db is error");
		}

		/*************************** cursor *******************************/
		Cursor c = resolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				 MediaStore.Audio.Media.SIZE + ">='819200'",
				null, null);

		/******************************* list data *******************************/
		listData = new ArrayList<HashMap<String, Object>>();

		c.moveToFirst();

		// Arrays are sized from the cursor count, one slot per audio row.
		file_path = new String[c.getCount()];
		titles = new String[c.getCount()];
		artists = new String[c.getCount()];
		albums = new String[c.getCount()];

		for (int j = 0; j < c.getCount(); j++) {
			file_path[j] = c.getString(c
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			titles[j] = c.getString(c
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			artists[j] = c.getString(c
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			albums[j] = c.getString(c
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));

			Log.d(TAG, "path is :" + file_path[j]);
			Log.d(TAG, "title is :" + titles[j]);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("song_name", titles[j]);
			map.put("song_artist", artists[j]);
			map.put("selected", false);

			// Clears any mark left at this index by an earlier visit, since state is static and
			// shared.
			CheckBoxAdapter.state.remove(j);

			Log.d(TAG, "savedSongs.size():" + savedSongs.size());

			// Any saved title equal to this row's title checks the row, so songs that share a
			// title are all pre-checked.
			for (int i = 0; i < savedSongs.size(); i++) {

				if (savedSongs.get(i).get("song_name").equals(titles[j])) {

					map.put("selected", true);
					CheckBoxAdapter.state.put(j, true);
				}

			}

			listData.add(map);

			c.moveToNext();
		}
		c.close();

		adapter = new CheckBoxAdapter(PlayListAddActivity.this, listData);
		playlistadd.setAdapter(adapter);
		playlistadd.requestFocus();
		playlistadd.setOnItemClickListener(new playlistitemclick());
		addButton.setOnClickListener(new AddClickListener());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	protected void onDestroy() {
		bottomview.bottomdestory(this);
		unregisterReceiver(doUpdate);

		super.onDestroy();
	}

	private class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {

			// One flag per adapter row, 1 if checked and 0 otherwise; available_value counts the
			// ones.
			int[] value = new int[adapter.getCount()];
			int available_value = 0;

			HashMap<Integer, Boolean> state = CheckBoxAdapter.state;

			// create the song table if missing, otherwise clear this playlist's songs
			SQLiteDatabase db = openOrCreateDatabase("playlist.db", MODE_PRIVATE, null);

			// CREATE TABLE fails when the table already exists. That path deletes this playlist's
			// rows, so the inserts below replace the playlist instead of adding to it.
			try {
				db.execSQL("CREATE TABLE song (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist NVARCHAR ,path NVARCHAR, title NVARCHAR, artist NVARCHAR, album NVARCHAR)");
			} catch (Exception e) {
				Log.i(TAG, "table exist");
				// 如果先前的song表存在，则删除其中表单为editplaylist的项
				db.delete("song", "playlist=?", new String[] { editplaylist });
			}

			// add to play_list
			for (int j = 0; j < adapter.getCount(); j++) {
				Log.i(TAG,
						"state.get(" + j + ")=="
								+ String.valueOf(state.get(j)));
				// A present key means checked. For example, state {0:true, 2:true} over 3 rows
				// gives value {1,0,1}, available 2, and two inserts taken from indices 0 and 2 of
				// the parallel arrays.
				if (state.get(j) != null) {
					value[j] = 1;
					available_value++;

					db.execSQL(
							"INSERT INTO song VALUES (NULL, ?, ?, ?, ?, ?)",
							new Object[] { editplaylist, file_path[j],
									titles[j], artists[j], albums[j] });
				} else {
					value[j] = 0;
				}

			}

			/*** 返回选中的内容 ***/
			Intent intent = new Intent(); // 创建Intent对象

			Bundle bundle = new Bundle();
			bundle.putIntArray("selected", value);
			bundle.putInt("available", available_value);

			Log.i(TAG, "available ===" + available_value);

			intent.putExtras(bundle);

			// PlayListActivity treats result code 20 as a finished add; the bundle carries the
			// flags and their count.
			PlayListAddActivity.this.setResult(20, intent);

			db.close();

			PlayListAddActivity.this.finish();

		}
	}

	private class playlistitemclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long id) {

			Log.i(TAG, "pos is :" + pos);

			// Toggles the row: an absent key becomes true and a present one is removed, so the map
			// never holds false.
			if (CheckBoxAdapter.state.get(pos) == null) // state 中移除后，该值为null
			{
				Log.d(TAG, "nnnn");
				CheckBoxAdapter.state.put(pos, true);

			} else {
				Log.d(TAG, "tttt");
				CheckBoxAdapter.state.remove(pos);
			}

			adapter.notifyDataSetChanged();
		}
	}

}
