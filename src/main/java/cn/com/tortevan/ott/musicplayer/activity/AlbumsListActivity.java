/*
 * Shows the albums in the media store as a grid, one album name per cell, and opens
 * AlbumsListSongActivity with the tapped album's name and key. The adapter and the click listener
 * share one cursor, so each of them moves it to its own position before reading. A receiver closes
 * the screen when a MUSIC.ACTION_UPDATE broadcast reports STATUS_UNMOUNT. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_UNMOUNT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

/**
 * 专辑列表界面
 *
 */
public class AlbumsListActivity extends MusicActivity {

	private static final String TAG = "mediaplayer-AlbumsList";
	private GridView albumList;
	private TextView albumNum;
	private BottomView2 bottomview;
	private UpdateReceiver doUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_albums_list);
		albumList = (GridView) findViewById(R.id.albumlist);
		albumNum = (TextView) findViewById(R.id.albumnum);
		bottomview = (BottomView2) findViewById(R.id.albumlist_bottom);

		//注册广播接收器，SD卡卸载同步退出界面
		doUpdate = new UpdateReceiver();
		// The receiver is registered before the query. Because of that, the early return on a null
		// cursor still leaves onDestroy with a registered receiver to remove.
		IntentFilter filter = new IntentFilter();
		filter.addAction("MUSIC.ACTION_UPDATE");
		registerReceiver(doUpdate, filter);

		//搜索所有的专辑信息
		final Cursor c = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, null);
		// With a null cursor, the screen shows a toast and keeps an empty grid, with no title
		// count and no click handling.
		if (c == null) {
			Toast.makeText(this, "no album find ", Toast.LENGTH_LONG).show();
			return;
		}
		// Both labels use the same count. For example, two albums give the to_album string
		// followed by " (2)" in the title, and 共2个 in albumNum.
		setTitle(getResources().getString(R.string.to_album) + " (" + c.getCount() + ")");
		albumNum.setText("共" + c.getCount() + "个");
		startManagingCursor(c);	//由activity管理游标的生命周期
		albumList.setAdapter(new AlbumAdapter(this, c));
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The adapter also moves this cursor as it draws cells, so the cursor is set to
				// the tapped position again before ALBUM and ALBUM_KEY are read. The grid position
				// is the cursor row.
				c.moveToPosition(pos);
				Intent intent = new Intent();
				intent.setClass(AlbumsListActivity.this, AlbumsListSongActivity.class);
				intent.putExtra("albumName", c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
				intent.putExtra("albumkey", c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY)));
				startActivity(intent);
			}
		});
		albumList.requestFocus();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		bottomview.bottomdestory(this);
		unregisterReceiver(doUpdate);
		super.onDestroy();
	}

	/**
	 * 专辑适配器，每格显示一个专辑名
	 */
	public class AlbumAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Cursor cursor;

		public AlbumAdapter(Context context, Cursor c) {
			mInflater = LayoutInflater.from(context);
			cursor = c;
		}

		@Override
		public int getCount() {
			return cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is, and only its album text is set for the new
			// position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.album_item, null);
			}
			// Each cell draw moves the shared cursor, so a cursor position must never be assumed
			// to carry over between calls.
			cursor.moveToPosition(position);
			((TextView) convertView.findViewById(R.id.album)).setText(
					cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)));
			return convertView;
		}
	}

	/**
	 * 广播接收器，SD卡卸载时退出
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a status extra equal to STATUS_UNMOUNT finishes the activity. Other statuses
			// leave the screen open.
			if (intent.getIntExtra("status", -1) == STATUS_UNMOUNT) {
				Log.d(TAG, "in status STATUS_UNMOUNT");
				AlbumsListActivity.this.finish();
			}
		}
	}
}
