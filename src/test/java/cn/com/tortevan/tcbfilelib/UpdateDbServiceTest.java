/*
 * Checks UpdateDbService and the device list that DeviceMgmt reports. Each test has a usb1 folder
 * holding one tagged 2 s song and starts the host with no music folder. A helper sends the service
 * start intents with a path and a remove flag, then pumps until they are handled. Devices are
 * compared as "name=path" strings, and file rows are checked by exact path. The tests also cover
 * the first-run scan of mounted volumes and a boolean preference that round-trips through Tools.
 */
package cn.com.tortevan.tcbfilelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import cn.com.tortevan.ott.musicplayer.AndroidHost;
import cn.com.tortevan.ott.musicplayer.Songs;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateDbServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context app;
    private File usb;

    @Before
    public void setUp() throws Exception {
        usb = new File(tmp.getRoot(), "usb1");
        Songs.wav(new File(usb, "songs"), "alpha.wav", "Alpha", "Ann", "First", 2, 8000, 8);
        // With null, the host starts with no music folder, so usb1 is added only through the
        // service or a volume.
        AndroidHost.start(null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Devices in the order DeviceMgmt returns them, each written as "name=path". The name is the
     * folder's last part, for example "usb1".
     */
    private List<String> devices() {
        List<String> names = new ArrayList<>();
        for (TDevice device : DeviceMgmt.getmInstance(app).getDevices()) {
            names.add(device.getName() + "=" + device.getPath());
        }
        return names;
    }

    private boolean stored(File file) {
        return FileMgmt.getInstance(app).getFileList("_data = ?", new String[]{file.getPath()}, null) != null;
    }

    /**
     * A null path leaves the path extra out completely, so the service receives an intent with no
     * path at all. The pump lets the worker finish before the checks.
     */
    private void update(String path, boolean remove) throws Exception {
        Intent intent = new Intent(app, UpdateDbService.class).putExtra(UpdateDbService.PARAM_KEY_REMOVE, remove);
        app.startService(path == null ? intent : intent.putExtra(UpdateDbService.PARAM_KEY_PATH, path));
        AndroidHost.pump();
    }

    @Test
    public void aDeviceIsStoredWithItsFilesAndRemovedWithThem() throws Exception {
        File song = new File(usb, "songs/alpha.wav");
        update(usb.getPath(), false);
        assertEquals(List.of("usb1=" + usb.getPath()), devices());
        assertTrue(stored(song));

        update(usb.getPath(), true);
        assertEquals(List.of(), devices());
        assertFalse(stored(song));
    }

    /**
     * The worker looper is read from IntentService's private mServiceLooper field by reflection
     * and paused, so both start commands (start ids 1 and 2) are queued before either is handled.
     * The test fails if handling the first request uses the second request's path.
     */
    @Test
    public void twoRequestsQueuedBeforeTheWorkerRunsAreEachHandledWithTheirOwnPath() throws Exception {
        File other = tmp.newFolder("usb2");
        UpdateDbService service = Robolectric.buildService(UpdateDbService.class).create().get();
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        Looper worker = (Looper) looper.get(service);
        shadowOf(worker).pause();
        String[] paths = {usb.getPath(), other.getPath()};
        for (int id = 0; id < paths.length; id++) {
            service.onStartCommand(new Intent(app, UpdateDbService.class).putExtra(UpdateDbService.PARAM_KEY_REMOVE, false)
                    .putExtra(UpdateDbService.PARAM_KEY_PATH, paths[id]), 0, id + 1);
        }
        shadowOf(worker).idle();
        assertEquals(List.of("usb1=" + usb.getPath(), "usb2=" + other.getPath()), devices());
    }

    @Test
    public void withoutAPathTheDevicesWhoseFolderIsGoneAreRemoved() throws Exception {
        File other = tmp.newFolder("usb2");
        update(usb.getPath(), false);
        update(other.getPath(), false);
        // The usb1 folder is deleted from disk after it was stored. An update with no path must
        // then drop that device and its song's row, while keeping usb2.
        FileUtils.deleteDirectory(usb);
        update(null, false);
        assertEquals(List.of("usb2=" + other.getPath()), devices());
        assertFalse(stored(new File(usb, "songs/alpha.wav")));
    }

    @Test
    public void theFirstRunScansEachMountedVolumeOnce() throws Exception {
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // A mounted volume on usb1 is added to the shadow StorageManager before FileMgmt is first
        // created.
        shadowOf(storage).addStorageVolume(new StorageVolume("usb1", usb, usb, "USB", false, true, false, false, false,
                0L, UserHandle.getUserHandleForUid(0), null, "usb1", Environment.MEDIA_MOUNTED));
        FileMgmt.getInstance(app);
        AndroidHost.pump();
        assertEquals(List.of("usb1=" + usb.getPath()), devices());
        assertTrue(stored(new File(usb, "songs/alpha.wav")));

        // After a second start, a new getInstance must start no service, so the scan happens only
        // on the first run.
        AndroidHost.start(null);
        FileMgmt.getInstance(app);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void boolSettingsRoundTrip() {
        // Nothing is saved yet, so the default true is returned. After saving false, the stored
        // false is returned over that default.
        assertTrue(Tools.getBoolSP(app, "KEY", true));
        Tools.saveBoolSP(app, "KEY", false);
        assertFalse(Tools.getBoolSP(app, "KEY", true));
    }
}
