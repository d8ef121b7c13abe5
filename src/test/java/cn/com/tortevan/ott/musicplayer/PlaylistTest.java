/*
 * Exercises the playlists: creating one through the grid's last row, a naming DialogActivity and
 * the PlayListAddActivity song picker, then opening, playing, editing, renaming and deleting it,
 * and the remote's menu key. Robolectric does not hand a finished screen's result back to the
 * screen that started it, so answer() replays each result in order. songs() reads playlist.db
 * directly to check what was saved. createList() is the shared path the other tests use to build
 * their starting list.
 */
package cn.com.tortevan.ott.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.activity.DialogActivity;
import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayListActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayListAddActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayListSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.SongListActivity;
import cn.com.tortevan.tcbfilelib.FileMgmt;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File music;

    @Before
    public void setUp() throws Exception {
        music = Songs.library(tmp.getRoot());
        AndroidHost.start(music);
    }

    private static PlayListActivity playlists(LocalSongActivity home) throws Exception {
        home.findViewById(R.id.playlisttab).performClick();
        return Screens.next(PlayListActivity.class);
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    private static void answer(Activity asker, Activity answered) {
        // The answered screen must already be finishing, which shows it has set its result.
        assertTrue(answered.isFinishing());
        // receiveResult finds the pending request by the intent the answered screen was started
        // with.
        shadowOf(asker).receiveResult(answered.getIntent(), shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /** The playlist's titles in the database, in their order. */
    private static String songs(String playlist) {
        // A separate read-only connection is opened and closed on each call.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("playlist.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("select title from song where playlist=?", new String[]{playlist});
        StringBuilder titles = new StringBuilder();
        while (c.moveToNext()) {
            // Titles are joined with commas in the order rows come back; a playlist with no rows
            // gives an empty string.
            titles.append(titles.length() > 0 ? "," : "").append(c.getString(0));
        }
        db.close();
        return titles.toString();
    }

    /** New list, its name, the songs at the positions ticked, saved: the playlists screen afterwards. */
    private static PlayListActivity createList(PlayListActivity lists, String name, int... positions) throws Exception {
        AdapterView<?> grid = lists.findViewById(R.id.mylist_list);
        // The last grid row is the new-list entry, however many lists exist.
        Screens.tap(grid, grid.getAdapter().getCount() - 1);
        DialogActivity dialog = Screens.next(DialogActivity.class);
        ((EditText) dialog.findViewById(R.id.txtname)).setText(name);
        // b1 confirms the name and opens the song picker.
        dialog.findViewById(R.id.b1).performClick();
        PlayListAddActivity add = Screens.next(PlayListAddActivity.class);
        for (int position : positions) {
            // Each tap toggles the tick on that picker row; positions follow the song order Gamma,
            // Alpha, Beta.
            Screens.tap((AdapterView<?>) add.findViewById(R.id.playlist_listadd), position);
        }
        add.findViewById(R.id.add_songs).performClick();
        // Results go back innermost first: the picker's to the dialog, then the dialog's to the
        // playlists screen, and the dialog finishes only once it has the picker's.
        answer(dialog, add);
        answer(lists, dialog);
        return lists;
    }

    @Test
    public void newListIsNamedFilledSavedAndCounted() throws Exception {
        PlayListActivity lists = playlists(Screens.home());
        AdapterView<?> grid = lists.findViewById(R.id.mylist_list);
        // With no lists, only the new-list entry is shown.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("new list", Screens.row(grid, 0, R.id.mylist_name));

        Screens.tap(grid, 0);
        DialogActivity dialog = Screens.next(DialogActivity.class);
        // b1 with no name entered keeps the dialog open and starts nothing; b2 then cancels it.
        dialog.findViewById(R.id.b1).performClick();
        assertFalse(dialog.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog.findViewById(R.id.b2).performClick();
        assertTrue(dialog.isFinishing());

        createList(lists, "Fav", 0, 2);
        // Ticks at 0 and 2 pick Gamma and Beta.
        assertEquals("Gamma,Beta", songs("Fav"));
        assertEquals("共1个", ((TextView) lists.findViewById(R.id.mylistnum)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        // The new list comes first and the new-list entry stays last.
        assertEquals("Fav", Screens.row(grid, 0, R.id.mylist_name));
        assertEquals("new list", Screens.row(grid, 1, R.id.mylist_name));
        assertEquals("(1)", ((TextView) Screens.home().findViewById(R.id.playlisttab_num)).getText().toString());
        // After saving, no handle to playlist.db is left open in this process.
        assertEquals(0, openFiles(RuntimeEnvironment.getApplication().getDatabasePath("playlist.db")));

        // a name given, then back from the song picker: the named list, empty
        Screens.tap(grid, 1);
        dialog = Screens.next(DialogActivity.class);
        ((EditText) dialog.findViewById(R.id.txtname)).setText("Empty");
        dialog.findViewById(R.id.b1).performClick();
        // The picker is cancelled, so RESULT_CANCELED with no data goes back to the dialog.
        shadowOf(dialog).receiveResult(Screens.next(PlayListAddActivity.class).getIntent(), Activity.RESULT_CANCELED, null);
        answer(lists, dialog);
        // The list is kept under its name even with no songs.
        assertEquals("Empty", Screens.row(grid, 1, R.id.mylist_name));
    }

    /** How many of this process's open files are the given file. */
    private static int openFiles(File file) {
        int open = 0;
        // Each entry in /proc/self/fd is a link to an open file, so this count works only on
        // Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed between listing and reading throws, and is skipped.
                open += Files.readSymbolicLink(fd.toPath()).equals(file.toPath()) ? 1 : 0;
            } catch (IOException closedMeanwhile) {
            }
        }
        return open;
    }

    @Test
    public void listOpensToItsSongsPlaysOneAndItsEditRowKeepsTheTicks() throws Exception {
        createList(playlists(Screens.home()), "Fav", 0, 2);
        PlayListActivity lists = playlists(Screens.home());
        Screens.tap((AdapterView<?>) lists.findViewById(R.id.mylist_list), 0);
        PlayListSongActivity list = Screens.next(PlayListSongActivity.class);
        AdapterView<?> songs = list.findViewById(R.id.playlist_audiolist);
        // Two songs plus the edit row at the end.
        assertEquals(3, songs.getAdapter().getCount());
        assertEquals("Beta", Screens.row(songs, 1, R.id.item_song_name));
        // The extra last row carries the edit label rather than a song.
        assertEquals("编辑", Screens.row(songs, 2, R.id.item_song_name));

        Screens.tap(songs, 1);
        Screens.next(PlayActivity.class);
        // Tapping a list row plays that song from its file.
        assertEquals(Screens.source(new File(music, "rock/beta.wav")), Screens.playing());

        Screens.tap(songs, 2);
        PlayListAddActivity add = Screens.next(PlayListAddActivity.class);
        // Cancelling the first answer to the list screen leaves its rows as they were.
        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(3, songs.getAdapter().getCount());
        AdapterView<?> rows = add.findViewById(R.id.playlist_listadd);
        boolean[] ticked = new boolean[3];
        for (int i = 0; i < 3; i++) {
            ticked[i] = ((CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(R.id.item_checkbox)).isChecked();
        }
        // The picker opens with the list's current songs ticked: Gamma and Beta, not Alpha.
        assertTrue(ticked[0] && !ticked[1] && ticked[2]);
        // Tapping Gamma unticks it, so saving leaves Beta alone.
        Screens.tap(rows, 0);
        add.findViewById(R.id.add_songs).performClick();
        answer(list, add);
        assertEquals("Beta", songs("Fav"));
        // Beta and the edit row remain.
        assertEquals(2, songs.getAdapter().getCount());
        assertEquals("Beta", Screens.row(songs, 0, R.id.item_song_name));
    }

    @Test
    public void withNoSongsInTheStoreTheSongsTabListsThePlayingListAndPlaysFromIt() throws Exception {
        createList(playlists(Screens.home()), "Fav", 2);
        Screens.home().findViewById(R.id.songtab).performClick();
        Screens.next(SongListActivity.class);
        // The library folder is removed from the media store, so the songs tab has no stored songs
        // to list.
        FileMgmt.getInstance(RuntimeEnvironment.getApplication()).removeFileFromMediaDb(music.getPath());
        // Playing from the playlist makes it the playing list.
        Screens.tap((AdapterView<?>) playlists(Screens.home()).findViewById(R.id.mylist_list), 0);
        Screens.tap((AdapterView<?>) Screens.next(PlayListSongActivity.class).findViewById(R.id.playlist_audiolist), 0);
        Screens.next(PlayActivity.class);

        Screens.home().findViewById(R.id.songtab).performClick();
        AdapterView<?> songs = Screens.next(SongListActivity.class).findViewById(R.id.audiolist);
        // The songs tab now lists the playing list's songs.
        assertEquals("Beta", Screens.row(songs, 0, R.id.item_song_name));
        Screens.tap(songs, 0);
        Screens.next(PlayActivity.class);
        assertEquals(Screens.source(new File(music, "rock/beta.wav")), Screens.playing());
    }

    @Test
    public void longPressRenamesAndDeletesAList() throws Exception {
        PlayListActivity lists = createList(playlists(Screens.home()), "Fav", 1);
        AdapterView<?> grid = lists.findViewById(R.id.mylist_list);
        // Position 1 is the new-list entry, which has no edit dialog.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // Rename opens the naming dialog under the rename title.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b_rename).performClick();
        DialogActivity dialog = Screens.next(DialogActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rename),
                ((TextView) dialog.findViewById(R.id.dialog_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txtname)).setText("Best");
        dialog.findViewById(R.id.b1).performClick();
        answer(lists, dialog);
        assertEquals("Best", Screens.row(grid, 0, R.id.mylist_name));
        // Renaming moves the songs to the new name, and none are left under the old one.
        assertEquals("Alpha", songs("Best"));
        assertEquals("", songs("Fav"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b_delete).performClick();
        // b_delete asks for confirmation and b_deleteok carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b_deleteok).performClick();
        // The songs go with the list, and the count text drops to zero.
        assertEquals("", songs("Best"));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("共0个", ((TextView) lists.findViewById(R.id.mylistnum)).getText().toString());
    }

    /** The TV remote's menu key, through the window as Android sends it: the latest dialog afterwards. */
    private static AlertDialog menuKey(Activity screen) throws Exception {
        View window = screen.getWindow().getDecorView();
        // The key goes down and up through the decor view, the path a real press takes, and the
        // host is then pumped.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        AndroidHost.pump();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void menuKeyOnAFocusedListOpensItsEditDialogAndOnlyThen() throws Exception {
        createList(playlists(Screens.home()), "Fav", 1);
        // Out of touch mode the grid keeps a focused selection, as it does on a remote.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        PlayListActivity lists = playlists(Screens.home());
        // Opening the screen shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AdapterView<?> grid = lists.findViewById(R.id.mylist_list);
        grid.requestFocus();
        // Neither no selection nor the new-list entry opens a dialog.
        grid.setSelection(AdapterView.INVALID_POSITION);
        assertNull(menuKey(lists));
        grid.setSelection(1);
        assertNull(menuKey(lists));
        // Only with a real list selected does the menu key open the rename and delete dialog.
        grid.setSelection(0);
        AlertDialog edit = menuKey(lists);
        assertTrue(edit.isShowing());
        assertNotNull(edit.findViewById(R.id.b_rename));
        assertNotNull(edit.findViewById(R.id.b_delete));
    }
}
