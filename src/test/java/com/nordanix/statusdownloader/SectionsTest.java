/*
 * Checks which paths each drawer section lists in its grid, in what order, and which messages it
 * gives when the package is missing or when a folder is missing or empty. Device.file creates each
 * file under Robolectric's external storage with an age in minutes. section then starts
 * MainActivity, switches to a section and returns the grid adapter's path list. Every expected
 * list is ordered newest first. Each test creates its files before starting the activity, so a
 * section sees them when it is entered.
 */
package com.nordanix.statusdownloader;

import static org.junit.Assert.assertEquals;

import static java.util.Arrays.asList;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** What each section lists, and what it shows for a missing or an empty folder. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * The trailing slashes let a file name be appended directly, whereas Device.STATUSES and
     * Device.SAVED need a "/" added.
     */
    private static final String SENT_IMAGES = "WhatsApp/Media/WhatsApp Images/Sent/";
    private static final String SENT_VIDEOS = "WhatsApp/Media/WhatsApp Video/Sent/";
    private static final String SENT_GIFS = "WhatsApp/Media/WhatsApp Animated Gifs/Sent/";

    /**
     * Maps files to the getPath strings the grid adapter holds; the argument order becomes the
     * expected grid order.
     */
    private static List<String> paths(File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        return asList(paths);
    }

    /**
     * Starts with storage granted and the package installed, switches to the section, checks its
     * title and returns its paths, or an empty list when the grid has no adapter.
     */
    private static List<String> section(int navId, String title) {
        MainActivity activity = Device.start().get();
        Device.nav(activity, navId);
        assertEquals(title, activity.getTitle().toString());
        return Device.grid(activity);
    }

    @Test
    public void statusImagesKeepsOnlyImagesAndVideos() {
        File image = Device.file(Device.STATUSES + "/a.jpg", 1);
        // notes.txt is 2 minutes old, between the two kept files, so leaving it out shows up at
        // any sort order.
        Device.file(Device.STATUSES + "/notes.txt", 2);
        File video = Device.file(Device.STATUSES + "/b.mp4", 3);
        assertEquals(paths(image, video), section(R.id.nav_status_images, "Status Files"));
    }

    @Test
    public void statusImagesWithoutWhatsappHidesTheGrid() {
        // Storage is granted but installWhatsapp is not called, so the start section shows
        // text_stat's message and hides the grid even though a status file exists.
        Device.file(Device.STATUSES + "/a.jpg", 1);
        Device.grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        TextView text = activity.findViewById(R.id.text_stat);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Whatsapp is not installed in your device", text.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.listImages).getVisibility());
    }

    @Test
    public void statusVideosKeepsOnlyVideos() {
        Device.file(Device.STATUSES + "/a.jpg", 1);
        // The image is the newest file yet is left out; the two videos come 2 minutes before 3.
        File newer = Device.file(Device.STATUSES + "/b.mp4", 2);
        File older = Device.file(Device.STATUSES + "/c.mp4", 3);
        assertEquals(paths(newer, older), section(R.id.nav_status_videos, "Status Videos"));
    }

    @Test
    public void sentImagesJoinsTheThreeSentFolders() {
        // The text file in the images folder is dropped; the other three come from three folders
        // and are merged by age across them: video 1 minute, gif 3, image 5.
        File image = Device.file(SENT_IMAGES + "a.jpg", 5);
        Device.file(SENT_IMAGES + "notes.txt", 4);
        File video = Device.file(SENT_VIDEOS + "b.mp4", 1);
        File gif = Device.file(SENT_GIFS + "c.gif", 3);
        assertEquals(paths(video, gif, image), section(R.id.nav_sent_images, "Sent Files"));
    }

    @Test
    public void sentVideosKeepsTheVideosOfItsFolder() {
        File newer = Device.file(SENT_VIDEOS + "a.mp4", 1);
        Device.file(SENT_VIDEOS + "b.jpg", 2);
        File older = Device.file(SENT_VIDEOS + "c.mp4", 3);
        // A video of the same age in the gif folder must not appear, so this section reads only
        // its own folder.
        Device.file(SENT_GIFS + "d.mp4", 1);
        assertEquals(paths(newer, older), section(R.id.nav_sent_videos, "Sent Videos"));
    }

    @Test
    public void sentGifsKeepsTheVideosOfItsFolder() {
        File newer = Device.file(SENT_GIFS + "a.mp4", 1);
        // Here the .gif file is left out while the .mp4 files are kept, newest first.
        Device.file(SENT_GIFS + "b.gif", 2);
        File older = Device.file(SENT_GIFS + "c.mp4", 3);
        Device.file(SENT_VIDEOS + "d.mp4", 1);
        assertEquals(paths(newer, older), section(R.id.nav_sent_gif, "Sent Gifs"));
    }

    @Test
    public void savedFilesKeepsEveryFile() {
        // A .txt file is kept too, so this section applies no extension filter.
        File newer = Device.file(Device.SAVED + "/a.txt", 1);
        File older = Device.file(Device.SAVED + "/b.jpg", 2);
        assertEquals(paths(newer, older), section(R.id.nav_saved_files, "Saved Files"));
    }

    private static String toastOf(MainActivity activity, int navId) {
        // The reset makes the count cover only this navigation, which must raise exactly one
        // toast.
        ShadowToast.reset();
        Device.nav(activity, navId);
        assertEquals(1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void missingAndEmptyFoldersToast() {
        // No folder exists yet, so the start section has already toasted on launch.
        MainActivity activity = Device.start().get();
        assertEquals("No Images found", ShadowToast.getTextOfLatestToast());
        assertEquals("No Videos found", toastOf(activity, R.id.nav_status_videos));
        assertEquals("No Videos found", toastOf(activity, R.id.nav_sent_videos));
        assertEquals("No Videos found", toastOf(activity, R.id.nav_sent_gif));
        assertEquals("No Images found", toastOf(activity, R.id.nav_saved_files));

        // With only the sent images folder made, and empty, this section is expected to raise two
        // toasts, the last using the missing-folder wording.
        new File(Environment.getExternalStorageDirectory(), SENT_IMAGES).mkdirs();
        ShadowToast.reset();
        Device.nav(activity, R.id.nav_sent_images);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("No Images found", ShadowToast.getTextOfLatestToast());

        // Once every folder exists but is empty, the wording changes ("images" in lower case,
        // "Found" capitalised), which tells an empty folder apart from a missing one.
        for (String folder : asList(Device.STATUSES, SENT_VIDEOS, SENT_GIFS, Device.SAVED)) {
            new File(Environment.getExternalStorageDirectory(), folder).mkdirs();
        }
        assertEquals("No images Found", toastOf(activity, R.id.nav_status_images));
        assertEquals("No Videos Found", toastOf(activity, R.id.nav_status_videos));
        assertEquals("No Videos Found", toastOf(activity, R.id.nav_sent_videos));
        assertEquals("No Videos Found", toastOf(activity, R.id.nav_sent_gif));
        assertEquals("No images Found", toastOf(activity, R.id.nav_saved_files));
    }
}
