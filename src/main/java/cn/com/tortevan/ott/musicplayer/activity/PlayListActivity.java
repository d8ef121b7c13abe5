/*
 * Lists saved playlists in a grid and sends the user on to view, create, rename or delete them.
 * onCreate reads the song table of playlist.db grouped by playlist name into list. initdata then
 * appends a trailing "new list" placeholder and binds PlaylistAdapter to that same list object, so
 * later edits to list followed by notifyDataSetChanged refresh the grid. Clicking an item opens
 * that playlist's songs, or starts creation when the item is the placeholder. A long press, or
 * opening the options menu on a focused item, puts a name into playListSelected for the
 * rename/delete dialog. Results from launched screens reach onActivityResult keyed by result code,
 * which updates the database and list together.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;
import cn.com.tortevan.ott.musicplayer.receiver.externalStorageActionReceiver;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayListActivity extends MusicActivity {
	/*************************************** static variable *******************************************/
	private static final String TAG = "musicplayer-PlayList";

	public static String[] albums;
	public static String[] artists;
	public static String[] file_path;
	public static String[] titles;

	/*************************************** UI variable *******************************************/
	private GridView playListView;
	/**
	 * Holds the same list instance as the activity, so changes to list appear after
	 * notifyDataSetChanged; it stays null until initdata runs.
	 */
	PlaylistAdapter adapter;
	private TextView mylistNum;
	private EditText input;
	private BottomView2 bottomview;

	/*************************************** variable *******************************************/
	private MusicApp messageApp;

	/************************** database **********************************************/
	SQLiteDatabase db;
	Cursor cursor;
	/**
	 * Playlist names in display order. After initdata the last element is the "new list"
	 * placeholder, so real playlists sit at indices 0 to size-2 and the shown count is size-1.
	 */
	private List<String> list;
	/**
	 * Set by a long press or by opening the menu on a focused item. It is read by delete and by
	 * the rename result (code 30), and cleared after a confirmed delete.
	 */
	private String playListSelected;
	private String playListName;
	private String num_of_songs = "num_of_songs";

	private final String[] mProjection = {
			"_data",
			"count(parent) as "
					+ num_of_songs };

	private String mSelection = "media_type = 2 AND _size>='819200' )  group by ( parent";

	/**
	 * Registered for MUSIC.ACTION_UPDATE before any early return in onCreate, so the unregister in
	 * onDestroy always has a matching registration.
	 */
	private externalStorageActionReceiver doUpdate;
	String[] selectedSong;

	/*************************************** system *******************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play_list);

		/******************* UI *************************/
		playListView = (GridView) findViewById(R.id.mylist_list);
		mylistNum = (TextView) findViewById(R.id.mylistnum);
		bottomview = (BottomView2) findViewById(R.id.mylist_bottom);

		messageApp = (MusicApp) getApplication();

		list = new ArrayList<String>();

		doUpdate = new externalStorageActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MUSIC.ACTION_UPDATE");
		registerReceiver(doUpdate, filter);


		/****************************** playlist database**********************************/
		File f = getDatabasePath("playlist.db");

		// 数据库文件不存在时只显示“新建列表”，否则读取已有的playlist
		if (!f.exists()) {
			Log.i(TAG, "file is error");
			initdata();
		} else {
			// Opened read-only because this screen only lists names; if opening fails, the grid
			// still gets the placeholder through initdata before returning.
			try {
				db = SQLiteDatabase
						.openDatabase(
								f.getPath(),
								null, SQLiteDatabase.OPEN_READONLY);

			} catch (Exception e) {
				Log.i(TAG, "db is error");

				initdata();

				return;
			}

			// Names come only from song rows, one result row per distinct playlist value, so a
			// playlist with no song rows does not appear here.
			cursor = db
					.rawQuery(
							"select playlist,count(playlist) as num_of_songs from song group by playlist",
							null);
			if (cursor == null) {
				Toast.makeText(this, "no playlist find ", Toast.LENGTH_LONG)
						.show();

				initdata();
			} else {
				// Shows the number of playlists; the placeholder that initdata adds later is not
				// counted, which matches the size-1 used after edits.
				mylistNum.setText("共" + cursor.getCount() + "个");

				cursor.moveToFirst();

				// Collects names in cursor order; for example, rows Jazz and Rock give [Jazz,
				// Rock], which initdata then turns into [Jazz, Rock, new list].
				for (int j = 0; j < cursor.getCount(); j++) {

					String playlistString = cursor.getString(cursor
							.getColumnIndex("playlist"));
					cursor.getInt(cursor
							.getColumnIndex(num_of_songs));

					list.add(playlistString);

					cursor.moveToNext();
				}

				// Both are closed before binding; later writes reopen the file with
				// openOrCreateDatabase.
				cursor.close();
				db.close();

				initdata();
			}
		}

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume ");

		super.onResume();

	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Releases the bottom view and the receiver registered in onCreate before the superclass
		// teardown.
		bottomview.bottomdestory(this);
		unregisterReceiver(doUpdate);

		super.onDestroy();
	}

	/****************************** view initdata ***********************************/
	void initdata() {
		// Each onCreate path calls this exactly once, after list holds the saved names or is left
		// empty, so the placeholder ends up as the final element when the grid is first bound.
		list.add("new list");
		adapter = new PlaylistAdapter(PlayListActivity.this, list);

		playListView.setAdapter(adapter);

		playListView.setOnItemClickListener(new ItemSelected());
		playListView.setOnItemLongClickListener(new ItemLongClicked());

		playListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
			}
		});

		Log.i(TAG, "cccc" + list.size());
	}

	/**
	 * Grid adapter over the list instance passed in, not a copy of it, so it sees every later
	 * change. getItem and getItemId return fixed values, so click handlers read list by position
	 * instead.
	 */
	public class PlaylistAdapter extends BaseAdapter {
		// 存放所有数据
		private List<String> list;

		// 用于加载item布局
		private LayoutInflater mInflater;

		public PlaylistAdapter(Context context, List<String> items) {
			mInflater = LayoutInflater.from(context);

			list = items;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates the cell and caches its two child views once; a recycled view takes its
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mylist_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.mylist_name);
				holder.image = (ImageView) convertView
						.findViewById(R.id.mylistItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			if (holder == null) {
				Log.i(TAG, "2222222222");

			}

			if (position < list.size()) {
				holder.name.setText(list.get(position));
			}

			// 对最后一条进行定制
			if (position == (list.size() - 1)) {
				// The last position is the placeholder and gets the add icon. Every other row has
				// its icon set explicitly, because a recycled view may still carry the add icon.
				holder.image.setImageResource(R.mipmap.addfav_03);
			} else {
				holder.image.setImageResource(R.mipmap.mylist_icon);
			}
			return convertView;
		}
	}

	/**
	 * Caches the name and icon views of one grid cell; it is stored as that cell's tag.
	 */
	public final class ViewHolder {
		public TextView name;
		public ImageView image;
	}

	/**************** create PlayList listener********************************/
	private class positiveClicked implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

			// Reads input at click time, so it uses the EditText from the most recent action_new
			// dialog. The typed name goes to PlayListAddActivity, and its result code 20 is
			// handled in onActivityResult.
			Intent intent = new Intent(PlayListActivity.this,
					PlayListAddActivity.class);

			intent.putExtra("editplaylist", input.getText().toString());

			Log.d(TAG, "new playlistNNN" + input.getText().toString());

			PlayListActivity.this.startActivityForResult(intent, 100);

		}
	}

	/***************** new list item selected listener ***************************/
	class ItemSelected implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			Log.d(TAG, " pos== " + pos);
			// Example: with [Rock, Jazz, new list], pos 0 or 1 opens that playlist's songs and pos
			// 2 (size-1) starts creation.
			if (pos < (list.size() - 1)) // 进入新页面，显示该playlist的歌曲
			{

				Intent intent = new Intent();

				intent.setClass(PlayListActivity.this, PlayListSongActivity.class);

				playListName = list.get(pos);
				Log.d(TAG, " playlistname==" + playListName);

				intent.putExtra("playlist", playListName);
				PlayListActivity.this.startActivity(intent);
			} else if (pos == (list.size() - 1)) // 点击“新建列表” 创建新的playlist
			{
				Log.d(TAG, " new list create ???");
				createNewlist();
			}

		}
	}

	/*********************** item long click listener******************************/
	class ItemLongClicked implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			// The placeholder is not a playlist: it has nothing to rename or delete.
			if (position == list.size() - 1) {
				return true;
			}
			// Remembered for delete or for the rename result. Returning true consumes the long
			// press, so no item click follows it.
			playListSelected = list.get(position);
			editPlayList();

			return true;
		}

	}

	/****************** rename listener ********************************/

	private void renameList() {

		// Type 2 opens the rename dialog; onActivityResult handles a result code of 30 as a rename
		// of playListSelected.
		Intent intent = new Intent(PlayListActivity.this, DialogActivity.class);
		intent.putExtra("type", 2);
		startActivityForResult(intent, 100);

	}

	/******************** deletelist listener*********************************/
	private void delete() {

		View layout = LayoutInflater.from(PlayListActivity.this).inflate(
				R.layout.dialog_deletelist, null);

		// The dialog is shown before its window content is replaced, because an AlertDialog sets
		// up its window content when show is called.
		final AlertDialog dialog = new AlertDialog.Builder(
				PlayListActivity.this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);

		Button btn_ok = (Button) layout.findViewById(R.id.b_deleteok);
		Button btn_return = (Button) layout.findViewById(R.id.b_notdelete);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				Log.i(TAG, "playlist:" + playListSelected);
				Log.i(TAG, "11 list.size():" + list.size());

				// Does nothing when no name is selected; in either case the selection is cleared
				// at the end.
				if (playListSelected != null) {

					// Removing every song row with this name also removes the playlist, since
					// names are read back only from song rows.
					SQLiteDatabase db = openOrCreateDatabase("playlist.db", MODE_PRIVATE,
							null);

					// 删除选中项所在playlist中的所有歌曲
					db.execSQL("delete from song where playlist=?",
							new Object[] { playListSelected });
					db.close();

					// 删除列表中selected项
					for (int j = 0; j < list.size() - 1; j++) {

						// The search stops before the placeholder index, so the placeholder is
						// never removed; only the first matching name is removed.
						if (list.get(j).equals(playListSelected)) {

							list.remove(j);
							break;

						}

					}

					Log.i(TAG, "22 list.size():" + list.size());

					// The count excludes the placeholder; for example, [Jazz, Rock, new list]
					// minus Jazz shows 1.
					mylistNum.setText("共" + (list.size() - 1) + "个");

					adapter.notifyDataSetChanged();

				}

				playListSelected = null;

			}
		});

		btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	/***********************edit list *********************************************/
	private void editPlayList() {

		// Each button dismisses this dialog before opening the rename screen or the delete
		// confirmation, and both act on the playListSelected value the caller set.
		final View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_viewlong, null);

		final AlertDialog dialog = new AlertDialog.Builder(
				PlayListActivity.this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);

		Button btn_rename = (Button) layout.findViewById(R.id.b_rename);
		Button btn_delete = (Button) layout.findViewById(R.id.b_delete);

		btn_rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				renameList();

			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialog.dismiss();

				delete();

			}
		});

	}

	/******************** create new list **********************************/
	private void createNewlist() {

		Intent intent = new Intent(PlayListActivity.this, DialogActivity.class);
		// Type 1 asks DialogActivity for a new name. Every launch here uses request code 100, so
		// onActivityResult tells the outcomes apart by result code alone.
		intent.putExtra("type", 1);
		startActivityForResult(intent, 100);

	}

	/************************** menu *******************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_new:

			Log.d(TAG, "create new playlist");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// input is a field so that positiveClicked can read the typed text after this method
			// returns.
			input = new EditText(this);
			builder.setTitle("喜爱列表名称").setView(input)
					.setPositiveButton("确定", new positiveClicked())
					.setNegativeButton("取消", null);

			builder.show();
			input.requestFocus();
			break;

		default:
			break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d(TAG, "onActivityResult111");

		/*******************************edit song items*************************/
		if ((20 == resultCode)) 
		{
			
			// Static rows built by PlayListAddActivity; listData is indexed by row in the same way
			// as the selected flags it returns.
			ArrayList<HashMap<String, Object>> listData=PlayListAddActivity.listData;
			
			int available = data.getIntExtra("available", 0);
			int j = 0;
			selectedSong = new String[available];

			Log.d(TAG, "onActivityResult111   20");

			// No "selected" when the add screen was left with back: the list is named, with no songs.
			int[] value = data.getExtras().getIntArray("selected");

			// Copies the titles of rows flagged 1 into selectedSong in row order; for example,
			// selected {1,0,1} with available 2 gives [title of row 0, title of row 2].
			for (int i = 0; value != null && i < value.length; i++) {

				if (value[i] == 1) {

					String song_name = (String) listData.get(i).get("song_name");

					selectedSong[j] = song_name;
					j++;
				}

			}

			String listname = data.getStringExtra("editplaylist");

			Log.d(TAG, "listname==" + listname);

			// Turns the placeholder into the new name and appends a fresh placeholder: [Rock, new
			// list] with the name Pop becomes [Rock, Pop, new list], and the label shows 2.
			list.set(list.size() - 1, listname);
			list.add("new list");

			Log.d(TAG, "list new" + list.size());

			if (adapter != null) {
				mylistNum.setText("共" + (list.size() - 1) + "个");
				adapter.notifyDataSetChanged();

			}
		}
		/*******************************rename*************************/
		if ((30 == resultCode)) 
		{
			Log.d(TAG, "onActivityResult111    30");

			String renameString = data.getStringExtra("editplaylist");
			SQLiteDatabase db = openOrCreateDatabase("playlist.db", MODE_PRIVATE, null);

			// Renames every song row of the old name in the database, then replaces the first
			// matching list entry so the grid matches without a reload.
			db.execSQL("update song set playlist=? where playlist=?",
					new Object[] { renameString, playListSelected });

			db.close();

			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).equals(playListSelected)) {
					list.set(j, renameString);
					break;
				}

			}

			adapter.notifyDataSetChanged();

		}

		if ((40 == resultCode)) {

			Log.d(TAG, "onActivityResult111    40");

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * When the grid has focus and a non-placeholder item is selected, opening the options menu
	 * shows the rename/delete dialog for that item; returning false means no menu is displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Log.d(TAG, "onCreateOptionsMenu");

		if (playListView.hasFocus()) {

			int idfocus = playListView.getSelectedItemPosition();
			int idlast = list.size() - 1;

			Log.d(TAG, "list idfocus" + idfocus);

			Log.d(TAG, "list idlast" + idlast);

			if (idfocus >= 0 && idfocus != idlast) {

				Log.d(TAG, "last 可编辑");

				playListSelected = list.get(idfocus);

				editPlayList();

			}
		} else {
			Log.d(TAG, "不可编辑");
		}

		return false;
	}

}
