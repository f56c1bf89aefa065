/*
 * Drives the contextual action bar shown while grid items are selected, routing its delete, copy
 * and save buttons to whichever of six fragments opened it. A constructor stores the adapter, a
 * category string and one fragment; each click then switches on that string to call that
 * fragment's own handler. The framework calls onCreateActionMode to inflate the menu,
 * onPrepareActionMode to pin the three buttons to the bar, and onDestroyActionMode when the mode
 * ends, which clears the adapter's selection and then lets the fragment reset its own state.
 */
package com.nordanix.statusdownloader.ui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.nordanix.statusdownloader.R;
import com.nordanix.statusdownloader.adapter.MediaGridAdapter;
import com.nordanix.statusdownloader.fragments.SavedFilesFragment;
import com.nordanix.statusdownloader.fragments.SentGifsFragment;
import com.nordanix.statusdownloader.fragments.SentImagesFragment;
import com.nordanix.statusdownloader.fragments.SentVideosFragment;
import com.nordanix.statusdownloader.fragments.StatusImagesFragment;
import com.nordanix.statusdownloader.fragments.StatusVideosFragment;
import com.nordanix.statusdownloader.model.MediaItem;

import java.util.ArrayList;

public class ActionModeCallback implements ActionMode.Callback {

    /**
     * Grid adapter whose selection this mode acts on; it is cleared when the mode ends.
     */
    private MediaGridAdapter adapter;
    /**
     * Must be one of the six strings matched below and must agree with the fragment given to the
     * constructor, because only that fragment's field is set; any other string makes every button
     * do nothing.
     */
    private String category;
    /**
     * Exactly one of these six fields is non-null per instance, set by whichever constructor was
     * used.
     */
    private StatusImagesFragment statusImagesSource;
    private StatusVideosFragment statusVideosSource;
    private SentImagesFragment sentImagesSource;
    private SentVideosFragment sentVideosSource;
    private SentGifsFragment sentGifsSource;
    private SavedFilesFragment savedFilesSource;

    /**
     * The overloads differ only in fragment type, so the compile-time type of the fragment
     * argument picks which field gets filled.
     */
    public ActionModeCallback(Context context, MediaGridAdapter adapter, StatusImagesFragment statusImagesSource, ArrayList<MediaItem> files, String category){
        this.adapter = adapter;
        this.category = category;
        this.statusImagesSource = statusImagesSource;
    }

    public ActionModeCallback(Context context, MediaGridAdapter adapter, StatusVideosFragment statusVideosSource, ArrayList<MediaItem> files, String category){
        this.adapter = adapter;
        this.category = category;
        this.statusVideosSource = statusVideosSource;
    }

    public ActionModeCallback(Context context, MediaGridAdapter adapter, SentVideosFragment sentVideosSource, ArrayList<MediaItem> files, String category){
        this.adapter = adapter;
        this.category = category;
        this.sentVideosSource = sentVideosSource;
    }

    public ActionModeCallback(Context context, MediaGridAdapter adapter, SentImagesFragment sentImagesSource, ArrayList<MediaItem> files, String category){
        this.adapter = adapter;
        this.category = category;
        this.sentImagesSource = sentImagesSource;
    }

    public ActionModeCallback(Context context, MediaGridAdapter adapter, SentGifsFragment sentGifsSource, ArrayList<MediaItem> files, String category){
        this.adapter = adapter;
        this.category = category;
        this.sentGifsSource = sentGifsSource;
    }

    public ActionModeCallback(Context context, MediaGridAdapter adapter, SavedFilesFragment savedFilesSource, ArrayList<MediaItem> files, String category){
        this.adapter = adapter;
        this.category = category;
        this.savedFilesSource = savedFilesSource;
    }

    /**
     * Runs after onCreateActionMode, so the three items exist; SHOW_AS_ACTION_ALWAYS keeps them as
     * visible buttons instead of overflow entries. findItem returns null if menu_main lacks one of
     * these ids, which would throw here.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * Inflates the selection menu; returning true lets the framework start the action mode, while
     * false would cancel it.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The outer switch picks the action and the inner one the fragment; with category
        // "SentGifs" and action_save, only sentGifsSource.saveSelected() runs.
        switch (item.getItemId()) {
            case R.id.action_delete:
                switch (category){
                    case "StatusImages":
                        statusImagesSource.deleteSelected();
                        break;
                    case "StatusVideos":
                        statusVideosSource.deleteSelected();
                        break;
                    case "SentImages":
                        sentImagesSource.deleteSelected();
                        break;
                    case "SentGifs":
                        sentGifsSource.deleteSelected();
                        break;
                    case "SentVideos":
                        sentVideosSource.deleteSelected();
                        break;
                    case "SavedFiles":
                        savedFilesSource.deleteSelected();
                        break;
                    default:break;
                }
                break;

            // The copy button is handled by sharing the selection, not by copying files.
            case R.id.action_copy:
                switch (category){
                    case "StatusImages":
                        statusImagesSource.shareSelected();
                        break;
                    case "StatusVideos":
                        statusVideosSource.shareSelected();
                        break;
                    case "SentImages":
                        sentImagesSource.shareSelected();
                        break;
                    case "SentGifs":
                        sentGifsSource.shareSelected();
                        break;
                    case "SentVideos":
                        sentVideosSource.shareSelected();
                        break;
                    case "SavedFiles":
                        savedFilesSource.shareSelected();
                        break;
                    default:break;
                }
                break;

            // Status fragments expose saveSelectedFiles while the others expose saveSelected; both
            // are called the same way.
            case R.id.action_save:
                switch (category){
                    case "StatusImages":
                        statusImagesSource.saveSelectedFiles();
                        break;
                    case "StatusVideos":
                        statusVideosSource.saveSelectedFiles();
                        break;
                    case "SentImages":
                        sentImagesSource.saveSelected();
                        break;
                    case "SentGifs":
                        sentGifsSource.saveSelected();
                        break;
                    case "SentVideos":
                        sentVideosSource.saveSelected();
                        break;
                    case "SavedFiles":
                        savedFilesSource.saveSelected();
                        break;
                    default:break;
                }
                break;

        }
        // False is returned for every item, including those handled above, and the mode is not
        // finished here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs before the fragment hook whatever the category, so even an unmatched category still
        // clears the grid's selection.
        adapter.clearSelection();
        switch (category){
            case "StatusImages":
                statusImagesSource.onActionModeDestroyed();
                break;
            case "StatusVideos":
                statusVideosSource.onActionModeDestroyed();
                break;
            // Sent and saved fragments use clearActionMode; the status fragments use
            // onActionModeDestroyed for the same moment.
            case "SentImages":
                sentImagesSource.clearActionMode();
                break;
            case "SentGifs":
                sentGifsSource.clearActionMode();
                break;
            case "SentVideos":
                sentVideosSource.clearActionMode();
                break;
            case "SavedFiles":
                savedFilesSource.clearActionMode();
                break;
        }
    }
}
