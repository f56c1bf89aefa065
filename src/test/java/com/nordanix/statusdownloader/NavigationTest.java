/*
 * Drives MainActivity under Robolectric through its start-up permission request, drawer
 * navigation, back presses, resume handling and toolbar menu, checking titles, toasts, started
 * intents and the fragment container. Most tests begin with Device.start, which grants storage and
 * installs the package first. The permission tests use startWithoutStorage instead, which only
 * installs the package and checks the request the activity made. After each action the tests run
 * the main looper with Device.idle or settle, so that posted work such as fragment transactions
 * and drawer animation has happened before the assertions read the screen.
 */
package com.nordanix.statusdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** MainActivity: start permissions, the drawer, back, return and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The order matters: assertArrayEquals also compares order, so the activity is expected to
     * request write before read.
     */
    private static final String[] BOTH = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Skips Device.start's grantStorage and FileProvider reset, so setup leaves the activity
     * without storage and it must ask; request code 1002 is also the code the tests later pass
     * back to onRequestPermissionsResult.
     */
    private static MainActivity startWithoutStorage() {
        Device.installWhatsapp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, request.requestCode);
        assertArrayEquals(BOTH, request.requestedPermissions);
        return activity;
    }

    /** Lets the drawer's animation end: its steps are taken when the screen is drawn. */
    private static void settle(MainActivity activity) {
        // A 1x1 bitmap is enough, because only the draw pass is needed to step the animation, not
        // its pixels. Sixty frames of 16 ms move the looper clock by 960 ms, and every drawer
        // check after settle relies on the open or close fitting in that span.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Before storage is granted no fragment is added, so an empty frag_container means no section
     * is shown.
     */
    private static boolean sectionShown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container) != null;
    }

    @Test
    public void startAsksForStorageAndShowsStatusImagesOnceGranted() {
        MainActivity activity = startWithoutStorage();
        assertFalse(sectionShown(activity));
        Device.grantStorage();
        // A result of 0 is PackageManager.PERMISSION_GRANTED; both entries granted lead to the
        // status images section, whose title is Status Files.
        activity.onRequestPermissionsResult(1002, BOTH, new int[] {0, 0});
        Device.idle();
        assertEquals("Status Files", activity.getTitle().toString());
    }

    @Test
    public void startDeniedOrCancelledShowsNoSection() {
        MainActivity activity = startWithoutStorage();
        // A single -1 (denied) among the results is enough for the permission toast and for no
        // section.
        activity.onRequestPermissionsResult(1002, BOTH, new int[] {0, -1});
        Device.idle();
        assertEquals("Give permission to access the files", ShadowToast.getTextOfLatestToast());
        assertFalse(sectionShown(activity));

        ShadowToast.reset();
        // Empty arrays are what a cancelled request delivers: the activity must handle zero-length
        // results with neither a toast nor a section, and without failing.
        activity.onRequestPermissionsResult(1002, new String[0], new int[0]);
        Device.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(sectionShown(activity));
    }

    @Test
    public void statusImagesWithoutStorageAsksOrExplains() {
        MainActivity activity = startWithoutStorage();
        // Picking status images while storage is still missing makes the activity ask again, this
        // time with request code 204.
        Device.nav(activity, R.id.nav_status_images);
        assertEquals(204, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once the rationale flag is set for both permissions, the same item shows an explanatory
        // toast instead; only its opening words are checked.
        for (String permission : BOTH) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Device.nav(activity, R.id.nav_status_images);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Write External Storage permission allows us"));
    }

    @Test
    public void recreatedActivityShowsOneSection() {
        // recreate destroys and rebuilds the activity; exactly one child in frag_container means a
        // restored fragment must not stack with a newly added one, and the title returns to Status
        // Files rather than Saved Files.
        ActivityController<MainActivity> controller = Device.start();
        Device.nav(controller.get(), R.id.nav_saved_files);
        controller.recreate();
        Device.idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.frag_container)).getChildCount());
        assertEquals("Status Files", controller.get().getTitle().toString());
    }

    @Test
    public void drawerItemsShowTheirSectionsAndCloseTheDrawer() {
        MainActivity activity = Device.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        int[] items = {R.id.nav_status_images, R.id.nav_sent_videos, R.id.nav_sent_gif,
                R.id.nav_sent_images, R.id.nav_saved_files, R.id.nav_status_videos};
        String[] titles = {"Status Files", "Sent Videos", "Sent Gifs", "Sent Files", "Saved Files", "Status Videos"};
        // Clears earlier logs, so the final count covers only the ad lines logged by this loop.
        ShadowLog.clear();
        // For each item: open the drawer, let it finish, choose the item, let the close finish,
        // then check the title and that the drawer is closed.
        for (int i = 0; i < items.length; i++) {
            drawer.openDrawer(Gravity.START);
            settle(activity);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            Device.nav(activity, items[i]);
            settle(activity);
            assertEquals(titles[i], activity.getTitle().toString());
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
        // No ad ever loads: a due ad is a log line. Status images and sent gifs are due by the
        // counter (2 and 4), sent images and saved files always, sent and status videos not.
        assertEquals(4, ShadowLog.getLogsForTag("TAG").size());
    }

    @Test
    public void rateAndShareStartTheirIntents() {
        MainActivity activity = Device.start().get();
        Device.nav(activity, R.id.nav_rate_review);
        // Rate is expected to open a market URI for the app's own package, and share a plain-text
        // message ending with the same details path.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=com.nordanix.statusdownloader"), rate.getData());

        Device.nav(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.nordanix.statusdownloader"));

        // A phone with no app store.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), startActivity throws ActivityNotFoundException for an intent
        // nothing resolves, and the activity is expected to answer with a toast.
        Device.nav(activity, R.id.nav_rate_review);
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeOrToStatusImages() {
        MainActivity activity = Device.start().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first back only closes the open drawer and starts nothing.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the drawer closed and status images showing, back starts a home-category intent
        // instead of finishing.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // From any other section, back returns to status images instead of going home.
        Device.nav(activity, R.id.nav_saved_files);
        activity.onBackPressed();
        Device.idle();
        assertEquals("Status Files", activity.getTitle().toString());
    }

    @Test
    public void returningWithCallBackFallsBackToStatusImagesAfterRate() {
        ActivityController<MainActivity> controller = Device.start();
        Device.nav(controller.get(), R.id.nav_saved_files);
        // Rate starts an outside activity; a plain pause and resume without callbackState keeps
        // Saved Files on screen.
        Device.nav(controller.get(), R.id.nav_rate_review);
        controller.pause();
        controller.resume();
        Device.idle();
        assertEquals("Saved Files", controller.get().getTitle().toString());

        controller.pause();
        // This is the value ImageOpeningActivity and VideoPlayActivity set in onPause; on resume
        // it makes the activity fall back to Status Files rather than keep the section it left.
        MainActivity.callbackState = "call_back";
        controller.resume();
        Device.idle();
        assertEquals("Status Files", controller.get().getTitle().toString());
    }

    @Test
    public void settingsIsConsumedWithNoAction() {
        MainActivity activity = Device.start().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Settings", toolbar.getMenu().findItem(R.id.action_settings).getTitle().toString());
        // performIdentifierAction returning true means the Settings item is handled; the null
        // check then shows that it starts nothing.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
