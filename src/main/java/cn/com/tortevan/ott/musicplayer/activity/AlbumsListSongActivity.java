/*
 * Shows the songs of one album and hands the chosen song to the playback screen. onCreate reads
 * the album name and key from the launching intent, queries MediaStore audio rows whose ALBUM_KEY
 * matches, copies path, title, artist and album of each row into four parallel static arrays, and
 * builds the list rows from titles and artists. A click stores the position and the source
 * "albumlist" in the "NOW_PLAYING" preferences, passes the four arrays to MusicApp and starts
 * PlayActivity. A receiver registered in onCreate and removed in onDestroy closes the screen on an
 * unmount status.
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
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专辑列表歌曲界面
 *
 */
public class AlbumsListSongActivity extends MusicActivity{

	private static final String TAG = "musicplayer-AlbumsSong";
	private ListView songList;
	private TextView listName;
	private BottomView2 bottomview;
	
	private PlaylistAdapter songlistAdapter;
	private UpdateReceiver doUpdate;
	ContentResolver resolver;
	private MusicApp messageApp;
	/**
	 * The four arrays are parallel: index j in each describes the same cursor row. Being static,
	 * they are shared by every instance of this class and replaced by each onCreate.
	 */
	public static String []file_path;
	public static String []artists;
	public static String []titles;
	public static String []albums;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_albums_list_song);
		songList = (ListView)findViewById(R.id.album_audiolist);
		listName = (TextView)findViewById(R.id.album_listname);
		bottomview = (BottomView2)findViewById(R.id.albumsong_bottom);
		messageApp = (MusicApp)this.getApplication();
		resolver=this.getContentResolver();	
		
		//获取传入的专辑名称
		String albumName = getIntent().getStringExtra("albumName");  
		listName.setText(albumName);
		
		
		//获取传入的album_key
		String albumKey = getIntent().getStringExtra("albumkey");   
		
		//mediaprovider搜索变量
		String where = MediaStore.Audio.Media.ALBUM_KEY+"=?";
		
		//调用mediaprovider搜索歌曲
		Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where,
				new String[] { String.valueOf(albumKey) }, null);
		 
		// One map per song, keyed "song_name" and "song_artist", as the rows PlaylistAdapter is
		// given.
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>(); 
			
		//注册广播接收器，SD卡卸载同步退出界面
		doUpdate = new UpdateReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("MUSIC.ACTION_UPDATE");
		// Every registration here is paired with the unregisterReceiver in onDestroy.
		registerReceiver(doUpdate, filter);
		
		
		// A fresh cursor sits before the first row, so moveToFirst is needed before the loop reads
		// row 0; with zero matches the arrays get length 0 and the loop body never runs.
		c.moveToFirst();		
		file_path = new String[c.getCount()];
		titles = new String[c.getCount()];
	    artists = new String[c.getCount()];
	    albums = new String[c.getCount()];
		// Each pass reads the current row, then advances; with 3 rows, j = 0, 1, 2 reads rows 0,
		// 1, 2, and the last moveToNext steps past the end without a read.
		for(int j=0;j<c.getCount();j++)
		{
			file_path[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			titles[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			artists[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			albums[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			Log.d(TAG,"path is :" + file_path[j]);
			Log.d(TAG,"title is :" + titles[j]);
			c.moveToNext();
		}
		// titles.length equals the cursor's row count, so listData holds one map per row in cursor
		// order, and a list position is also an index into the four arrays.
		for(int i=0;i<titles.length;i++)    
		{   
			HashMap<String,Object> map=new HashMap<String, Object>();   
			map.put("song_name", titles[i]);
			map.put("song_artist",  artists[i]);    
			listData.add(map);   
		}   
		
		    //调用自定义的Adapter
			songlistAdapter=new PlaylistAdapter(this,listData);  
			
			songList.setAdapter(songlistAdapter);    
			songList.setOnItemClickListener(new AdapterView.OnItemClickListener()   
			{       
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{           			
					// pos is saved as "playnum" and indexes the arrays passed to MusicApp below,
					// because both follow cursor order; commit writes before PlayActivity is
					// started.
					SharedPreferences preferences = getSharedPreferences("NOW_PLAYING", MODE_PRIVATE); 
					SharedPreferences.Editor sharedata = preferences.edit();
					sharedata.putInt("playnum",pos);
					sharedata.putString("playsource", "albumlist");
					sharedata.commit();
					
					// Publishes the whole album as the current list, so the stored playnum and
					// playsource have a matching song list in the application object.
					messageApp.setFile_path(file_path); 
					messageApp.setTitles(titles);
					messageApp.setArtists(artists);
					messageApp.setAlbums(albums);
						
					Log.d(TAG,"pos is " + pos + "long is " + id);
					Intent intent = new Intent();
					intent.setClass(AlbumsListSongActivity.this, PlayActivity.class);
					startActivity(intent);						
				}    
			});
			
			songList.requestFocus();
			// The adapter works from listData, which holds strings already read, so the cursor is
			// no longer needed once the rows are copied.
			c.close();
				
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
	 * 退出activity前，执行的程序
	 */
	@Override
	protected void onDestroy() {
		// Releases the bottom view and the receiver from onCreate before the framework tears the
		// activity down.
		bottomview.bottomdestory(this);
		unregisterReceiver(doUpdate);
		super.onDestroy();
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
			switch (status) 
			{
			      case STATUS_PLAYING: 
			    	  Log.d(TAG, "in status playing");
			    	  break;
			      case STATUS_PAUSED: 
			    	  Log.d(TAG, "in status paused");
			          break;
			      case STATUS_STOPPED:
			    	  Log.d(TAG, "in status stopped");
			    	  break;
			      // STATUS_UNMOUNT is the only value that acts; the other statuses are just logged.
			      case STATUS_UNMOUNT:
			    	  Log.d(TAG, "in status STATUS_UNMOUNT");
			    	  AlbumsListSongActivity.this.finish();
			    	  break;
			      default:
			    	  break;
			}
		}
		
	};
	
	


}
