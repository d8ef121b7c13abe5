package cn.com.tortevan.ott.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import cn.com.tortevan.tcbfilelib.DeviceMgmt;
import cn.com.tortevan.tcbfilelib.FileMgmt;
import cn.com.tortevan.tcbfilelib.MediaScanner;
import cn.com.tortevan.tcbfilelib.NetOpt;

import com.android.providers.media.MediaProvider;

import dalvik.system.CloseGuard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Android host's part that Robolectric leaves out, for the start and the tests: the media
 * store stand-in registered and filled, the media players told each file's real duration (and each
 * video a plain frame, as the device's decoder is not rebuilt), the services that the app starts
 * built and started, and the paths handed to Android's media scanner scanned. It decides nothing
 * that the app shows.
 */
public final class AndroidHost {
    private static Media media;
    private static final List<Cursor> cursors = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private AndroidHost() {
    }

    /** The media store stand-in, noting each cursor it hands out. */
    public static class Media extends MediaProvider {
        /**
         * Every cursor handed out is kept, including those the host opens itself, so openCursors
         * can check them later.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(c);
            return c;
        }
    }

    /** How many of the media store's cursors the app has left open. */
    public static int openCursors() {
        // Closed cursors count 0. The host closes its own scan cursor, so what remains open was
        // left by the app.
        int open = 0;
        for (Cursor c : cursors) {
            open += c.isClosed() ? 0 : 1;
        }
        return open;
    }

    /**
     * A fresh app process: the library's singletons of an earlier run are forgotten, the media
     * store stand-in is registered and the folder (if any) scanned.
     */
    public static MediaProvider start(File musicFolder) throws ReflectiveOperationException {
        // Only fields whose type is the class itself are cleared, so each singleton is rebuilt
        // with this run's context and database.
        for (Class<?> singleton : new Class<?>[]{FileMgmt.class, DeviceMgmt.class, MediaScanner.class, NetOpt.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // off, as on a device's release build: the app leaves its cursors to the garbage collector
        CloseGuard.setEnabled(false);
        // frames are drawn at once: by default each frame moves the clock, and then the screens'
        // 100 ms progress refresh keeps the main looper busy for ever
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // Cleared so the previous test's services and cursors are neither reused nor counted.
        services.clear();
        cursors.clear();
        media = Robolectric.setupContentProvider(Media.class, "media");
        if (musicFolder != null) {
            scan(musicFolder);
        }
        return media;
    }

    /** The system scanner's part: stores the path and gives the players each stored file's duration. */
    public static void scan(File file) {
        // start must have run first, because media is set there.
        media.scan(file);
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[]{"_data", "media_type", "duration"},
                "media_type IN (2, 3)", null, null);
        while (c.moveToNext()) {
            DataSource source = DataSource.toDataSource(c.getString(0));
            if (c.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                // The duration comes from the store; the preparation delay is 0.
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, c.getString(2));
            } else {
                // Each video gets a 160x120 blank frame at time 0 and a duration of "0".
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
                ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
            }
        }
        // Closed here so this lookup never counts as left open by the app.
        c.close();
    }

    /**
     * Runs what the app has set going until nothing is left: the main looper's tasks, the services
     * started with startService (built once each, as Android does), their worker threads, and the
     * media scanner's queue.
     */
    public static void pump() throws ClassNotFoundException {
        // Passes repeat until one starts no service and scans no path, because each of these can
        // post more work.
        boolean busy = true;
        while (busy) {
            // The main looper runs first, so tasks posted there can start services in the same
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            List<String> paths = new ArrayList<>(ShadowMediaScannerConnection.getSavedPaths());
            // Reset before scanning so a path is scanned once, even if scanning saves more paths.
            ShadowMediaScannerConnection.reset();
            for (String path : paths) {
                scan(new File(path));
                busy = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        // One controller per class: a service is created once, and later intents only reach
        // onStartCommand.
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, 1);
    }
}
