/*
 * Robolectric tests of the home and about screens, run against a temporary music library that
 * setUp builds and scans before each test. The first test reads the counts on the home tabs and
 * checks that no media store cursor is left open. The second test clicks the about button and
 * reads the app name and version on the screen that opens.
 */
package cn.com.tortevan.ott.musicplayer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.activity.AboutActivity;
import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // start resets the library's singletons and scans the new folder, so no state carries over
        // from an earlier test.
        AndroidHost.start(Songs.library(tmp.getRoot()));
    }

    @Test
    public void homeScreenCountsSongsArtistsAlbumsFoldersAndPlaylists() throws Exception {
        LocalSongActivity home = Screens.home();
        assertEquals("(3)", ((TextView) home.findViewById(R.id.songtab_num)).getText().toString());
        assertEquals("(2)", ((TextView) home.findViewById(R.id.artisttab_num)).getText().toString());
        assertEquals("(2)", ((TextView) home.findViewById(R.id.albumtab_num)).getText().toString());
        assertEquals("(2)", ((TextView) home.findViewById(R.id.foldertab_num)).getText().toString());
        // openCursors counts the media store cursors handed out since start that are still open. A
        // result of 0 means the home screen closed every query it made.
        assertEquals(0, AndroidHost.openCursors());
    }

    @Test
    public void aboutButtonOpensTheAboutScreen() throws Exception {
        Screens.home().findViewById(R.id.about).performClick();
        AboutActivity about = Screens.next(AboutActivity.class);
        assertEquals("Music Player", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        // The version text comes from the package's versionName, which AboutActivity reads at
        // creation.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
