/*
 * Checks that the app opens on the status images section, titled Status Files, with its grid
 * listing status files newest first.
 */
package com.nordanix.statusdownloader;

import static org.junit.Assert.assertEquals;

import static java.util.Arrays.asList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnStatusImagesNewestFirst() {
        // The lower second argument sorts first: the file given 1 is expected ahead of the one
        // given 60.
        File older = Device.file(Device.STATUSES + "/older.jpg", 60);
        File newer = Device.file(Device.STATUSES + "/newer.mp4", 1);
        MainActivity activity = Device.start().get();
        assertEquals("Status Files", activity.getTitle().toString());
        assertEquals(asList(newer.getPath(), older.getPath()), Device.grid(activity));
    }
}
