/*
 * Runs the app's home screen inside Robolectric on a real music folder and reports what it shows.
 * It starts the host on that folder, starts a lyric server there and stores the server's address
 * in the app preferences, all before the home screen is built, so the screen starts with that
 * address already saved. It then prints each home tab's label and count and draws the whole window
 * into a PNG file. The window size comes from the landscape 960x540 dp qualifiers, and native
 * graphics mode makes the drawing hold real pixels.
 */
package cn.com.tortevan.ott.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.tortevan.ott.musicplayer.activity.LocalSongActivity;
import cn.com.tortevan.tcbfilelib.NetOpt;

import lyricservice.LyricServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app in the Robolectric host on the music folder given as -Dmusic=FOLDER,
 * prints the home screen's tabs with their counts and writes a screenshot of it.
 * Not a test (surefire runs it only when named): see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Start {
    @Test
    public void start() throws Exception {
        // With no -Dmusic, this is a "music" folder under the working directory, made absolute so
        // the printed path is a full one.
        File music = new File(System.getProperty("music", "music")).getAbsoluteFile();
        AndroidHost.start(music);
        LyricServer lyrics = new LyricServer(music);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("cn.com.tortevan.filelib.pref", Context.MODE_PRIVATE).edit()
                .putString(NetOpt.SP_STR_NET_SERVER, lyrics.getAddress()).commit();
        Activity home = Robolectric.buildActivity(LocalSongActivity.class).setup().get();
        AndroidHost.pump();
        // Moves the main looper's clock on by one second, so work posted with a delay of up to a
        // second runs before the counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Music folder: " + music);
        // Each view id name is the tab name plus a suffix, for example "songtab_label" and
        // "songtab_num".
        for (String tab : new String[]{"songtab", "artisttab", "albumtab", "foldertab", "playlisttab"}) {
            System.out.println(text(home, tab + "_label") + " " + text(home, tab + "_num"));
        }
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup has laid it out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File(System.getProperty("screenshot", "target/home.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        lyrics.stop();
    }

    /**
     * The id is looked up by name at run time. An unknown name gives id 0, findViewById then
     * returns null, and the call throws NullPointerException.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }
}
