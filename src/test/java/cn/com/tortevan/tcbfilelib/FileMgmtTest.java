/*
 * Checks FileMgmt against a temporary library: the four tagged WAVs from Songs, plus a lyric, a
 * subtitle, a video, a package and a PNG, all written before the host starts on the music folder.
 * Lookups go through getFileList with positional arguments. The tests use the fifth as a parent
 * id, the sixth as a sort column, the seventh as descending order, the eighth as extensions to
 * keep, the ninth as a shortest duration in milliseconds, and the tenth as extensions to leave
 * out. Each test builds its library in a fresh temporary folder. The tests then check copy, move,
 * delete, durations, thumbnails, scaling and local lyric matching against both the disk and the
 * stored rows.
 */
package cn.com.tortevan.tcbfilelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import cn.com.tortevan.ott.musicplayer.AndroidHost;
import cn.com.tortevan.ott.musicplayer.Songs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FileMgmtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File music;
    private File rock;
    private File pop;
    /**
     * The FileMgmt instance for the application, taken after the host has started on this test's
     * folder.
     */
    private FileMgmt files;

    /**
     * The extra files are written before AndroidHost.start, so they already exist when the host
     * starts on the music folder. The pump after getInstance lets work that was queued during
     * setup finish before any test runs.
     */
    @Before
    public void setUp() throws Exception {
        music = Songs.library(tmp.getRoot());
        rock = new File(music, "rock");
        pop = new File(music, "pop");
        Files.write(new File(rock, "Alpha.lrc").toPath(), "[00:01.00]first\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(rock, "Alpha.en.srt").toPath(), "1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pop, "clip.mp4").toPath(), new byte[2048]);
        Files.write(new File(pop, "app.apk").toPath(), new byte[1024]);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pop, "cover.png"));
        AndroidHost.start(music);
        files = FileMgmt.getInstance(RuntimeEnvironment.getApplication());
        AndroidHost.pump();
    }

    /**
     * A null list gives an empty list, so a lookup that finds nothing compares equal to List.of().
     */
    private static List<String> names(List<TFile> list) {
        List<String> names = new ArrayList<>();
        if (list != null) {
            for (TFile file : list) {
                names.add(file.displayName);
            }
        }
        return names;
    }

    /**
     * Audio lookup by title (matched as a substring, as "et" shows), by path (exact, or everything
     * under it), by order, and by shortest duration in milliseconds. Every other argument is left
     * unset.
     */
    private List<TFile> audio(String title, String path, boolean exact, boolean desc, int shortest) {
        return files.getFileList(FileMgmt.FILE_TYPE_AUDIO, title, path, exact, null, null, desc, null, shortest, null);
    }

    /**
     * An exact path lookup of any file type. A null result counts as no stored row.
     */
    private boolean stored(File file) {
        return files.getFileList(FileMgmt.FILE_TYPE_ALL, null, file.getAbsolutePath(), true, null, null, false, null, 0, null) != null;
    }

    @Test
    public void audioIsFoundByTitlePathAndShortestDurationInEitherOrder() {
        assertEquals(List.of("alpha.wav", "beta.wav", "gamma.wav", "talk.wav"), names(audio(null, music.getPath(), false, false, 0)));
        assertEquals(List.of("talk.wav", "gamma.wav", "beta.wav", "alpha.wav"), names(audio(null, music.getPath(), false, true, 0)));
        // "et" occurs only in "Beta", so Alpha, Gamma and Talk are left out.
        assertEquals(List.of("beta.wav"), names(audio("et", null, false, false, 0)));
        // With a limit of 60000 ms, only talk.wav remains: it lasts 61 s, while the other three
        // last 10 s (10000 ms) each.
        assertEquals(List.of("talk.wav"), names(audio(null, null, false, false, 60000)));
        TFile beta = audio(null, new File(rock, "beta.wav").getPath(), true, false, 0).get(0);
        assertEquals("Beta", beta.title);
        assertEquals("Ann", beta.artist);
        assertEquals("First", beta.album);
        assertEquals(10000, beta.duration);
        assertEquals(FileMgmt.FILE_TYPE_AUDIO, beta.fileType);
        assertEquals("rock", beta.bucketName);
        assertEquals(rock.getPath(), beta.bucketPath);
        // The song's parentId must equal the id of the rock folder's own row.
        assertEquals(files.getFileList(FileMgmt.FILE_TYPE_ALL, null, rock.getPath(), true, null, null, false, null, 0, null).get(0).id, beta.parentId);
    }

    @Test
    public void videoImageAndPackageFilesAreFoundByType() throws Exception {
        TFile clip = files.getFileList(FileMgmt.FILE_TYPE_VIDEO, null, null, false, null, null, false, null, 0, null).get(0);
        assertEquals("clip.mp4", clip.displayName);
        assertEquals(FileMgmt.FILE_TYPE_VIDEO, clip.fileType);
        // The thumbnail path must name a file that exists on disk, not just hold a value.
        assertTrue(new File(clip.thumbnailPath).isFile());
        TFile cover = files.getFileList(FileMgmt.FILE_TYPE_IMAGE, null, null, false, null, null, false, null, 0, null).get(0);
        assertEquals("cover.png", cover.displayName);
        assertEquals(40, cover.width);
        assertEquals(30, cover.height);
        TFile app = files.getFileList(FileMgmt.FILE_TYPE_PACKAGE, null, null, false, null, null, false, null, 0, null).get(0);
        assertEquals("app.apk", app.displayName);
        assertEquals(FileMgmt.FILE_TYPE_PACKAGE, app.fileType);
        // The three-argument overload takes a raw selection with its arguments, and the LIKE
        // pattern "%.apk" matches by ending.
        assertEquals(List.of("app.apk"), names(files.getFileList("_data like ?", new String[]{"%.apk"}, null)));
    }

    @Test
    public void aFoldersFilesArePickedAndFilteredByExtension() {
        TFile folder = files.getFileList(FileMgmt.FILE_TYPE_ALL, null, rock.getPath(), true, null, null, false, null, 0, null).get(0);
        assertTrue(folder.isDirectory);
        // The four files in rock are alpha.wav, beta.wav, Alpha.lrc and Alpha.en.srt.
        assertEquals(4, folder.dirFileCount);
        String id = folder.id;
        assertEquals(List.of("Alpha.en.srt", "Alpha.lrc", "alpha.wav", "beta.wav"), names(files.getFileList(FileMgmt.FILE_TYPE_ALL, null, null, false, id,
                MediaStore.Files.FileColumns.DISPLAY_NAME, false, null, 0, null)));
        assertEquals(List.of("Alpha.lrc"), names(files.getFileList(FileMgmt.FILE_TYPE_ALL, null, null, false, id, null, false,
                new String[]{".lrc"}, 0, null)));
        // Leaving out ".wav" drops both songs and keeps the two text files in name order.
        assertEquals(List.of("Alpha.en.srt", "Alpha.lrc"), names(files.getFileList(FileMgmt.FILE_TYPE_ALL, null, null, false, id,
                MediaStore.Files.FileColumns.DISPLAY_NAME, false, null, 0, new String[]{".wav"})));
    }

    @Test
    public void foldersOfSongsLongerThanAMinuteAreListedWithTheirCounts() {
        // Only pop is listed, with a count of 1. Its songs last 10 s and 61 s, and rock's songs
        // all last 10 s, so only the 61 s song counts.
        List<TFile> folders = files.getDirByFileType(FileMgmt.FILE_TYPE_AUDIO);
        assertEquals(1, folders.size());
        assertEquals(pop.getPath(), folders.get(0).data);
        assertEquals(1, folders.get(0).dirFileCount);
    }

    @Test
    public void removingAPathFromTheMediaDbRemovesItAndAllUnderItButNotASiblingThatExtendsItsName() throws Exception {
        // "rockabilly" starts with "rock", so a plain string prefix match on the removed path
        // would also catch this song. It is scanned by itself because it is created after setup.
        File sibling = Songs.wav(new File(music, "rockabilly"), "delta.wav", "Delta", "Dan", "Third", 2, 8000, 8);
        AndroidHost.scan(sibling);
        // The five rows are the rock folder plus its four files. The song under rockabilly is not
        // among them.
        assertEquals(5, files.removeFileFromMediaDb(rock.getPath()));
        assertFalse(stored(rock));
        assertFalse(stored(new File(rock, "alpha.wav")));
        assertFalse(stored(new File(rock, "beta.wav")));
        assertTrue(stored(new File(pop, "gamma.wav")));
        assertTrue(stored(sibling));
    }

    @Test
    public void copyOfAFileAndOfAFolderLandsAndIsStored() throws Exception {
        File backup = tmp.newFolder("backup");
        files.copy(new File(pop, "gamma.wav").getPath(), backup.getPath());
        // Copying the rock folder puts its files straight into backup, as the checks below on
        // backup/alpha.wav show.
        files.copy(rock.getPath(), backup.getPath());
        // The pump lets queued database updates land before the rows are checked.
        AndroidHost.pump();
        for (String name : new String[]{"gamma.wav", "alpha.wav", "beta.wav", "Alpha.lrc"}) {
            assertTrue(name, new File(backup, name).isFile());
            assertTrue(name, stored(new File(backup, name)));
        }
        // A copy leaves the source file in place.
        assertTrue(new File(rock, "alpha.wav").isFile());
    }

    @Test
    public void aFileIsCopiedOrMovedToANewNameOrOverAFileAndAFailedCopySaysSo() throws Exception {
        File copy = new File(tmp.getRoot(), "copy.wav");
        assertTrue(files.copy(new File(pop, "gamma.wav").getPath(), copy.getPath()));
        File moved = new File(tmp.getRoot(), "moved.wav");
        assertTrue(files.move(new File(rock, "alpha.wav").getPath(), moved.getPath()));
        byte[] beta = Files.readAllBytes(new File(rock, "beta.wav").toPath());
        assertTrue(files.move(new File(rock, "beta.wav").getPath(), copy.getPath()));
        AndroidHost.pump();
        assertTrue(stored(moved));
        assertFalse(new File(rock, "alpha.wav").exists());
        assertFalse(stored(new File(rock, "alpha.wav")));
        assertArrayEquals(beta, Files.readAllBytes(copy.toPath()));
        assertFalse(new File(rock, "beta.wav").exists());
        // copy.wav is a regular file, so a target under it cannot be created, and copy must return
        // false.
        assertFalse(files.copy(new File(pop, "gamma.wav").getPath(), new File(copy, "under.wav").getPath()));
    }

    @Test
    public void moveOfAFileAndOfAFolderLandsAndTheOldRowsGo() throws Exception {
        File backup = tmp.newFolder("backup");
        files.move(new File(rock, "alpha.wav").getPath(), backup.getPath());
        // Moving the pop folder keeps its name, so its files land under backup/pop, unlike the
        // folder copy above.
        files.move(pop.getPath(), backup.getPath());
        AndroidHost.pump();
        assertFalse(new File(rock, "alpha.wav").exists());
        assertFalse(pop.exists());
        assertFalse(stored(new File(rock, "alpha.wav")));
        assertFalse(stored(new File(pop, "talk.wav")));
        assertTrue(stored(new File(backup, "alpha.wav")));
        assertTrue(new File(backup, "pop/talk.wav").isFile());
        assertTrue(stored(new File(backup, "pop/talk.wav")));
    }

    /**
     * There is no pump between the deletes and the checks, so the rows must already be gone when
     * delete returns.
     */
    @Test
    public void deleteOfAFileAndOfAFolderRemovesThemAndTheirRows() {
        files.delete(new File(pop, "talk.wav").getPath());
        files.delete(rock.getPath());
        assertFalse(new File(pop, "talk.wav").exists());
        assertFalse(stored(new File(pop, "talk.wav")));
        assertFalse(rock.exists());
        assertFalse(stored(new File(rock, "beta.wav")));
        assertTrue(stored(new File(pop, "gamma.wav")));
    }

    @Test
    public void durationIsReadFromTheFileAndZeroForAFileThatIsNoMedia() {
        // The duration is in milliseconds: a 10 s file gives 10000, and a lyric file that is not
        // media gives 0.
        assertEquals(10000, files.getMeidaDuring(new File(rock, "alpha.wav").getPath()));
        assertEquals(0, files.getMeidaDuring(new File(rock, "Alpha.lrc").getPath()));
    }

    @Test
    public void videoThumbnailIsAJpegCachedUnderTheMd5OfThePathAndReused() throws Exception {
        String video = new File(pop, "clip.mp4").getPath();
        File thumb = new File(files.getVideoThumbnail(video));
        // %032x keeps leading zeros, so the expected name is always 32 lowercase hex digits of the
        // path's UTF-8 MD5.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(video.getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, thumb.getName());
        byte[] jpeg = Files.readAllBytes(thumb.toPath());
        // FF D8 is the start-of-image marker that begins every JPEG file.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        // The modification time is set to a known value. If the second call rewrote the file the
        // time would change, so an unchanged time shows the cached file was reused.
        thumb.setLastModified(1000000000L);
        assertEquals(thumb.getPath(), files.getVideoThumbnail(video));
        assertEquals(1000000000L, thumb.lastModified());

        String broken = new File(pop, "broken.mp4").getPath();
        // Sixteen zero bytes are not a playable video. Both calls must return null, so a failed
        // attempt leaves no thumbnail behind for the second call to return.
        Files.write(new File(broken).toPath(), new byte[16]);
        assertNull(files.getVideoThumbnail(broken));
        assertNull(files.getVideoThumbnail(broken));
    }

    @Test
    public void scaleBitmapGivesTheAskedSize() {
        // 200x100 scaled to exactly 50x25.
        Bitmap scaled = files.scaleBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50, 25);
        assertEquals(50, scaled.getWidth());
        assertEquals(25, scaled.getHeight());
    }

    @Test
    public void localLyricsAndSubtitlesOfAFolderMatchTheTitle() {
        assertEquals(List.of("Alpha.lrc"), names(files.getLrcFromLocal("Alpha", rock.getPath())));
        assertEquals(List.of("Alpha.en.srt"), names(files.getSubTitleFromLocal("Alpha", rock.getPath())));
        // Beta has no lyric file in rock, and a file path given where a folder is expected gives
        // null as well.
        assertNull(files.getLrcFromLocal("Beta", rock.getPath()));
        assertNull(files.getLrcFromLocal("Alpha", new File(rock, "alpha.wav").getPath()));
    }
}
