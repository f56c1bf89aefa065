/*
 * Drives the app's viewers from the main grid under Robolectric. A tapped image opens a pager at
 * its position holding every status path, and a tapped video or video page starts the player.
 * Pausing a viewer sets the shared MainActivity.callbackState to call_back. The helpers pick a
 * pager page by its play button and run a player intent to read back the path it started. The last
 * test adds a file while the main screen is paused and checks that resuming rebuilds its grid.
 */
package com.nordanix.statusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static java.util.Arrays.asList;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/** The image pager, the video player, and the return from them. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Each test gets these three files afresh; with second arguments 1, 2 and 3 the grid lists
     * them as a.jpg, b.mp4, c.jpg, at positions 0, 1 and 2.
     */
    private final File image = Device.file(Device.STATUSES + "/a.jpg", 1);
    private final File video = Device.file(Device.STATUSES + "/b.mp4", 2);
    private final File older = Device.file(Device.STATUSES + "/c.jpg", 3);

    /** The page of the pager that shows a path of the given kind. */
    private static View page(ViewPager pager, boolean video) {
        // Only the pager's present child views are searched; image pages hide the play button and
        // video pages show it, so visibility is compared against the requested kind.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((page.findViewById(R.id.playBtn).getVisibility() == View.VISIBLE) == video) {
                return page;
            }
        }
        throw new AssertionError("no such page");
    }

    private static String playedPath(Intent intent) {
        // Fails unless the intent targets the player; the player is then built from that intent
        // and must have started its video.
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        return videoView.getVideoPath();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnAnImageOpensThePagerAtIt() throws IOException, InterruptedException {
        // Native graphics looks its NIO classes up on first use. From a background thread that
        // lookup can fail and abort the JVM, so the test's own thread makes that first use.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        MainActivity main = Device.start().get();
        // Position 2 is c.jpg, so the pager is expected to open at index 2 of all three paths, the
        // video included.
        Device.tap(main, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageOpeningActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(asList(image.getPath(), video.getPath(), older.getPath()), intent.getStringArrayListExtra("Key_array"));
        Bitmap red = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The tapped file is overwritten with a real 320 by 240 PNG before the viewer is built,
        // giving the page something to decode.
        try (FileOutputStream out = new FileOutputStream(older)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<ImageOpeningActivity> controller = Robolectric.buildActivity(ImageOpeningActivity.class, intent).setup();
        ImageOpeningActivity viewer = controller.get();
        Device.idle();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        View imagePage = page(pager, false);
        assertEquals(View.GONE, imagePage.findViewById(R.id.playBtn).getVisibility());
        // The tapped page decodes the file on its own thread and goes on loading as the screen draws it.
        SubsamplingScaleImageView zoomable = imagePage.findViewById(R.id.imageView);
        // Waits at most 100 rounds of 20 ms, idling and drawing the view each round; the red
        // bitmap is reused here only as a drawing target.
        for (int i = 0; i < 100 && !zoomable.isImageLoaded(); i++) {
            Thread.sleep(20);
            Device.idle();
            zoomable.draw(new Canvas(red));
        }
        assertTrue(zoomable.isImageLoaded());

        View videoPage = page(pager, true);
        // Both the thumbnail and the play button of a video page start the player with that page's
        // path.
        videoPage.findViewById(R.id.imageView).performClick();
        assertEquals(video.getPath(), playedPath(shadowOf(viewer).getNextStartedActivity()));
        videoPage.findViewById(R.id.playBtn).performClick();
        assertEquals(video.getPath(), playedPath(shadowOf(viewer).getNextStartedActivity()));
        // Starting the player leaves start_call_back in the shared state; pausing the viewer
        // replaces it with call_back.
        assertEquals("start_call_back", MainActivity.callbackState);
        controller.pause();
        assertEquals("call_back", MainActivity.callbackState);
    }

    @Test
    public void tapOnAVideoPlaysIt() {
        MainActivity main = Device.start().get();
        Device.tap(main, 1);
        assertEquals(video.getPath(), playedPath(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void leavingAViewerRebuildsTheSection() {
        ActivityController<MainActivity> main = Device.start();
        // In the videos section only b.mp4 exists at first, so position 0 opens it.
        Device.nav(main.get(), R.id.nav_status_videos);
        Device.tap(main.get(), 0);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        // d.mp4 is added while the main screen is paused; with second argument 0 it must lead the
        // rebuilt grid after resume.
        File newer = Device.file(Device.STATUSES + "/d.mp4", 0);
        Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().pause();
        assertEquals("call_back", MainActivity.callbackState);
        main.resume();
        Device.idle();
        assertEquals("Status Videos", main.get().getTitle().toString());
        assertEquals(asList(newer.getPath(), video.getPath()), Device.grid(main.get()));
    }
}
