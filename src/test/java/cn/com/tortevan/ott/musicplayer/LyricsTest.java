/*
 * Drives the player's lyric display and subtitle lookups against a LyricServer that serves the
 * temporary music folder. setUp writes a three-line lyric for Alpha, starts the host, and points
 * the file library's server preference at the local server, so each test's searches reach it until
 * tearDown stops it. The playback tests read the lyric view through highlighted(), which paints
 * the view onto a recording Canvas and reports the single line drawn in a colour of its own. The
 * last test skips playback and feeds the view its lines directly.
 */
package cn.com.tortevan.ott.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import cn.com.tortevan.ott.musicplayer.activity.PlayActivity;
import cn.com.tortevan.ott.musicplayer.activity.SongListActivity;
import cn.com.tortevan.ott.musicplayer.view.VerticalScrollTextView;
import cn.com.tortevan.tcbfilelib.FileMgmt;
import cn.com.tortevan.tcbfilelib.NetOpt;
import cn.com.tortevan.tcbfilelib.SubDetail;
import cn.com.tortevan.tcbfilelib.SubShort;

import lyricservice.LyricServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File music;
    private LyricServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        music = Songs.library(tmp.getRoot());
        // The timed lines sit at 1 s, 3 s and 5 s, which the playback test relies on when it
        // advances the clock.
        write(new File(music, "rock/Alpha.lrc"), "[ti:Alpha]\n[00:01.00]first line\n[00:03.00]second line\n[00:05.00]third line\n");
        AndroidHost.start(music);
        app = RuntimeEnvironment.getApplication();
        server = new LyricServer(music);
        // commit() writes synchronously, so the address is stored before any screen reads it.
        app.getSharedPreferences("cn.com.tortevan.filelib.pref", Context.MODE_PRIVATE).edit()
                .putString(NetOpt.SP_STR_NET_SERVER, server.getAddress()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, for the app's background search to answer. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls every 20 ms for at most ten seconds, idling the main looper each round so results
        // posted from background work are delivered.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout this assertion fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** The lines that the view draws, and which of them it draws highlighted (the one in its own colour). */
    private static String highlighted(View view) {
        // A fixed 600 by 400 size gives the view room to draw several lines; without measure and
        // layout it would have no size to draw into.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);
        final Map<Integer, List<String>> byColour = new HashMap<>();
        // Each drawText call is grouped by its paint colour, so normal and highlighted lines fall
        // into separate lists.
        view.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                byColour.computeIfAbsent(paint.getColor(), k -> new ArrayList<>()).add(text);
            }
        });
        String current = null;
        for (List<String> lines : byColour.values()) {
            if (lines.size() == 1 && byColour.size() > 1) {
                current = lines.get(0);
            }
        }
        return current;
    }

    private static String text(View view) {
        return ((VerticalScrollTextView) view).getText().toString();
    }

    @Test
    public void lyricFromTheServiceShowsFollowsPlaybackAndIsCachedForTheNextPlay() throws Exception {
        Screens.home().findViewById(R.id.songtab).performClick();
        // Row 1 of the song list is Alpha, the one song given a lyric file.
        Screens.tap((AdapterView<?>) Screens.next(SongListActivity.class).findViewById(R.id.audiolist), 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        View lyrics = play.findViewById(R.id.play_lrc);
        String searching = app.getString(R.string.searching__lrc);
        // Runs one task at a time, at most 100, so it stops as soon as the searching text shows
        // and before the search answer is handled.
        for (int i = 0; i < 100 && !searching.equals(text(lyrics)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(searching, text(lyrics));

        File cached = new File(app.getCacheDir(), "LRC/Alpha.lrc");
        // The lyric fetched from the server is stored under the cache folder; its appearance marks
        // the search as done.
        waitFor(cached::exists);
        AndroidHost.pump();
        assertEquals("first line", highlighted(lyrics));
        // 3.5 s of looper time carries playback past the 3 s tag, so the highlight moves to the
        // second line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("second line", highlighted(lyrics));

        // With the server gone, going to the next song and back still shows Alpha's lyric, so it
        // now comes from the cache.
        server.stop();
        play.findViewById(R.id.next1).performClick();
        AndroidHost.pump();
        play.findViewById(R.id.prev1).performClick();
        AndroidHost.pump();
        assertEquals("first line", highlighted(lyrics));
    }

    @Test
    public void noLyricAnywhereOrNoServiceShowsTheNoLyricsText() throws Exception {
        // Song 0 is Gamma, which has no lyric file.
        PlayActivity play = Screens.play(0);
        View lyrics = play.findViewById(R.id.play_lrc);
        String none = app.getString(R.string.no__lrc);
        waitFor(() -> none.equals(text(lyrics)));
        // Only the status text is drawn, in one colour, so no line counts as highlighted.
        assertNull(highlighted(lyrics));

        server.stop();
        // The next song is Alpha; its lyric sits behind the stopped server, and the view shows the
        // same text.
        play.findViewById(R.id.next1).performClick();
        AndroidHost.pump();
        waitFor(() -> none.equals(text(lyrics)));
        assertNull(highlighted(lyrics));
    }

    @Test
    public void subtitlesAreFoundByTitleAndFetchedById() throws Exception {
        write(new File(music, "rock/Alpha.en.srt"), "1\n00:00:01,000 --> 00:00:02,000\nHello\n");
        write(new File(music, "rock/Alpha.zh.ass"), "[Script Info]\n");
        write(new File(music, "pop/Gamma.srt"), "1\n");
        FileMgmt files = FileMgmt.getInstance(app);
        // The search ignores case, since "alpha" matches the Alpha files; three exist, counting
        // the .lrc from setUp, yet two are expected.
        List<SubShort> found = files.getSubTitleShortFromNet("alpha");
        assertEquals(2, found.size());
        // The result order is not relied on, so the English file is picked by name.
        SubShort english = found.get(0).name.equals("Alpha.en.srt") ? found.get(0) : found.get(1);
        List<SubDetail> detail = files.getSubTitleDetailFromNet(english.id);
        assertEquals(1, detail.size());
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nHello\n", detail.get(0).content);
        // A title with no file and an empty query both give null rather than an empty list.
        assertNull(files.getSubTitleShortFromNet("Delta"));
        assertNull(files.getSubTitleShortFromNet(""));
    }

    @Test
    public void lyricsViewHighlightsTheCurrentLine() {
        VerticalScrollTextView view = new VerticalScrollTextView(app);
        // Five lines, one second apart, each named after its index.
        Vector<PlayActivity.timelrc> lines = new Vector<>();
        for (int i = 0; i < 5; i++) {
            PlayActivity.timelrc line = new PlayActivity.timelrc();
            line.setTimePoint(i * 1000);
            line.setLrcString("line " + i);
            lines.add(line);
        }
        view.setList(lines);
        view.updateUI(3);
        assertEquals("line 3", highlighted(view));
        // Moving back to an earlier line also moves the highlight back.
        view.updateUI(1);
        assertEquals("line 1", highlighted(view));
    }
}
