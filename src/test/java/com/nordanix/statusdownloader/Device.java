package com.nordanix.statusdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nordanix.statusdownloader.adapter.MediaGridAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a phone gives the app in the tests: storage, permissions, packages, time and touch. */
public final class Device {

    private Device() {
    }

    public static final String STATUSES = "WhatsApp/Media/.Statuses";
    public static final String SAVED = "Whatsapp Statuslu";

    public static void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    public static void installWhatsapp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A file under external storage, with some bytes and the given age in minutes. */
    public static File file(String path, int minutesOld) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(file.getName().getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        file.setLastModified(1_700_000_000_000L - minutesOld * 60_000L);
        return file;
    }

    /** Storage granted, WhatsApp installed, MainActivity started and shown. */
    public static ActivityController<MainActivity> start() {
        forgetStorageRoots();
        grantStorage();
        installWhatsapp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * FileProvider keeps its roots in a static cache for the life of the process, while
     * Robolectric gives each test its own external storage folder.
     */
    private static void forgetStorageRoots() {
        try {
            Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run what is due, frames included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void nav(MainActivity activity, int itemId) {
        activity.onNavigationItemSelected(
                ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view))
                        .getMenu().findItem(itemId));
        idle();
    }

    /** The paths that the current section's grid shows, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> grid(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.listImages)).getAdapter();
        if (adapter == null) {
            return new ArrayList<>();
        }
        try {
            Field paths = MediaGridAdapter.class.getDeclaredField("paths");
            paths.setAccessible(true);
            return (List<String>) paths.get(adapter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static View cell(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.listImages);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on a grid cell. */
    public static void tap(Activity activity, int position) {
        touch(activity, position, 50);
    }

    /** A finger held on a grid cell past the long-press timeout. */
    public static void longPress(Activity activity, int position) {
        touch(activity, position, 800);
    }

    private static void touch(Activity activity, int position, long holdMillis) {
        RecyclerView grid = activity.findViewById(R.id.listImages);
        View cell = cell(activity, position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The selection bar, or null while none was opened. */
    public static ActionBarContextView bar(Activity activity) {
        return activity.findViewById(androidx.appcompat.R.id.action_mode_bar);
    }

    /** Clicks an item of the selection bar. */
    public static void action(Activity activity, int itemId) {
        clickItem(bar(activity), itemId);
        idle();
    }

    private static boolean clickItem(View view, int itemId) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickItem(((ViewGroup) view).getChildAt(i), itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks a button of the dialog on screen. */
    public static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
