/*
 * Shows a grid of the folders that hold audio files on external storage, one cell per parent
 * folder, built from a single grouped MediaStore query in onCreate. FolderAdapter binds each
 * cursor row to a cell by cutting the file name off the row's path. It also writes the shared
 * fields filepath, folderpath, foldername and song_num on every bind. A click reads the path back
 * from the clicked cell's own TextView and opens FolderListSongActivity with it as the
 * "folderpath" extra. The update receiver registered in onCreate and the bottom view are released
 * together in onDestroy.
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
import cn.com.tortevan.ott.musicplayer.receiver.externalStorageActionReceiver;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

import java.io.File;

public class FolderListActivity extends MusicActivity {
	private final static String TAG = "musicplayer-FolderList";
	private GridView foldlist;
	ContentResolver resolver;
	private BottomView2 bottomview;
	Cursor cursor;
	int song_num;
	String filepath;
	String foldername;
	String folderpath;
	private TextView folderNum;
	private String num_of_songs = "num_of_songs";
	/**
	 * The count column is aliased to num_of_songs so that FolderAdapter can find it by that name;
	 * with the grouping added by mSelection, DATA holds the path of one audio file from each
	 * folder.
	 */
	private final String[] mProjection = {
			MediaStore.Files.FileColumns.DATA,"count(parent) as " + num_of_songs
	};
	// The trailing ") group by (" closes the WHERE clause so that audio files are grouped per parent folder
	private String mSelection = MediaStore.Files.FileColumns.MEDIA_TYPE
			+ " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
			+" AND "
			+MediaStore.Video.Media.SIZE
			+ ">="+ "'819200'"
			+ " )  group by ( parent";
	private MusicApp messageApp;
	private externalStorageActionReceiver doUpdate;
	
	public static String[] file_path;
	public static String[] titles;
	public static String[] artists;
	public static String[] albums;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder_list);
		foldlist = (GridView) findViewById(R.id.fold_list);
		folderNum = (TextView) findViewById(R.id.foldernum);
		bottomview = (BottomView2) findViewById(R.id.folderlist_bottom);
		resolver = getContentResolver();
		messageApp = (MusicApp) getApplication();
		
		doUpdate = new externalStorageActionReceiver();
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("MUSIC.ACTION_UPDATE");
		registerReceiver(doUpdate, intentFilter);
		
		// Returns one row per folder that has at least one audio file of 819200 bytes or more, so
		// getCount is the number of folders and not the number of songs.
		cursor = resolver.query(MediaStore.Files.getContentUri("external"), mProjection, mSelection, null, null);
        if(cursor == null){
        	Toast.makeText(this, "no folder find ", Toast.LENGTH_LONG).show();
        }else{
        	// The title is the folder string with the folder count in parentheses after it; for
        	// example, three grouped rows give a title ending in " (3)".
        	setTitle(getResources().getString(R.string.folder)+" ("+cursor.getCount()+")");
        	folderNum.setText("共"+cursor.getCount()+"个");
        	// The activity now manages the cursor through its lifecycle, and FolderAdapter keeps
        	// reading this same cursor for as long as the grid exists.
        	startManagingCursor(cursor);
        	FolderAdapter adapter =new FolderAdapter(this, cursor);
        	foldlist.setAdapter(adapter);
        	foldlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int pos,
    					long id) {
    				Intent intent = new Intent();
    				intent.setClass(FolderListActivity.this, FolderListSongActivity.class);
    				// The path is taken from the clicked cell because the folderpath field holds
    				// whichever cell getView bound last, not necessarily the one clicked.
    				TextView folderpathview = (TextView) view.findViewById(R.id.folder_path);
    				folderpath = folderpathview.getText().toString();
    				Log.i(TAG,"folderpath is :"+folderpath);
    				intent.putExtra("folderpath", folderpath);
    				startActivity(intent);			
    			}
    		});
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both releases pair with setup done in onCreate; skipping unregisterReceiver would leak
		// the receiver past this activity.
		bottomview.bottomdestory(this);
		unregisterReceiver(doUpdate);
		super.onDestroy();
	}
	
	
	/**
	 * Fills the four parallel arrays for the folder currently held in folderpath and hands them to
	 * MusicApp, so folderpath must be set first. LIKE "%path/%" also matches files in subfolders:
	 * "/sdcard/Music" matches both "/sdcard/Music/a.mp3" and "/sdcard/Music/x/b.mp3".
	 */
	private void storeFoldSong(){
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE
				+ " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
				+" AND "
				+MediaStore.Video.Media.SIZE
				+ ">="+ "'819200'"
				+" AND "
				+MediaStore.Video.Media.DATA
				+ " LIKE ?";
		String[] selectionArgs = new String[]{"%"+folderpath+"/%"};
		Cursor c = resolver.query(MediaStore.Files.getContentUri("external"), null, selection, selectionArgs, null);
		// The cursor starts on its first row and moves forward once per pass, so index j of every
		// array lines up with row j of c.
		c.moveToFirst();
        file_path = new String[c.getCount()];
        titles = new String[c.getCount()];
        artists = new String[c.getCount()];
        albums = new String[c.getCount()];
            for (int j = 0; j < c.getCount(); j++) {
            	file_path[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            	titles[j] = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
            	// Artist and album are looked up by title alone, so when several tracks share a
            	// title, the first matching row supplies the values.
            	Cursor cursor = resolver.query(
            		    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            		    null, MediaStore.Audio.Media.TITLE + "=?",
            		    new String[]{String.valueOf(titles[j])}, null);
            	// When the lookup finds no row, artists[j] and albums[j] stay null.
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
            // The arrays are passed by reference, and each call replaces the ones MusicApp held
            // before.
            messageApp.setFile_path(file_path);
            messageApp.setTitles(titles);
            messageApp.setArtists(artists);
            messageApp.setAlbums(albums);
	}
	
	/**
	 * Statuses are only logged, except STATUS_UNMOUNT, which closes this screen.
	 */
	public class UpdateReceiver extends BroadcastReceiver{
		int status;
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "status" extra yields -1, which no case matches, so the intent is ignored.
			status = intent.getIntExtra("status", -1);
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
			case STATUS_UNMOUNT:
				Log.d(TAG, "in status STATUS_UNMOUNT");
				finish();
				break;
			default:
				break;
			}
		}
	}
	
		
		/**
		 * Binds each row of the grouped folder cursor to a grid cell; the cell count comes
		 * straight from the cursor.
		 */
		public class FolderAdapter extends BaseAdapter{
			
			private LayoutInflater mInflater;
			Cursor cursor;
			public FolderAdapter(Context context,Cursor cursor){
				this.mInflater = LayoutInflater.from(context);
				this.cursor = cursor;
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
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.grid_item, null);
					
					holder.name = (TextView) convertView
							.findViewById(R.id.folder_name);
					holder.path = (TextView) convertView.findViewById(R.id.folder_path);

					convertView.setTag(holder);
				} 
				else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The cursor is shared by every cell, so it has to be moved to this cell's row
				// before any column is read.
				cursor.moveToPosition(position);
				if(holder == null)
				Log.i(TAG, "2222222222");
				int index_data = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA); 
				int index_num_of_songs = cursor.getColumnIndex(num_of_songs);
				// The count is stored in the activity field song_num and overwritten on each bind.
				song_num = cursor.getInt(index_num_of_songs);
				
				filepath = cursor.getString(index_data);
				// For example, "/sdcard/Music/Pop/a.mp3" gives folderpath "/sdcard/Music/Pop", and
				// the next line gives foldername "Pop".
				folderpath = filepath.substring(0,filepath.lastIndexOf(File.separator));
				foldername = folderpath.substring(folderpath.lastIndexOf(File.separator)+1);
				holder.name.setText(foldername);
				holder.path.setText(folderpath);
				return convertView;
			
			}
		}
		
		/**
		 * Stored as the cell's tag, so recycled cells skip the findViewById lookups.
		 */
		public final class ViewHolder {
			public TextView name;
			public TextView path;
			public TextView number;
		}
		/**
		 * Holds a folder's path and song count as strings.
		 */
		public final class ListFolder {
			public String getPath() {
				return path;
			}
			public void setPath(String path) {
				this.path = path;
			}
			public String getNumber() {
				return number;
			}
			public void setNumber(String number) {
				this.number = number;
			}
			String path;
			String number;
		}
}
