/*
 * Shows the songs of the artist named in the "artists" extra and hands a chosen song to the
 * playback screen. Setup queries MediaStore for audio rows whose ARTIST equals that name, copies
 * path, title, artist and album into four parallel static arrays, closes the cursor and builds the
 * list rows. A click stores the position and the source "artistlist" in the "NOW_PLAYING"
 * preferences, passes the arrays to MusicApp and starts PlayActivity. An update receiver closes
 * the screen on an unmount status, and onDestroy releases the receiver and bottom view registered
 * by the latest setup.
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
 * 歌手列表歌曲界面
 *
 */
public class ArtistsListSongActivity extends MusicActivity{

	private static final String TAG = "mediaplayer-ArtistsSong";
	private ListView songList;
	private TextView listName;
	private BottomView2 bottomview;
	private PlaylistAdapter songlistAdapter;
	private UpdateReceiver doUpdate;
			
	ContentResolver resolver;
	private MusicApp messageApp;
	/**
	 * Parallel arrays: index j in each describes the same cursor row, and a list position indexes
	 * them directly. Static, so shared by every instance and replaced on each resume.
	 */
	public static String []file_path;
	public static String []artists;
	public static String []titles;
	public static String []albums;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No views or receiver are set up here; onDestroy relies on bottomview and doUpdate, which
		// only onResume assigns.
		super.onCreate(savedInstanceState);	
				 
	  
	}
	
	/**
	 * All setup runs in onResume, so every time the screen comes back it reloads the layout,
	 * registers a new receiver and queries again; the previous screen's receivers go first.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		// doUpdate is null only on the first resume; on later ones the old receiver and bottom
		// view are released before new ones replace them, so each registration has exactly one
		// unregister.
		if (doUpdate != null) {
			bottomview.bottomdestory(this);
			unregisterReceiver(doUpdate);
		}
		// Setting the layout again replaces the whole view tree, which is why every view field is
		// looked up anew below.
		setContentView(R.layout.activity_artists_list_song);
		songList = (ListView)findViewById(R.id.artist_audiolist);
		listName = (TextView)findViewById(R.id.artist_listname);
		bottomview = (BottomView2)findViewById(R.id.artistsong_bottom);
		messageApp = (MusicApp)this.getApplication();
	    resolver=this.getContentResolver();	
	    //注册广播接收器，SD卡卸载同步退出界面
        doUpdate = new UpdateReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("MUSIC.ACTION_UPDATE");
        registerReceiver(doUpdate, filter);
		
		//获取传入的歌手名
		String artistName = getIntent().getStringExtra("artists");   
		// The name shown is the same value used as the query argument below.
		listName.setText(artistName);
	
		//mediaprovider里歌手搜索匹配
		String where = MediaStore.Audio.Media.ARTIST+"=?";
		
		//调用mediaprovider查询歌曲
		Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where,
				new String[] { String.valueOf(artistName) }, null);
		 
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>(); 
			
			 	
		// Positions the cursor on row 0 for the loop; with zero matches the arrays are empty and
		// the loop never runs.
		c.moveToFirst();
		file_path = new String[c.getCount()];
		titles = new String[c.getCount()];
	    artists = new String[c.getCount()];
	    albums = new String[c.getCount()];
		// With 3 rows, j = 0, 1, 2 reads rows 0, 1, 2; the last moveToNext steps past the end
		// without a read.
		for(int j=0;j<c.getCount();j++)
		{
			file_path[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			titles[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			artists[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			albums[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			c.moveToNext();
		}
		// The cursor can close here because the arrays already hold every value the list and the
		// click handler need.
		c.close();
		// One map per row in cursor order, so list position i matches index i in the arrays.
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
		        // pos is saved as "playnum" and indexes the arrays passed to MusicApp, since both
		        // follow cursor order; commit writes before PlayActivity starts.
		        SharedPreferences preferences = getSharedPreferences(
		        		"NOW_PLAYING", MODE_PRIVATE);
				SharedPreferences.Editor sharedata = preferences.edit();
				sharedata.putInt("playnum",pos);
				sharedata.putString("playsource", "artistlist");
				sharedata.commit();
				
				messageApp.setFile_path(file_path);  
				messageApp.setTitles(titles);
				messageApp.setArtists(artists);
				messageApp.setAlbums(albums);
									
				Intent intent = new Intent();
				intent.setClass(ArtistsListSongActivity.this, PlayActivity.class);
				startActivity(intent);						
			}    
		});
		
		songList.requestFocus();
		
					
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
	
	/**
	 * activity关闭前执行的程序
	 */
	@Override
	protected void onDestroy() {
		// Releases the bottom view and the receiver registered by the most recent onResume.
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
			      // STATUS_UNMOUNT finishes the screen; the other statuses are only logged.
			      case STATUS_UNMOUNT:
			    	  Log.d(TAG, "in status STATUS_UNMOUNT");
			    	  ArtistsListSongActivity.this.finish();
			    	  break;
			      default:
			    	  break;
			}
		}
		
	};

}
