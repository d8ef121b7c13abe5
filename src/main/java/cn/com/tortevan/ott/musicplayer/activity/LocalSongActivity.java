/*
 * Home screen of a local music player: it starts the player service, shows how many songs,
 * artists, albums, folders and playlists exist, and opens the matching list activity when a tab is
 * clicked. queryAll fills those counts from MediaStore and from the app's playlist.db. It runs in
 * onCreate, on every onResume, and when a "MUSIC.ACTION_UPDATE" broadcast reports a pause, an
 * unmount or, five seconds late, a mount. A splash ad is opened on create and cleared on destroy,
 * next to unregistering the receiver. Back must be pressed twice within two seconds to exit, and
 * the second press stops playback by broadcast if the shared player is playing.
 */
package cn.com.tortevan.ott.musicplayer.activity;

import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.CMD_STOP;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_MOUNTED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PAUSED;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_PLAYING;
import static cn.com.tortevan.ott.musicplayer.service.MusicPlayerService.STATUS_UNMOUNT;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tortevan.ott.musicplayer.R;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;
import cn.com.tortevan.ott.musicplayer.service.MusicPlayerService;
import cn.com.tortevan.ott.musicplayer.view.BottomView2;

import com.db.android.api.listener.AdListener;
import com.db.android.api.type.SplashAd;

import java.io.File;

/**
 * Activity whose tab labels are kept in sync with media storage; its only live state besides views
 * is the back-press flag and the ad object.
 */
public class LocalSongActivity extends MusicActivity {
    private static final String TAG = "musicplayer-LocalSong";

    /**
     * True only during the 2000 ms after a first back press; onKeyDown reads it to choose between
     * warning and exiting.
     */
    private boolean backFlag = false;

    public static String[] titles;
    public static String[] artists;
    public static String[] albums;
    public static String[] albumarts;
    public static String[] file_path;
    private PercentRelativeLayout linearSongLayout;
    private PercentRelativeLayout linearArtistsLayout;
    private PercentRelativeLayout linearAlbumsLayout;
    private PercentRelativeLayout linearFolderLayout;
    private PercentRelativeLayout linearPlayListLayout;
    private BottomView2 bottomview;

    private ImageButton btnAbout;
    private TextView artistNum;
    private TextView songNum;
    private TextView albumNum;
    private TextView folderNum;
    private TextView playlistNum;
    /**
     * Shared by every query in queryAll; each cursor is closed before the field is reassigned to
     * the next one.
     */
    Cursor countCursor;
    ContentResolver resolver;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
     * unregisterReceiver throws.
     */
    private usbReceiver usbreceiver;
    SharedPreferences sp;
    private MusicApp app;

