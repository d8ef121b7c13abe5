/*
 * Shows every artist from the MediaStore artist table in a grid and opens ArtistsListSongActivity
 * for the chosen one. onCreate registers the unmount receiver, queries all artist rows, shows
 * their count, and hands the cursor to Myadapter, which reads the row for each cell on demand. A
 * click reads the artist name back from the clicked cell's text and passes it as the "artists"
 * extra. storeArtistSong queries that artist's songs into static parallel arrays and copies them
 * to MusicApp; it needs artistName to be set by a click first.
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
import cn.com.tortevan.ott.musicplayer.app.MusicApp;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

/**
 * 歌手列表界面
 *
 */
public class ArtistsListActivity  extends MusicActivity{
	 
	private static final String TAG = "mediaplayer-ArtistsList";
	private GridView artistList;
	private TextView artistNum;
	private BottomView2 bottomview;
	  
	private UpdateReceiver doUpdate;
	/**
	 * Set from the clicked cell's text; storeArtistSong uses it as its query argument, so a click
	 * must come first.
	 */
	private String artistName;
	ContentResolver resolver;
	private MusicApp messageApp;
	/**
	 * Parallel arrays filled by storeArtistSong: index j in each describes the same song row.
	 */
	public static String []file_path;
	public static String []artists;
	public static String []titles;
	public static String []albums;
 
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_artists_list);
		artistList = (GridView)findViewById(R.id.artistlist);
		artistNum = (TextView)findViewById(R.id.artistnum);
		bottomview = (BottomView2)findViewById(R.id.artistlist_bottom);	
		resolver=this.getContentResolver();
		messageApp = (MusicApp)this.getApplication();
	               
		//注册广播接收器，SD卡卸载同步退出界面
		doUpdate = new UpdateReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("MUSIC.ACTION_UPDATE");
		// Unregistered in onDestroy; the receiver only acts on an unmount status.
		registerReceiver(doUpdate, filter);				
		
		//搜索所有的歌手信息
	    Cursor c = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,null,null,null,null);
	    
	    // With a null cursor only a toast is shown; the grid gets no adapter and no click
	    // listener.
	    if (c==null)
	    	Toast.makeText(this, "no artist find ", Toast.LENGTH_LONG).show();	    
	    else
	    {		    	
	    	// With 12 artist rows the title becomes the to_artist string plus " (12)" and the
	    	// label reads "共12个".
	    	setTitle(this.getResources().getString(R.string.to_artist) + " (" + c.getCount() + ")");
	    	artistNum.setText("共" + c.getCount() + "个");
	    	  
	    	startManagingCursor(c);	//由activity管理游标的生命周期	   		    	
	   
	    	// The adapter keeps this same cursor and reads from it while the grid is shown, so it
	    	// is not closed here.
	    	Myadapter adapter = new Myadapter(this, c);
	    	artistList.setAdapter(adapter);
	    	
	    	artistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id) {
					Intent intent = new Intent();
					intent.setClass(ArtistsListActivity.this, ArtistsListSongActivity.class);
					
					// The name comes from the displayed cell, which getView filled from the ARTIST
					// column, so it is exactly that column's value.
					TextView artistView = (TextView) view.findViewById(R.id.artist);	  	
					artistName = artistView.getText().toString();
					Log.i(TAG, "artistName is :" + artistName);
						    
					// The key "artists" is the one ArtistsListSongActivity reads to pick its
					// songs.
					intent.putExtra("artists", artistName);  //通过intent传输信息给歌曲列表			    
					startActivity(intent);		     	
						     		
				}
				
						
			});	
	    	artistList.requestFocus();
					
		}

    }

	@Override
	protected void onResume() {
				
		super.onResume();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
		
	/**
	 * 获取被选择歌手的歌曲列表
	 */
	private void storeArtistSong()
	{
		//按歌手名搜索
		String where = MediaStore.Audio.Media.ARTIST+"=?";
		
		//调用mediaprovider搜索音乐
		Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where,
				new String[] { String.valueOf(artistName) }, null);
	
		//光标游标到最前，查询音乐的各项信息
		c.moveToFirst();
		// Arrays are sized to the number of songs whose ARTIST equals artistName exactly; zero
		// matches give empty arrays and no loop passes.
		file_path = new String[c.getCount()];
		titles = new String[c.getCount()];
	    artists = new String[c.getCount()];
	    albums = new String[c.getCount()];
		// Each pass reads the current row and then advances, so rows are copied in cursor order,
		// one index per row.
		for(int j=0;j<c.getCount();j++)
		{
			file_path[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			titles[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			artists[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			albums[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			c.moveToNext();
		}
		//将搜索的数据信息存入仓库		
		messageApp.setFile_path(file_path); 
		messageApp.setTitles(titles);
		messageApp.setArtists(artists);
		messageApp.setAlbums(albums);	
	}
	
	/**
	 * 退出activity前，执行的程序
	 */
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
	    // Releases the bottom view and the receiver from onCreate before super.onDestroy.
	    bottomview.bottomdestory(this);
	    unregisterReceiver(doUpdate);
	    super.onDestroy();
	}
	
	/**
	 * Plain holder of an artist name and a song count as strings, with getters and setters.
	 */
	public final class ListArtist{
		 
		String artistString;
		String songNumString;
		
		public String getArtistString() {
			return artistString;
		}
		public void setArtistString(String artistString) {
			this.artistString = artistString;
		}
		public String getSongNumString() {
			return songNumString;
		}
		public void setSongNumString(String songNumString) {
			this.songNumString = songNumString;
		}
	  	
	}
	
	/**
	 * 定义适配器
	 *
	 */
	public class Myadapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * The cursor given by onCreate; its row count is the grid's item count and each cell is
		 * read from it.
		 */
		private Cursor cursor;
		
		
		public Myadapter(Context context, Cursor c) {
			mInflater = LayoutInflater.from(context);
			cursor = c;
		}

		@Override
		public int getCount() {
			// The grid shows one cell per artist row, tracking the cursor's current count.
			return cursor.getCount();
		}

		@Override
		public Object getItem(int arg0) {
			// Items are not exposed as objects; the click handler reads the name from the cell
			// view instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, so it equals pos in the click handler.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell inflates list2 once and caches its TextView in the tag; a recycled cell
			// reuses the cached holder, avoiding repeated lookups.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list2, null);
				holder.artist= (TextView) convertView.findViewById(R.id.artist);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Cells are filled in any order as the grid scrolls, so the cursor must be moved to
			// this position before each read.
			cursor.moveToPosition(position);
			int artistIndex = cursor.getColumnIndex( 
				    MediaStore.Audio.Artists.ARTIST);
			cursor.getColumnIndex( 
				 MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
		    
			holder.artist.setText(cursor.getString(artistIndex));
			return convertView;
		}
		
	}
	
	/**
	 * Caches the views of one list2 cell; getView stores it as the cell's tag.
	 */
	public final class ViewHolder {
		public TextView artist;
		public TextView songnum;
		
	}
	
	/**
	 * 广播接收器，SD卡卸载时退出
	 *
	 */
	public class UpdateReceiver extends BroadcastReceiver {

	    int status; // 播放状态

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取状态
			status = intent.getIntExtra("status", -1);

			// A missing "status" extra yields -1, which only reaches the default branch unless a
			// status constant equals -1.
			switch (status) {
			case STATUS_PLAYING:
				Log.d(TAG, "in status playing");
				
				break;
			case STATUS_PAUSED:
				Log.d(TAG, "in status paused");
				break;
			case STATUS_STOPPED:
				
				Log.d(TAG, "in status stopped");
				break;
			// STATUS_UNMOUNT is the only value that acts; it closes this screen.
			case STATUS_UNMOUNT:
				Log.d(TAG, "in status STATUS_UNMOUNT");
				ArtistsListActivity.this.finish();
				break;
			default:
				break;
			}
		}

	}

}
