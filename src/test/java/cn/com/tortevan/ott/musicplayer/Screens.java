package cn.com.tortevan.ott.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayActivity;
import cn.com.tortevan.ott.musicplayer.activity.SongListActivity;
import cn.com.tortevan.ott.musicplayer.app.MusicApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Walks the app's screens as a user would: each screen that the app starts is built from its intent. */
public final class Screens {
    private Screens() {
    }

    /**
     * Builds the start screen through create, start and resume, then pumps the host so work the
     * screen posts has run before the caller reads its views.
     */
    public static LocalSongActivity home() throws Exception {
        LocalSongActivity home = Robolectric.buildActivity(LocalSongActivity.class).setup().get();
        AndroidHost.pump();
        return home;
    }

    /** The screen that the app started last, built from its intent. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        return nextScreen(type).get();
    }

    /** The same, with its controller, to take the screen through its life. */
    public static <T extends Activity> ActivityController<T> nextScreen(Class<T> type) throws Exception {
        // Each call takes one started intent off the queue, so two calls expect two starts; with
        // none started, the intent is null and the next line fails with a NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checks the class name first, so a wrong screen fails here and is never built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        AndroidHost.pump();
        return screen;
    }

    /** Leaves the screen and comes back to it: it holds no more cursors and receivers than before. */
    public static void comeBack(ActivityController<?> screen) {
        // Counted before leaving, so anything opened again on the way back that is not released
        // shows up as a difference.
        int cursors = AndroidHost.openCursors();
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        screen.pause().stop().restart().start().resume();
        assertEquals(cursors, AndroidHost.openCursors());
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    /** The text of a view in a row of a list or grid. */
    public static String row(AdapterView<?> list, int position, int id) {
        // A null convert view makes the adapter build a fresh row, so no recycled view's text can
        // leak in.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Taps a row of a list or grid, as the user would. */
    public static void tap(AdapterView<?> list, int position) throws Exception {
        // The row's position is passed as its id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AndroidHost.pump();
    }

    /** The file that the service plays now (it fails when nothing plays). */
    public static DataSource playing() {
        MusicApp app = (MusicApp) RuntimeEnvironment.getApplication();
        // Checked first, so a stopped player fails the test instead of returning the source it was
        // last given.
        assertTrue(app.getmMediaPlayer().isPlaying());
        return shadowOf(app.getmMediaPlayer()).getDataSource();
    }

    public static DataSource source(File file) {
        // Built the same way as the player's source, so it compares equal to playing() when the
        // service was given this file's path.
        return DataSource.toDataSource(file.getPath());
    }

    /** Home, the songs tab, a tap on a song: the play screen that opens. */
    public static PlayActivity play(int position) throws Exception {
        home().findViewById(R.id.songtab).performClick();
        SongListActivity songs = next(SongListActivity.class);
        tap((AdapterView<?>) songs.findViewById(R.id.audiolist), position);
        return next(PlayActivity.class);
    }
}
