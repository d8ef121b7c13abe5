/*
 * Runs playback end to end under Robolectric, on a fresh temporary library for each test. It
 * covers the play screen's buttons, mode cycling, the favourites dialog, the seek bar and wind
 * keys, and the now-playing notification. It also covers control and status broadcasts, the list
 * screens' bottom bar, media eject and mount, and double back to exit. The helpers click or
 * broadcast and then call AndroidHost.pump() before anything is asserted. player() reads the
 * MediaPlayer held by MusicApp for the playing and position checks, and expected songs are
 * compared through Screens.source and Screens.playing.
 */
package cn.com.tortevan.ott.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.activity.ArtistsListActivity;
import cn.com.tortevan.ott.musicplayer.activity.FolderListActivity;
import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayListActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayListSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.SongListActivity;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File music;
    private Context app;

    @Before
    public void setUp() throws Exception {
        music = Songs.library(tmp.getRoot());
        AndroidHost.start(music);
        app = RuntimeEnvironment.getApplication();
    }

    /** The songs list's order: Gamma, Alpha, Beta. */
    private File song(int index) {
        // Indexes 0 to 2 follow the list order Gamma, Alpha, Beta; the file names are lower case
        // while the shown titles are capitalised.
        return new File(music, new String[]{"pop/gamma.wav", "rock/alpha.wav", "rock/beta.wav"}[index]);
    }

    private static int image(PlayActivity play, int button) {
        // Reads which drawable resource the button's image was built from, so image swaps can be
        // compared by resource id.
        return shadowOf(((ImageButton) play.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    private static void click(PlayActivity play, int button) throws Exception {
        play.findViewById(button).performClick();
        AndroidHost.pump();
    }

    private static MediaPlayer player() {
        return ((MusicApp) RuntimeEnvironment.getApplication()).getmMediaPlayer();
    }

    /** Where the player stands once its seek is done. */
    private static int position() {
        // Idling the main looper first lets a pending seek finish before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        return player().getCurrentPosition();
    }

    /** Lets the playing song run to its end. */
    private static void finishSong() throws Exception {
        // The test songs run ten seconds, as the total-time label shows, so 11 s of looper time
        // carries playback past the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AndroidHost.pump();
    }

    private static void send(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AndroidHost.pump();
    }

    @Test
    public void playButtonPausesAndResumesTheServiceAndSwapsItsImage() throws Exception {
        PlayActivity play = Screens.play(0);
        // While playing, the button shows the pause image.
        assertEquals(R.drawable.media_player_pause_button_selector, image(play, R.id.play1));
        click(play, R.id.play1);
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.media_player_play_button_selector, image(play, R.id.play1));
        click(play, R.id.play1);
        // Resuming keeps the same song rather than moving on.
        assertEquals(Screens.source(song(0)), Screens.playing());
        assertEquals(R.drawable.media_player_pause_button_selector, image(play, R.id.play1));
    }

    @Test
    public void nextAndPrevMoveThroughTheListAndWrap() throws Exception {
        PlayActivity play = Screens.play(0);
        click(play, R.id.next1);
        assertEquals(Screens.source(song(1)), Screens.playing());
        assertEquals("Alpha", ((TextView) play.findViewById(R.id.song_name)).getText().toString());
        // The second prev goes from Gamma back to Beta, the last song, and next from Beta wraps
        // round to Gamma.
        click(play, R.id.prev1);
        click(play, R.id.prev1);
        assertEquals(Screens.source(song(2)), Screens.playing());
        click(play, R.id.next1);
        assertEquals(Screens.source(song(0)), Screens.playing());
    }

    @Test
    public void modeButtonCyclesListSingleRandomAndTheNextSongFollowsIt() throws Exception {
        // Starting on Beta, the last song, shows whether list mode wraps round.
        PlayActivity play = Screens.play(2);
        assertEquals(R.drawable.bottom_circle_selector, image(play, R.id.round1));
        // In list mode the end of Beta moves on to Gamma.
        finishSong();
        assertEquals(Screens.source(song(0)), Screens.playing());

        click(play, R.id.round1);
        assertEquals(R.drawable.bottom_circle1_selector, image(play, R.id.round1));
        // After one click the mode repeats one song, so Gamma plays again.
        finishSong();
        assertEquals(Screens.source(song(0)), Screens.playing());

        click(play, R.id.round1);
        assertEquals(R.drawable.bottom_random_selector, image(play, R.id.round1));
        finishSong();
        // In random mode only membership of the three songs can be checked.
        assertTrue(Arrays.asList(Screens.source(song(0)), Screens.source(song(1)), Screens.source(song(2)))
                .contains(Screens.playing()));

        // A fourth click brings back list mode and its image.
        click(play, R.id.round1);
        assertEquals(R.drawable.bottom_circle_selector, image(play, R.id.round1));
    }

    @Test
    public void favAddsThePlayingSongToAnotherPlaylist() throws Exception {
        SQLiteDatabase db = app.openOrCreateDatabase("playlist.db", Context.MODE_PRIVATE, null);
        // A song table holding playlist, path, title, artist and album is made here, so the dialog
        // has other playlists to offer.
        db.execSQL("CREATE TABLE song (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist NVARCHAR ,path NVARCHAR, title NVARCHAR, artist NVARCHAR, album NVARCHAR)");
        // Two rows in two other playlists give two entries in the dialog.
        db.execSQL("INSERT INTO song VALUES (NULL, 'Other', 'x.wav', 'X', 'Y', 'Z')");
        db.execSQL("INSERT INTO song VALUES (NULL, 'More', 'x.wav', 'X', 'Y', 'Z')");
        PlayActivity play = Screens.play(1);
        click(play, R.id.fav1);
        AdapterView<?> lists = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.fav_listbottom);
        assertEquals(2, lists.getAdapter().getCount());
        // a row scrolled out of sight is used again for the next name
        View row = lists.getAdapter().getView(0, null, lists);
        // Position 0's row is passed back as the convertView for position 1 and must show position
        // 1's name, "Other", rather than keep its old text.
        assertEquals("Other", ((TextView) lists.getAdapter().getView(1, row, lists).findViewById(R.id.favlist_namebottom)).getText().toString());
        Screens.tap(lists, 1);
        // The newest row in Other holds Alpha, the song playing.
        assertEquals("Alpha", android.database.DatabaseUtils.stringForQuery(db,
                "select title from song where playlist='Other' order by _id desc", null));
        db.close();
    }

    @Test
    public void seekBarAndWindKeysMoveByOnePercentWithinTheSong() throws Exception {
        PlayActivity play = Screens.play(0);
        SeekBar seek = play.findViewById(R.id.progress);
        // A max of 10000 for a ten second song means progress counts in milliseconds here.
        assertEquals(10000, seek.getMax());
        assertEquals("00:10", ((TextView) play.findViewById(R.id.totaltime)).getText().toString());
        seek.setProgress(5000);
        // The seek is applied when tracking stops, so the listener is called by hand after
        // setProgress.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(5000, position());
        assertEquals("00:05", ((TextView) play.findViewById(R.id.currenttime)).getText().toString());

        KeyEvent forward = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        KeyEvent rewind = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_REWIND);
        play.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, forward);
        // One key press moves by 100, one percent of the 10000 range: 5000 becomes 5100.
        assertEquals(5100, position());
        // The wind step starts from the bar's progress, not the player position: 50 minus 100 is
        // held at 0 rather than going negative.
        seek.setProgress(50);
        play.onKeyDown(KeyEvent.KEYCODE_MEDIA_REWIND, rewind);
        assertEquals(0, position());
        // forward from the last 1% reaches the end: the song is done and the next one plays
        seek.setProgress(9950);
        play.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, forward);
        AndroidHost.pump();
        // Alpha follows Gamma, so ending the song by the key moves on as reaching the end does.
        assertEquals(Screens.source(song(1)), Screens.playing());
    }

    @Test
    public void nowPlayingNotificationShowsTheTitleAndGoesOnPause() throws Exception {
        PlayActivity play = Screens.play(1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 holds the now-playing entry.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Alpha", shown.extras.getString(Notification.EXTRA_TITLE));
        // Its tap intent carries the song's list index, 1 for Alpha.
        assertEquals(1, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("songnum", -1));
        click(play, R.id.next1);
        shown = shadowOf(notifications).getNotification(0);
        assertEquals("Beta", shown.extras.getString(Notification.EXTRA_TITLE));
        // Next replaces it under the same id, with Beta and index 2.
        assertEquals(2, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("songnum", -1));
        click(play, R.id.play1);
        // Pausing removes the notification.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void stopCommandPausesPlaybackAndPlayStartsTheSongAgain() throws Exception {
        Screens.play(0);
        // cmd 4 leaves the player not playing, and cmd 3 brings Gamma back.
        send(new Intent("MUSIC.ACTION_CONTROL").putExtra("cmd", 4));
        assertFalse(player().isPlaying());
        send(new Intent("MUSIC.ACTION_CONTROL").putExtra("cmd", 3));
        assertEquals(Screens.source(song(0)), Screens.playing());
    }

    @Test
    public void aSongWhoseFileCannotBeReadIsNotShownAsPlaying() throws Exception {
        SQLiteDatabase db = app.openOrCreateDatabase("playlist.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE song (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist NVARCHAR ,path NVARCHAR, title NVARCHAR, artist NVARCHAR, album NVARCHAR)");
        // The path points at a file that is never written in the library.
        db.execSQL("INSERT INTO song VALUES (NULL, 'Gone', ?, 'Gone', 'Y', 'Z')", new Object[]{new File(music, "gone.wav").getPath()});
        db.close();
        Screens.home().findViewById(R.id.playlisttab).performClick();
        // The song is reached through the playlist screens because it exists only in this
        // playlist.
        Screens.tap((AdapterView<?>) Screens.next(PlayListActivity.class).findViewById(R.id.mylist_list), 0);
        Screens.tap((AdapterView<?>) Screens.next(PlayListSongActivity.class).findViewById(R.id.playlist_audiolist), 0);
        Screens.next(PlayActivity.class);
        // The song cannot play, so the player stays idle and no now-playing notification is
        // posted.
        assertFalse(player().isPlaying());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
    }

    @Test
    public void aStatusWithNoSongListLeavesTheListScreensBarEmpty() throws Exception {
        Screens.home().findViewById(R.id.songtab).performClick();
        SongListActivity songs = Screens.next(SongListActivity.class);
        // Status 1 is sent before any song has been chosen, so the bar has nothing to show and its
        // play button is disabled.
        send(new Intent("MUSIC.ACTION_UPDATE").putExtra("status", 1));
        assertEquals("", ((TextView) songs.findViewById(R.id.bottom_songname2)).getText().toString());
        assertFalse(songs.findViewById(R.id.play2).isEnabled());
    }

    @Test
    public void listScreensShowThePlayingSongAndItsProgress() throws Exception {
        // Beta starts first, and the song list screen then opens over it.
        Screens.play(2);
        Screens.home().findViewById(R.id.songtab).performClick();
        SongListActivity songs = Screens.next(SongListActivity.class);
        // Two seconds of playback set the bar's elapsed time to 00:02 and its progress to at least
        // 2000 of 10000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Beta", ((TextView) songs.findViewById(R.id.bottom_songname2)).getText().toString());
        // Ann is Beta's artist in the test library.
        assertEquals("Ann", ((TextView) songs.findViewById(R.id.bottom_artist2)).getText().toString());
        assertEquals("00:10", ((TextView) songs.findViewById(R.id.totaltime1)).getText().toString());
        assertEquals("00:02", ((TextView) songs.findViewById(R.id.currenttime1)).getText().toString());
        assertTrue(((SeekBar) songs.findViewById(R.id.progress1)).getProgress() >= 2000);
    }

    @Test
    public void ejectClosesTheListScreensAndBringsTheHomeScreenBack() throws Exception {
        LocalSongActivity home = Screens.home();
        home.findViewById(R.id.artisttab).performClick();
        ArtistsListActivity artists = Screens.next(ArtistsListActivity.class);
        // Two list screens are open when the eject arrives.
        home.findViewById(R.id.foldertab).performClick();
        Screens.next(FolderListActivity.class);
        send(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///mnt/usb")));
        // The artists screen finishes and the home screen is started again.
        assertTrue(artists.isFinishing());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocalSongActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void mountRefreshesTheHomeCountsFiveSecondsLater() throws Exception {
        LocalSongActivity home = Screens.home();
        // A fourth song, Delta by Dan, is added to the store before the mount broadcast.
        AndroidHost.scan(Songs.wav(new File(music, "new"), "delta.wav", "Delta", "Dan", "Third", 10, 44100, 16));
        send(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/usb")));
        TextView songs = home.findViewById(R.id.songtab_num);
        // Right after the mount the count still shows three songs; the refresh waits five seconds
        // of looper time.
        assertEquals("(3)", songs.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("(4)", songs.getText().toString());
        // The artist count reads (3) after the refresh.
        assertEquals("(3)", ((TextView) home.findViewById(R.id.artisttab_num)).getText().toString());
    }

    @Test
    public void backOnceWarnsAndBackTwiceExitsAndStopsPlayback() throws Exception {
        LocalSongActivity home = Screens.home();
        home.findViewById(R.id.songtab).performClick();
        Screens.tap((AdapterView<?>) Screens.next(SongListActivity.class).findViewById(R.id.audiolist), 0);
        Screens.next(PlayActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast and leaves the home screen open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Screens.playing();
        // The second back finishes the home screen and stops the player.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AndroidHost.pump();
        assertTrue(home.isFinishing());
        assertFalse(player().isPlaying());
    }
}
