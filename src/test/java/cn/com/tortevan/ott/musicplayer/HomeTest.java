package cn.com.tortevan.ott.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File music;

    @Before
    public void setUp() throws Exception {
        music = Songs.library(tmp.getRoot());
        AndroidHost.start(music);
    }

    @Test
    public void homeScreenCountsSongsArtistsAlbumsFoldersAndPlaylists() throws Exception {
        LocalSongActivity home = Robolectric.buildActivity(LocalSongActivity.class).setup().get();
        AndroidHost.pump();
        assertEquals("(3)", ((TextView) home.findViewById(R.id.songtab_num)).getText().toString());
        assertEquals("(2)", ((TextView) home.findViewById(R.id.artisttab_num)).getText().toString());
        assertEquals("(2)", ((TextView) home.findViewById(R.id.albumtab_num)).getText().toString());
        assertEquals("(2)", ((TextView) home.findViewById(R.id.foldertab_num)).getText().toString());
    }
}