    private SplashAd mDbSplashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_song);
        // The activity never binds to this service; it only talks to it through broadcasts such as
        // "MUSIC.ACTION_CONTROL".
        startService(new Intent(this, MusicPlayerService.class));

        app = (MusicApp) getApplication();

        linearSongLayout = (PercentRelativeLayout) findViewById(R.id.songtab);
        linearArtistsLayout = (PercentRelativeLayout) findViewById(R.id.artisttab);
        linearAlbumsLayout = (PercentRelativeLayout) findViewById(R.id.albumtab);
        linearFolderLayout = (PercentRelativeLayout) findViewById(R.id.foldertab);
        linearPlayListLayout = (PercentRelativeLayout) findViewById(R.id.playlisttab);
        bottomview = (BottomView2) findViewById(R.id.local_bottom);

        artistNum = (TextView) findViewById(R.id.artisttab_num);
        songNum = (TextView) findViewById(R.id.songtab_num);
        albumNum = (TextView) findViewById(R.id.albumtab_num);
        folderNum = (TextView) findViewById(R.id.foldertab_num);
        playlistNum = (TextView) findViewById(R.id.playlisttab_num);

        btnAbout = (ImageButton) findViewById(R.id.about);

        linearSongLayout.setFocusable(true);
        linearArtistsLayout.setFocusable(true);
        linearAlbumsLayout.setFocusable(true);
        linearFolderLayout.setFocusable(true);
        linearPlayListLayout.setFocusable(true);

        // Initial focus on the song tab gives remote-control D-pad navigation a starting point.
        linearSongLayout.requestFocus();
        linearSongLayout.setOnClickListener(new SongClickListener());
        linearArtistsLayout.setOnClickListener(new ArtistClickListener());
        linearAlbumsLayout.setOnClickListener(new AlbumClickListener());
        linearFolderLayout.setOnClickListener(new FolderClickListener());
        linearPlayListLayout.setOnClickListener(new PlayListClickListener());

        usbreceiver = new usbReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this action reaches the receiver, which then reads its "status" extra.
        filter.addAction("MUSIC.ACTION_UPDATE");
        registerReceiver(usbreceiver, filter);
        resolver = this.getContentResolver();
        // queryAll needs resolver and all five count TextViews, so it must stay after they are
        // assigned; with onResume it also runs a second time on first start.
        queryAll();
        // Passes the launch intent through onNewIntent so inherited new-intent handling also
        // applies to the first launch.
        onNewIntent(getIntent());
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LocalSongActivity.this,AboutActivity.class);
                startActivity(intent);
            }
        });
        dangbeiAdShow();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recounting here makes the labels current again after returning from a list activity or
        // from the background.
        queryAll();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy localsong");
        unregisterReceiver(usbreceiver);
        bottomview.bottomdestory(this);
        // Forget the now-playing state
        SharedPreferences.Editor editor = getSharedPreferences("NOW_PLAYING", Context.MODE_PRIVATE)
                .edit();
        editor.clear();
        // commit writes synchronously, so the cleared state is on disk before the activity is
        // gone.
        editor.commit();
        dangbeiAdClear();
        super.onDestroy();
    }

    /**
     * Each of the five tab listeners opens one list activity with an explicit intent and no
     * extras.
     */
    public class SongClickListener implements View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(LocalSongActivity.this, SongListActivity.class);
            startActivity(intent);
        }
    }

    public class ArtistClickListener implements View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(LocalSongActivity.this, ArtistsListActivity.class);
            startActivity(intent);
        }
    }

    public class AlbumClickListener implements View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(LocalSongActivity.this, AlbumsListActivity.class);
            startActivity(intent);
        }
    }

    public class FolderClickListener implements View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(LocalSongActivity.this, FolderListActivity.class);
            startActivity(intent);
        }
    }

    public class PlayListClickListener implements View.OnClickListener {

        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(LocalSongActivity.this, PlayListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reacts to the "status" int extra of update broadcasts; a broadcast without that extra yields
     * -1 and matches no case below.
     */
    public class usbReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", -1);
            Log.d(TAG, "in status ===" + status);
            switch (status) {
            case STATUS_PLAYING:
                Log.d(TAG, "in status playing");
                break;
            // STATUS_PAUSED has no break, so a pause also re-runs queryAll just like an unmount;
            // STATUS_PLAYING only logs.
            case STATUS_PAUSED:
                Log.d(TAG, "in status paused");
                // falls through to refresh the counts
            case STATUS_UNMOUNT:
                Log.d(TAG, "in status STATUS_UNMOUNT");
                queryAll();
                break;
            case STATUS_MOUNTED:
                Log.d(TAG, "in status STATUS_MOUNTED");
                // The recount is deferred by 5000 ms on a Handler tied to the main looper, which
                // is the thread this receiver runs on.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        queryAll();
                    }
                }, 5000);
                break;
            default:
                break;
            }
        }

    }

    /**
     * Runs five counts and writes each as "(n)". Songs count audio rows whose _size is at least
     * 819200. Artists and albums count rows in their tables. Folders count groups of such audio
     * files by parent. Playlists count distinct playlist names in playlist.db.
     */
    public void queryAll() {
        countCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                "count(*) AS count"
        }, "_size>='819200'", null, null);
        // count(*) always returns exactly one row, so moving to it and reading column 0 is valid;
        // an empty library shows "(0)".
        countCursor.moveToFirst();
        Log.d(TAG, "SONGNUM==" + countCursor.getInt(0));
        songNum.setText("(" + countCursor.getInt(0) + ")");
        countCursor.close();

        countCursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] {
                "count(*) AS count"
        }, null, null, null);
        countCursor.moveToFirst();
        artistNum.setText("(" + countCursor.getInt(0) + ")");
        countCursor.close();

        countCursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {
                "count(*) AS count"
        }, null, null, null);
        countCursor.moveToFirst();
        albumNum.setText("(" + countCursor.getInt(0) + ")");
        countCursor.close();

        final String num_of_songs = "num_of_songs";

        final String[] mProjection = new String[] {
                MediaStore.Files.FileColumns.DATA, "count(" + MediaStore.Files.FileColumns.PARENT
                        + ") as " + num_of_songs
        };
        // Closes the provider's WHERE parenthesis to group audio files by parent folder
        String mSelection = MediaStore.Files.FileColumns.MEDIA_TYPE
                + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + " AND _size>='819200' ) " + " group by ( "
                + MediaStore.Files.FileColumns.PARENT;
        // With the wrapping parenthesis the provider adds, the clause becomes "(media_type = 2 AND
        // _size>='819200' ) group by ( parent)". The result has one row per folder, hence getCount
        // rather than a column value. For example, three songs in one folder and one song in
        // another give two rows, shown as "(2)".
        countCursor = resolver.query(MediaStore.Files.getContentUri("external"), mProjection,
                mSelection, null, null);
        countCursor.moveToFirst();
        folderNum.setText("(" + countCursor.getCount() + ")");
        countCursor.close();

        // Without playlist.db in the app's database directory, the playlist label keeps whatever
        // text it had before.
        File f = getDatabasePath("playlist.db");
        if (f.exists()) {
            SQLiteDatabase database;
            try {
                database = SQLiteDatabase.openDatabase(f.getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                // An open failure leaves the playlist label unchanged; the other four labels were
                // already updated above.
                return;
            }

            // Grouping by playlist gives one row per name that has at least one song. Rows (A,3)
            // and (B,1) show "(2)", and a playlist with no song rows is not counted.
            countCursor = database
                    .rawQuery(
                            "select playlist,count(playlist) as num_of_songs from song group by playlist",
                            null);
            playlistNum.setText("(" + countCursor.getCount() + ")");
            countCursor.close();
            database.close();

        }

    }
    /**
     * The listener's overrides only call super, so ad events get the library's default handling;
     * the ad object is kept for dangbeiAdClear.
     */
    private void dangbeiAdShow(){
        mDbSplashAd = new SplashAd(this);
        mDbSplashAd.setmListener(new AdListener() {

            @Override
            public void onAdCloseed() {
                super.onAdCloseed();
            }

            @Override
            public void onAdOpened(boolean isAd) {
                super.onAdOpened(isAd);
            }

            @Override
            public void onAdScreenEnd(String screen, int height) {
                super.onAdScreenEnd(screen, height);
            }

            @Override
            public void onAdClick() {
                super.onAdClick();
            }
        });
        mDbSplashAd.open(true);
    }
    /**
     * Releases the ad created in onCreate; called from onDestroy before super.onDestroy.
     */
    private void dangbeiAdClear(){
        mDbSplashAd.onClear();
    }
    /**
     * Keys other than BACK are only logged and then handed to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = true;
        switch (keyCode) {
        case KeyEvent.ACTION_DOWN:
            Log.d(TAG, "ACTION_DOWN");
            break;
        case KeyEvent.KEYCODE_ENTER:
            Log.d(TAG, "KEYCODE_ENTER");
            break;
        case KeyEvent.KEYCODE_MENU:
            Log.d(TAG, "KEYCODE_MENU");
            break;
        case KeyEvent.KEYCODE_HOME:
            Log.d(TAG, "KEYCODE_HOME");
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
            Log.d(TAG, "KEYCODE_DPAD_UP");
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            Log.d(TAG, "KEYCODE_DPAD_DOWN");
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            Log.d(TAG, "KEYCODE_DPAD_LEFT");
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            Log.d(TAG, "KEYCODE_DPAD_RIGHT");
            break;
        case KeyEvent.KEYCODE_BACK:
            Log.d(TAG, "KEYCODE_BACK");

            // First press only warns; a second press within two seconds exits
            if (!backFlag) {
                // The first press shows a toast and returns true, consuming the key so super never
                // handles this press.
                Toast.makeText(this, R.string.back_again, Toast.LENGTH_SHORT).show();
                backFlag = true;
                // Resets the flag after 2000 ms, so a second press arriving later counts as a new
                // first press.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backFlag = false;
                    }
                }, 2000);
                return back;
            } else {
                // Playback is stopped through a "MUSIC.ACTION_CONTROL" broadcast with CMD_STOP, and
                // only while the shared player reports it is playing, before the activity
                // finishes.
                if (app != null && app.getmMediaPlayer() != null && app.getmMediaPlayer().isPlaying()) {
                    Intent intent = new Intent("MUSIC.ACTION_CONTROL");
                    intent.putExtra("cmd", CMD_STOP);
                    sendBroadcast(intent);
                }
                // After finish the switch breaks, so this second press still reaches
                // super.onKeyDown below.
                finish();
            }
            break;
        default:
            break;
        }
        back = super.onKeyDown(keyCode, event);
        return back;
    }

}
