/*
 * Runs the client update flow against UpdateService: checking for an update, choosing a patch or
 * the full APK, downloading in ClientUpdateService, checking the file and starting the install
 * activity. setUp resets two singletons and makes the server hold a new APK with a patch based on
 * the installed one. run() plays the system's part, handing the service a parcelled copy of its
 * intent, waiting until it stops itself and returning the activity it started. assertInstalled
 * checks the install intent and that the saved file matches the new APK byte for byte.
 */
package com.mobile.clientupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;

import com.mobile.clientupdate.c.UpdateDownloader;
import com.mobile.clientupdate.e.UpdateManager;
import com.mobile.clientupdate.model.UpdateInfo;
import com.mobile.clientupdate.service.ClientUpdateService;
import com.mobile.standin.StandInServer;
import com.mobile.standin.UpdateService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClientUpdateDownloadTest {
    private Application app;
    /**
     * Bytes of the APK installed in the test app; the base of the server's patch.
     */
    private byte[] installed;
    /**
     * The package the server serves and every install must reproduce exactly.
     */
    private byte[] newApk;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The singletons keep the context of an earlier test; each test starts from none.
        for (Class<?> type : new Class<?>[] {UpdatePrefs.class, UpdateDownloader.class}) {
            // Each class must declare a static field named instance, or this throws and every test
            // fails here.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The installed APK, from which the client's old_hash and a patch start.
        installed = Files.readAllBytes(new File(app.getPackageCodePath()).toPath());
        // Arrays.copyOf pads with zeros, so the new APK is the installed one plus 100 zero bytes.
        newApk = Arrays.copyOf(installed, installed.length + 100);
        // Flipping the low bit of the middle byte makes it differ in content as well as length.
        newApk[newApk.length / 2] ^= 1;
        // Version code 2, read back from the announcement in the wifi test; the last argument is
        // the APK the patch starts from.
        UpdateService.hold(newApk, 2, "2.0", "Faster unlock", installed);
        // chunked is static, so each test starts with a length-delimited download.
        UpdateService.chunked = false;
    }

    @Test
    public void dialogShowsVersionsAndItsOkDownloadsThePatchAndInstalls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager.getInstance().requireUpdate(activity, null);
        // The dialog appears after a background check, so the test waits for it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("1.0") && message.contains("2.0") && message.contains("Faster unlock"));

        // In this dialog the negative button is the one that starts the download.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = startedService();
        // The patch is chosen because its base is the APK installed here.
        assertTrue(start.getStringExtra("url").endsWith(".patch"));
        assertInstalled(run(start));
    }

    @Test
    public void fullDownloadWhenThePatchIsFromAnotherApk() throws Exception {
        // The patch now starts from other bytes, so the check offers the full APK.
        UpdateService.hold(newApk, 2, "2.0", "Faster unlock", new byte[] {1, 2, 3});
        UpdateInfo info = UpdateClient.getInstance().checkUpdate(app);
        assertTrue(info.getDownloadUrl().endsWith(".apk"));
        assertInstalled(run(download(info)));

        // A package already downloaded and whole is installed without asking the server.
        UpdateService.apk = null;
        // With the server's APK gone, only the file already saved can give the install.
        assertInstalled(run(download(info)));
    }

    @Test
    public void chunkedDownloadWithoutContentLengthInstalls() throws Exception {
        // The server sends the body chunked, with no Content-Length header.
        UpdateService.chunked = true;
        assertInstalled(run(download(UpdateClient.getInstance().checkUpdate(app))));
    }

    @Test
    public void wrongHashOrFailedPatchInstallsNothing() throws Exception {
        // Bytes that are not a patch; the check still offers the patch URL.
        UpdateService.patch = "not a bsdiff patch".getBytes();
        UpdateInfo badPatch = UpdateClient.getInstance().checkUpdate(app);
        assertTrue(badPatch.getDownloadUrl().endsWith(".patch"));
        assertNull(run(download(badPatch)));

        // Hashes written in by hand rather than taken from a check; the test expects nothing
        // installed for them.
        UpdateInfo wrongHash = UpdateInfo.fromJson(new JSONObject()
                .put("download_url", "http://service.example/update/2.apk")
                .put("package_hash", "00000000000000000000000000000000")
                .put("file_hash", "00000000000000000000000000000000"));
        assertNull(run(download(wrongHash)));
    }

    @Test
    public void wifiBroadcastStartsASilentDownloadThatIsAnnounced() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Counted first, so the last assertion can tell whether the second broadcast made a check
        // of its own.
        int checks = UpdateService.checks.size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent start = startedService();
        // A download started by the broadcast is silent.
        assertFalse(start.getBooleanExtra("visibility", true));
        // No install activity starts; the downloaded update is broadcast instead.
        assertNull(run(start));
        Intent announced = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.dolphin.eshore.action.CLIENT_UPDATE_DOWNLOADED".equals(i.getAction()))
                .findFirst().get();
        assertEquals(2, ((UpdateInfo) announced.getParcelableExtra("update_info")).getVersionCode());
        assertArrayEquals(newApk, Files.readAllBytes(new File(app.getFilesDir(), "com.mobile.onelocker_.apk").toPath()));
        // The notice is given once a day.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        // A second run the same day adds no broadcast at all.
        assertNull(run(start));
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        // The next check is due only after 12 hours.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // About half a second of idling, long enough for a due check to reach the server.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only the first broadcast's check reached the server.
        assertEquals(checks + 1, UpdateService.checks.size());
    }

    private static Intent download(UpdateInfo info) {
        // The intent a download start carries: the URL to fetch and the info it is checked
        // against.
        return new Intent(RuntimeEnvironment.getApplication(), ClientUpdateService.class)
                .putExtra("url", info.getDownloadUrl()).putExtra("update_info", info);
    }

    /** Runs the update service as the system would for this start; returns the activity it started. */
    private Intent run(Intent start) throws Exception {
        // The system hands the service a parcelled copy of the intent.
        Parcel parcel = Parcel.obtain();
        start.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Without the test's class loader the UpdateInfo extra could not be unparcelled.
        copy.setExtrasClassLoader(getClass().getClassLoader());
        ClientUpdateService service = Robolectric.buildService(ClientUpdateService.class, copy).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
        // Null when the service started no activity, which is how the failing cases show that
        // nothing was installed.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent startedService() throws Exception {
        // The lambda cannot assign a local variable, so the match is kept in a one-slot array.
        Intent[] found = new Intent[1];
        await(() -> {
            // Intents of other services are taken off the queue and dropped while looking for
            // ClientUpdateService.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                found[0] = ClientUpdateService.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void assertInstalled(Intent install) throws Exception {
        File apk = new File(app.getFilesDir(), "com.mobile.onelocker_.apk");
        // The install is an ACTION_VIEW of the saved file with the package-archive type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(newApk, Files.readAllBytes(apk.toPath()));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of idle plus 50 ms, about 30 s, before the final assert fails the
        // test.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
