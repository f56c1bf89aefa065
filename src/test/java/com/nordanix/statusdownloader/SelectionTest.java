/*
 * Runs the same selection tests once in each of the six sections, with
 * ParameterizedRobolectricTestRunner building one instance per row of sections. The constructor
 * creates two files per row, aged 1 and 30 minutes, so the grid lists them at positions 0 and 1.
 * open starts the app in that section and checks this order. Tests then long-press to open the
 * selection bar, tap cells to toggle them, and click bar actions for delete, save and share,
 * checking the files, grid, toasts, dialog and started intents.
 */
package com.nordanix.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static java.util.Arrays.asList;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

/** In each of the six sections: multi-select, delete, save and share. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SelectionTest {

    /**
     * "{1}" names each run after the row's second element, the section title.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> sections() {
        // Each row holds the nav item id, the expected title, and the newer and older paths
        // relative to external storage. Every older path contains "/b.", which
        // selectNewestAndOldest rewrites to make a third file.
        return asList(new Object[][] {
                {R.id.nav_status_images, "Status Files", Device.STATUSES + "/a.jpg", Device.STATUSES + "/b.mp4"},
                {R.id.nav_status_videos, "Status Videos", Device.STATUSES + "/a.mp4", Device.STATUSES + "/b.mp4"},
                {R.id.nav_sent_images, "Sent Files", "WhatsApp/Media/WhatsApp Images/Sent/a.jpg", "WhatsApp/Media/WhatsApp Video/Sent/b.mp4"},
                {R.id.nav_sent_videos, "Sent Videos", "WhatsApp/Media/WhatsApp Video/Sent/a.mp4", "WhatsApp/Media/WhatsApp Video/Sent/b.mp4"},
                {R.id.nav_sent_gif, "Sent Gifs", "WhatsApp/Media/WhatsApp Animated Gifs/Sent/a.mp4", "WhatsApp/Media/WhatsApp Animated Gifs/Sent/b.mp4"},
                {R.id.nav_saved_files, "Saved Files", Device.SAVED + "/a.jpg", Device.SAVED + "/b.txt"},
        });
    }

    private final int navId;
    private final String title;
    private final File newer;
    private final File older;
    /**
     * The relative form is kept because selectNewestAndOldest derives the third file's path from
     * it.
     */
    private final String olderPath;
    /**
     * Set by open or selectNewestAndOldest, one of which each test calls first.
     */
    private MainActivity activity;

    public SelectionTest(int navId, String title, String newer, String older) {
        this.navId = navId;
        this.title = title;
        // Ages 1 and 30 minutes put newer at grid position 0 and older at 1.
        this.newer = Device.file(newer, 1);
        this.older = Device.file(older, 30);
        this.olderPath = older;
    }

    private void open() {
        activity = Device.start().get();
        Device.nav(activity, navId);
        assertEquals(title, activity.getTitle().toString());
        assertEquals(asList(newer.getPath(), older.getPath()), Device.grid(activity));
    }

    private boolean overlay(int position) {
        // A cell counts as selected while its select_layout overlay is visible.
        return Device.cell(activity, position).findViewById(R.id.select_layout).getVisibility() == View.VISIBLE;
    }

    private boolean barShown() {
        // The bar is null until an action mode has first opened, and may remain hidden afterwards,
        // so both null and visibility are checked.
        return Device.bar(activity) != null && Device.bar(activity).getVisibility() == View.VISIBLE;
    }

    @Test
    public void longPressSelectsAndTapsToggleWhileTheBarIsOpen() {
        open();
        // A plain tap with nothing selected opens no bar; any viewer it starts is dropped by
        // clearNextStartedActivities, so the later null check sees only what follows the long
        // press.
        Device.tap(activity, 0);
        assertFalse(barShown());
        shadowOf(activity).clearNextStartedActivities();
        Device.longPress(activity, 0);
        assertTrue(barShown());
        assertEquals("1 selected", Device.bar(activity).getTitle().toString());
        assertTrue(overlay(0));
        assertFalse(overlay(1));
        // A phone delivers a cell's click too: with the bar open it opens no viewer.
        Device.cell(activity, 1).findViewById(R.id.imageView).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // While the bar is open, a tap toggles the cell and the bar title counts the selection.
        Device.tap(activity, 1);
        assertEquals("2 selected", Device.bar(activity).getTitle().toString());
        assertTrue(overlay(1));
        // Deselecting both cells ends the action mode: the bar hides and the overlays clear.
        Device.tap(activity, 0);
        Device.tap(activity, 1);
        assertFalse(barShown());
        assertFalse(overlay(0));
    }

    /** A third, oldest file; the newest and the oldest are selected. */
    private File selectNewestAndOldest() {
        // For example ".../b.mp4" becomes ".../c.mp4", 60 minutes old, giving grid positions newer
        // 0, older 1, oldest 2; the long press on 0 and the tap on 2 select the newest and the
        // oldest.
        File oldest = Device.file(olderPath.replace("/b.", "/c."), 60);
        activity = Device.start().get();
        Device.nav(activity, navId);
        Device.longPress(activity, 0);
        Device.tap(activity, 2);
        return oldest;
    }

    @Test
    public void deleteRemovesTheSelectedFiles() {
        File oldest = selectNewestAndOldest();
        // Delete asks first; the positive button removes both selected files, and older is the
        // only path left in the grid.
        Device.action(activity, R.id.action_delete);
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertFalse(oldest.exists());
        assertTrue(older.exists());
        assertEquals(asList(older.getPath()), Device.grid(activity));
        assertFalse(barShown());
    }

    @Test
    public void deleteCancelledKeepsTheFilesAndClearsTheSelection() {
        open();
        Device.longPress(activity, 0);
        Device.action(activity, R.id.action_delete);
        // The dialog title is read through appcompat's alertTitle view, the id AlertDialog uses
        // for its title.
        TextView dialogTitle = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Delete Item", dialogTitle.getText().toString());
        Device.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        assertEquals(asList(newer.getPath(), older.getPath()), Device.grid(activity));
        assertFalse(barShown());
        assertFalse(overlay(0));
    }

    @Test
    public void deleteOfAFileAlreadyGoneToastsAndDeletesOnlyTheOthersSelected() {
        File oldest = selectNewestAndOldest();
        // The newest file disappears after being selected but before the delete; the toast is
        // expected, and the oldest selected file is still deleted.
        newer.delete();
        Device.action(activity, R.id.action_delete);
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("File doesn't exists", ShadowToast.getTextOfLatestToast());
        assertTrue(older.exists());
        assertFalse(oldest.exists());
        assertEquals(asList(newer.getPath(), older.getPath()), Device.grid(activity));
        assertFalse(barShown());
    }

    @Test
    public void saveCopiesIntoTheSavedFolder() {
        open();
        Device.longPress(activity, 0);
        Device.tap(activity, 1);
        // The reset after selecting makes the count cover only the save: two toasts, the last
        // naming the absolute saved folder.
        ShadowToast.reset();
        Device.action(activity, R.id.action_save);
        String saved = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Whatsapp Statuslu";
        assertEquals("Files saved to " + saved, ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(barShown());
        for (File file : asList(newer, older)) {
            // Device.file wrote each file's own name as its content, so reading the copy back
            // proves the bytes were copied and not just an empty file created.
            assertEquals(file.getName(), read(new File(saved, file.getName())));
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void copySharesOneFileAsAStream() {
        // With one file selected, the chooser wraps an ACTION_SEND whose single EXTRA_STREAM is a
        // content URI from the app's FileProvider authority, ending in the file's name.
        open();
        Device.longPress(activity, 0);
        Device.action(activity, R.id.action_copy);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.nordanix.statusdownloader.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/" + newer.getName()));
        assertFalse(barShown());
    }

    @Test
    public void copySharesSeveralFilesAsAList() {
        // With two files selected, the chooser wraps an ACTION_SEND_MULTIPLE with a list of two
        // URIs, the second pointing at the older file.
        open();
        Device.longPress(activity, 0);
        Device.tap(activity, 1);
        Device.action(activity, R.id.action_copy);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(streams.get(1).getPath().endsWith("/" + older.getName()));
        assertFalse(barShown());
    }
}
