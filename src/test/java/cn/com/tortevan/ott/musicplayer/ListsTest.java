/*
 * Robolectric tests that walk from the home screen through the song, artist, album and folder
 * lists to playback, using a temporary library built and scanned in setUp. Each test opens a
 * screen, reads rows through Screens.row and taps one. It then checks which file the player holds
 * by comparing data sources. The expected values fix the library's order: two artists with Bob
 * first, two albums with First at position 1, and two folders, pop then rock.
 */
package cn.com.tortevan.ott.musicplayer;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.activity.AlbumsListActivity;
import cn.com.tortevan.ott.musicplayer.activity.AlbumsListSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.ArtistsListActivity;
import cn.com.tortevan.ott.musicplayer.activity.ArtistsListSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.FolderListActivity;
import cn.com.tortevan.ott.musicplayer.activity.FolderListSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;
import cn.com.tortevan.ott.musicplayer.activity.PlayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Root of the scanned library. Expected paths such as rock/alpha.wav are built from it.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        music = Songs.library(tmp.getRoot());
        AndroidHost.start(music);
    }

    @Test
    public void songsListShowsTheSongsAndATapPlaysTheTappedOne() throws Exception {
        PlayActivity play = Screens.play(1);
        // The player must hold rock/alpha.wav, and the play screen must show the title Alpha and
        // the artist text Ann-First.
        assertEquals(Screens.source(new File(music, "rock/alpha.wav")), Screens.playing());
        assertEquals("Alpha", ((TextView) play.findViewById(R.id.song_name)).getText().toString());
        assertEquals("Ann-First", ((TextView) play.findViewById(R.id.song_artist)).getText().toString());
    }

    @Test
    public void artistsGridOpensTheArtistsSongs() throws Exception {
        Screens.home().findViewById(R.id.artisttab).performClick();
        ArtistsListActivity artists = Screens.next(ArtistsListActivity.class);
        AdapterView<?> grid = artists.findViewById(R.id.artistlist);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Bob", Screens.row(grid, 0, R.id.artist));
        Screens.tap(grid, 0);
        // The controller is kept so the screen can be passed to Screens.comeBack before its song
        // list is read.
        ActivityController<ArtistsListSongActivity> screen = Screens.nextScreen(ArtistsListSongActivity.class);
        Screens.comeBack(screen);
        AdapterView<?> songs = screen.get().findViewById(R.id.artist_audiolist);
        assertEquals(2, songs.getAdapter().getCount());
        // Row 1 of Bob's two songs is Talk, and tapping it must play pop/talk.wav. This ties list
        // positions to the songs the player receives.
        assertEquals("Talk", Screens.row(songs, 1, R.id.item_song_name));
        Screens.tap(songs, 1);
        Screens.next(PlayActivity.class);
        assertEquals(Screens.source(new File(music, "pop/talk.wav")), Screens.playing());
    }

    @Test
    public void albumsTabOpensTheAlbumGridThenItsSongsAndATapPlaysOne() throws Exception {
        LocalSongActivity home = Screens.home();
        home.findViewById(R.id.albumtab).performClick();
        AlbumsListActivity albums = Screens.next(AlbumsListActivity.class);
        // Two albums give 共2个, the same count AlbumsListActivity puts in its title.
        assertEquals("共2个", ((TextView) albums.findViewById(R.id.albumnum)).getText().toString());
        AdapterView<?> grid = albums.findViewById(R.id.albumlist);
        assertEquals("First", Screens.row(grid, 1, R.id.album));
        Screens.tap(grid, 1);
        AlbumsListSongActivity album = Screens.next(AlbumsListSongActivity.class);
        // Tapping cell 1 passes that album's name, First, to AlbumsListSongActivity, which shows
        // it in album_listname.
        assertEquals("First", ((TextView) album.findViewById(R.id.album_listname)).getText().toString());
        AdapterView<?> songs = album.findViewById(R.id.album_audiolist);
        assertEquals(2, songs.getAdapter().getCount());
        assertEquals("Beta", Screens.row(songs, 1, R.id.item_song_name));
        Screens.tap(songs, 1);
        Screens.next(PlayActivity.class);
        // Row 1 of the First album is Beta, so the player must then hold rock/beta.wav.
        assertEquals(Screens.source(new File(music, "rock/beta.wav")), Screens.playing());
    }

    @Test
    public void foldersGridListsTheFoldersOfSongsAndOpensOne() throws Exception {
        Screens.home().findViewById(R.id.foldertab).performClick();
        FolderListActivity folders = Screens.next(FolderListActivity.class);
        AdapterView<?> grid = folders.findViewById(R.id.fold_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("pop", Screens.row(grid, 0, R.id.folder_name));
        Screens.tap(grid, 1);
        ActivityController<FolderListSongActivity> screen = Screens.nextScreen(FolderListSongActivity.class);
        Screens.comeBack(screen);
        FolderListSongActivity folder = screen.get();
        // The folder screen shows the tapped folder's full path under the music root, not just the
        // name rock.
        assertEquals(new File(music, "rock").getPath(), ((TextView) folder.findViewById(R.id.folder_listname)).getText().toString());
        AdapterView<?> songs = folder.findViewById(R.id.folder_audiolist);
        assertEquals(2, songs.getAdapter().getCount());
        assertEquals("Beta", Screens.row(songs, 1, R.id.item_song_name));
        // Row 1 of the rock folder is Beta, and its artist column must read Ann.
        assertEquals("Ann", Screens.row(songs, 1, R.id.item_artist_name));
    }
}
