/*
 * Checks two helpers on their own: the tick map that CheckboxlistAdapter keeps in a static field,
 * and LrcManager's reading of a lyric file and its conversion to plain text. The first test seeds
 * the shared map, ticks a row through a built view and then builds a second adapter; the second
 * writes a small lyric file and compares both outputs.
 */
package cn.com.tortevan.ott.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import cn.com.tortevan.ott.musicplayer.adapter.CheckboxlistAdapter;
import cn.com.tortevan.ott.musicplayer.manager.LrcManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Parts that the app does not call yet, where they hold a rule. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileRowsRecordTheTickedPositionsAndANewAdapterClearsThem() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("filename", "file" + i);
            row.put("icon", R.mipmap.mylist_icon);
            rows.add(row);
        }
        // state is static and outlives each adapter; position 5 lies beyond the two rows given.
        CheckboxlistAdapter.state.put(5, true);
        CheckboxlistAdapter adapter = new CheckboxlistAdapter(RuntimeEnvironment.getApplication(), rows);
        // A parent is passed so the row inflates with layout params.
        CheckBox tick = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.file_checkbox);
        assertFalse(tick.isChecked());
        tick.setChecked(true);
        assertTrue(CheckboxlistAdapter.state.containsKey(1));
        new CheckboxlistAdapter(RuntimeEnvironment.getApplication(), rows);
        // A new adapter drops the entry for a row it lists but leaves position 5 in place.
        assertFalse(CheckboxlistAdapter.state.containsKey(1));
        assertTrue(CheckboxlistAdapter.state.containsKey(5));
    }

    @Test
    public void lyricsFileIsReadAndConvertedWithoutItsTimeTags() throws Exception {
        File lrc = tmp.newFile("song.lrc");
        // The time tags come in both the [mm:ss.xx] and the [mm:ss] form, with a blank line
        // between them.
        Files.write(lrc.toPath(), "[ti:Star]\n[00:01.00]hello\n\n[00:02]all by the bay\n".getBytes(StandardCharsets.UTF_8));
        LrcManager manager = new LrcManager();
        assertEquals("[ti:Star]\n[00:01.00]hello\n\n[00:02]all by the bay\n", manager.read(lrc.getPath()));
        File plain = new File(tmp.getRoot(), "song.txt");
        // The target file does not exist yet; convertlrc creates it.
        manager.convertlrc(lrc.getPath(), plain.getPath());
        // Both kinds of time tag and the blank line are gone, and the title tag is rewritten.
        assertEquals("[歌名:Star]\nhello\nall by the bay\n", new String(Files.readAllBytes(plain.toPath()), StandardCharsets.UTF_8));
    }
}
