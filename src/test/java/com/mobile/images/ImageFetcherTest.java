package com.mobile.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.galrodor.push.model.Message;
import com.mobile.onelocker.R;
import com.mobile.standin.ImageService;
import com.mobile.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

/**
 * ImageFetcher against the stand-in ImageService: fetching by url or package name, and loading
 * into views through the memory and disk caches. The fetcher and its caches are one per JVM, so
 * each test uses its own image paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
    private Application app;
    private ImageFetcher fetcher;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        fetcher = ImageFetcher.getInstance(app);
    }

    /** Puts a width x height PNG on the stand-in and returns its url. */
    private static String image(String name, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is blank; only its width and height matter, since the assertions look at
        // decoded sizes and at the size query the fetcher sends.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        // The service is keyed by path alone, so assertions on ImageService.requests and count()
        // use that path, with the query the fetcher adds.
        ImageService.images.put("/images/" + name, out.toByteArray());
        return "http://service.example/images/" + name;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds. Each pass fails the test once the deadline is
        // past, then runs queued main-looper work so results the fetcher posts to the main thread
        // reach the views before the condition is checked again.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Null when nothing is shown; otherwise the cast assumes the view was given a
        // BitmapDrawable.
        return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
    }

    private ImageView loaded(String url) throws Exception {
        // No attribute set, so the view is built with its defaults.
        RemoteImageView view = new RemoteImageView(app, null);
        fetcher.loadImage(new ImageRequest(url, ImageStyle.DEFAULT), view);
        waitFor(() -> view.getDrawable() != null);
        return view;
    }

    @Test
    public void fetchAsksForAndDecodesToTheStyleSize() throws Exception {
        // 1440x720 fetched with LARGE comes back as 360x180, a quarter each way, and the request
        // itself asks the service for width=360&height=180 instead of decoding the full image.
        String url = image("large.png", 1440, 720);
        Bitmap bitmap = fetcher.fetchBitmap(new ImageRequest(url, ImageStyle.LARGE));
        assertEquals(360, bitmap.getWidth());
        assertEquals(180, bitmap.getHeight());
        assertTrue(ImageService.requests.contains("/images/large.png?width=360&height=180"));
    }

    @Test
    public void fetchTriesAFailingUrlThreeTimes() throws Exception {
        String url = image("flaky.png", 64, 64);
        // The service fails the first two requests for this path, so the third attempt succeeds
        // and count() reaches 3.
        ImageService.failures.put("/images/flaky.png", 2);
        assertEquals(64, fetcher.fetchBitmap(new ImageRequest(url, ImageStyle.DEFAULT)).getWidth());
        assertEquals(3, ImageService.count("/images/flaky.png"));

        // With three failures every attempt fails, fetchBitmap returns null, and count() goes from
        // 3 to 6, so there is no fourth try.
        ImageService.failures.put("/images/flaky.png", 3);
        assertNull(fetcher.fetchBitmap(new ImageRequest(url, ImageStyle.DEFAULT)));
        assertEquals(6, ImageService.count("/images/flaky.png"));
    }

    @Test
    public void pushNotificationShowsTheFetchedIcon() throws Exception {
        String url = image("icon.png", 128, 128);
        Message.parse("{\"id\":7,\"type\":\"notification\",\"value\":{\"title\":\"Hi\",\"icon_url\":\"" + url + "\"}}")
                .show(app);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertNotNull(notification.getLargeIcon());
        assertTrue(ImageService.requests.contains("/images/icon.png?width=64&height=64"));
    }

    @Test
    public void packageNameLoadsThatAppsIcon() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // The package name is given in place of a url; the fetcher takes that app's icon from the
        // package manager.
        shadowOf(app.getPackageManager()).installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.other", new BitmapDrawable(app.getResources(), icon));
        // Compared after loading to prove the icon never went to the service.
        int requests = ImageService.requests.size();
        // assertSame: the very Bitmap handed to the package manager is shown, not a copy.
        assertSame(icon, shown(loaded("com.example.other")));
        assertEquals(requests, ImageService.requests.size());
    }

    @Test
    public void twoViewsLoadTwoImages() throws Exception {
        String square = image("square.png", 128, 128);
        String wide = image("wide.png", 360, 180);
        RemoteImageView plain = new RemoteImageView(app, null);
        // The rounded view gets a corner radius and layout sizes from attributes, as if inflated
        // from XML.
        RemoteRoundedImageView rounded = new RemoteRoundedImageView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.corner_radius, "12dp")
                        .addAttribute(android.R.attr.layout_width, "match_parent")
                        .addAttribute(android.R.attr.layout_height, "wrap_content").build());
        fetcher.loadImage(new ImageRequest(square, ImageStyle.DEFAULT), plain);
        fetcher.loadImage(new ImageRequest(wide, ImageStyle.LARGE), rounded);
        waitFor(() -> plain.getDrawable() != null && rounded.getDrawable() != null);
        // The 128x128 square at DEFAULT is shown 64 high; the 360x180 image at LARGE keeps its
        // 180.
        assertEquals(64, shown(plain).getHeight());
        assertEquals(180, shown(rounded).getHeight());
    }

    @Test
    public void secondLoadOfAUrlComesFromTheCaches() throws Exception {
        String url = image("cached.png", 64, 64);
        Bitmap first = shown(loaded(url));
        // memory cache: shown at once
        RemoteImageView again = new RemoteImageView(app, null);
        // No looper run here: a memory-cache hit is set on the view during loadImage itself, and
        // the same Bitmap instance as the first load is shown.
        fetcher.loadImage(new ImageRequest(url, ImageStyle.DEFAULT), again);
        assertSame(first, shown(again));
        // disk cache, once the memory cache is cleared
        ImageTask clearMemory = new ImageCommandTask(fetcher).execute(3);
        // The clearing command runs as a task; the next load must not start until it has finished.
        waitFor(() -> clearMemory.status == ImageTaskStatus.FINISHED);
        loaded(url);
        // Only the first load reached the service; the second and third came from the caches.
        assertEquals(1, ImageService.count("/images/cached.png"));
    }

    @Test
    public void reboundViewShowsOnlyTheLaterImage() throws Exception {
        String earlier = image("earlier.png", 128, 128);
        String later = image("later.png", 360, 180);
        List<Drawable> shown = new ArrayList<>();
        // Records every non-null drawable set on the view, so a stale result delivered late would
        // show up as a second entry.
        RemoteImageView view = new RemoteImageView(app, null) {
            @Override
            public void setImageDrawable(Drawable drawable) {
                super.setImageDrawable(drawable);
                if (drawable != null) {
                    shown.add(drawable);
                }
            }
        };
        fetcher.loadImage(new ImageRequest(earlier, ImageStyle.DEFAULT), view);
        // the earlier task is fetching (its result, if any, not yet delivered: the looper is not run)
        for (int i = 0; i < 500 && ImageService.count("/images/earlier.png") == 0; i++) {
            Thread.sleep(20);
        }
        fetcher.loadImage(new ImageRequest(later, ImageStyle.LARGE), view);
        waitFor(() -> !shown.isEmpty());
        // Exactly one drawable was set, and its height of 180 marks it as the later, LARGE image.
        assertEquals(1, shown.size());
        assertEquals(180, ((BitmapDrawable) shown.get(0)).getBitmap().getHeight());
    }

    @Test
    public void clearingTheCachesFetchesAgain() throws Exception {
        String url = image("cleared.png", 64, 64);
        loaded(url);
        // Command 0 clears both caches, so the second load below has to go to the service again.
        ImageTask clear = new ImageCommandTask(fetcher).execute(0);
        waitFor(() -> clear.status == ImageTaskStatus.FINISHED);
        loaded(url);
        assertEquals(2, ImageService.count("/images/cleared.png"));
    }
}
