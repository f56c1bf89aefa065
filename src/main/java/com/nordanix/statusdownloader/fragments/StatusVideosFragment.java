/*
 * Shows only the video files from the WhatsApp status folder on external storage in a two-column
 * grid, with select, delete, save and share actions. onCreateView sets up ads and the grid and
 * calls loadVideos directly, with no check for storage permission or for WhatsApp being installed.
 * loadVideos sorts the folder listing, and populateMediaList keeps only videos in mediaList; the
 * adapter's selected positions are indexes into that list. toggleSelection ties actionMode to the
 * selected count, and ActionModeCallback receives this fragment with the label "StatusVideos".
 */
package com.nordanix.statusdownloader.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nordanix.statusdownloader.R;
import com.nordanix.statusdownloader.model.MediaItem;
import com.nordanix.statusdownloader.ui.ActionModeCallback;
import com.nordanix.statusdownloader.files.FileUtils;
import com.nordanix.statusdownloader.files.TimedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StatusVideosFragment extends Fragment {
    RecyclerView recyclerView;
    com.nordanix.statusdownloader.adapter.MediaGridAdapter adapter;
    /**
     * Shared with the adapter and ActionModeCallback; selected positions index into it, and
     * deleteSelected shrinks it in place.
     */
    ArrayList<MediaItem> mediaList = new ArrayList<>();
    Context context;
    /**
     * Non-null during selection mode; set in toggleSelection and cleared by onActionModeDestroyed.
     */
    private ActionMode actionMode;
    View rootView;
    /**
     * Whole status folder listing after reordering; it holds every file type until
     * populateMediaList filters it.
     */
    private File[] mediaFiles;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Selection captured when the delete dialog opens and read when Delete is confirmed.
     */
    private SparseBooleanArray selectedItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.frag_layout, null);
        context = getActivity();
        adView = rootView.findViewById(R.id.adView);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The banner is requested only when an active network is connected and is hidden
        // otherwise; the interstitial is requested either way.
        if (activeNetwork != null && activeNetwork.isConnected()) {

            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        recyclerView = rootView.findViewById(R.id.listImages);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);
        loadVideos();

        getActivity().setTitle("Status Videos");
        return rootView;
    }

    /**
     * Taps toggle only during selection mode; a long press always toggles and is how selection
     * starts.
     */
    private void setupClickListeners() {
        recyclerView.addOnItemTouchListener(new com.nordanix.statusdownloader.ui.RecyclerTouchListener(getActivity(), recyclerView, new com.nordanix.statusdownloader.ui.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (actionMode != null) {
                    toggleSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                toggleSelection(position);
            }
        }));
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        // The first selected item makes the activity create actionMode, and a count of zero
        // finishes it.
        if (hasCheckedItems && actionMode == null)
            actionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(new ActionModeCallback(getActivity(), adapter, this, mediaList, "StatusVideos"));
        else if (!hasCheckedItems && actionMode != null)
            actionMode.finish();

        // Also runs right after finish(), so the title is written again if onActionModeDestroyed
        // has not yet cleared the field.
        if (actionMode != null)
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
    }

    /**
     * Reads the .Statuses folder under WhatsApp/Media, sorts it through TimedFile and reverses it
     * into mediaFiles. The listing still holds every file type; filtering to videos happens later
     * in populateMediaList. A missing or empty folder gives a toast, and any exception gives a
     * toast with its message.
     */
    private void loadVideos() {
        try {
            File statusDir = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsApp"
                    + File.separator + "Media" + File.separator + ".Statuses");
            if (statusDir.exists() && statusDir.isDirectory()) {
                mediaFiles = statusDir.listFiles();

                TimedFile[] timedFiles = new TimedFile[mediaFiles.length];
                for (int i = 0; i < mediaFiles.length; i++) {
                    timedFiles[i] = new TimedFile(mediaFiles[i]);
                }

                Arrays.sort(timedFiles);

                // store the files in reverse of the sorted order
                int mediaLength = mediaFiles.length;
                // For 4 files lastIndex is 3, so timedFiles[3] lands at mediaFiles[0] and
                // timedFiles[1] at mediaFiles[2]. The list therefore opens with the file TimedFile
                // sorts last.
                int lastIndex = mediaLength - 1;
                for (int i = mediaLength - 1; i >= 0; i--) {
                    mediaFiles[lastIndex - i] = timedFiles[i].file;
                }

                // The check counts the whole listing, so a folder holding only images passes it
                // and gives an empty grid rather than the toast.
                if (mediaFiles.length != 0) {
                    populateMediaList();
                } else {
                    Toast.makeText(context, "No Videos Found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "No Videos found", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Toast.makeText(context, "Exception" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call replaces the adapter over the same mediaList, with no selection carried over;
     * deleteSelected calls it again after removals.
     */
    private void setupAdapter() {
        adapter = new com.nordanix.statusdownloader.adapter.MediaGridAdapter(getActivity(), mediaList, "Status_Videos");
        Log.e("Array", "size" + mediaList.size());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps, in sorted order, only paths that FileUtils reports as video, each tagged "video". A
     * null mediaFiles leaves the previous list untouched, but the adapter and listener are still
     * set up again.
     */
    private void populateMediaList() {
        if (mediaFiles != null) {
            mediaList.clear();
            for (File file : mediaFiles) {

                if (FileUtils.isVideo(file.toString())) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setType("video");
                    mediaItem.setPath(file.toString());
                    mediaList.add(mediaItem);
                    Log.e("status videos: size", String.valueOf(mediaList.size()));
                }
            }
        }
        setupAdapter();
        setupClickListeners();
    }

    /**
     * On confirm, deletes each selected file and removes its item only when that delete succeeds.
     * Missing files get a toast and stay listed.
     */
    public void deleteSelected() {
        selectedItems = adapter.getSelectedItems();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Item");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    // "- removed" accounts for the items already removed before this one
                    int removed = 0;
                    for (int i = 0; i < selectedItems.size(); i++) {
                        // Keys arrive in ascending order. With 0, 2 and 5 selected and every
                        // delete succeeding, the indexes read are 0, 1 and 3.
                        File file = new File(mediaList.get(selectedItems.keyAt(i) - removed).getPath());
                        if (file.exists()) {
                            if (file.delete()) {
                                MediaItem selectedItem = mediaList.get(selectedItems.keyAt(i) - removed);
                                mediaList.remove(selectedItem);

                                adapter.notifyItemRemoved(selectedItems.keyAt(i) - removed);
                                removed++;
                            }
                        } else {
                            Toast.makeText(context, "File doesn't exists", Toast.LENGTH_SHORT).show();
                        }
                    }

                    setupAdapter();
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    actionMode.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    adapter.clearSelection();
                    actionMode.finish();
                    Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });

        // Cancel deletes nothing; it only clears the selection and leaves selection mode.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                adapter.clearSelection();
                actionMode.finish();
            }
        });
        builder.show();
    }

    /**
     * Source paths come from mediaList at the adapter's selected positions and go to
     * FileUtils.copyFile, with one toast per file.
     */
    public void saveSelectedFiles() {
        try {
            SparseBooleanArray selectedItems = adapter.getSelectedItems();
            ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                Log.e("selected paths " + i, mediaList.get(selectedItems.keyAt(i)).getPath());
                selectedPaths.add(mediaList.get(selectedItems.keyAt(i)).getPath());
                String sourcePath = mediaList.get(selectedItems.keyAt(i)).getPath();
                // All files share one destination folder. An exception stops the loop but still
                // calls actionMode.finish().
                String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Whatsapp Statuslu";
                FileUtils.copyFile(context, sourcePath, destinationPath);
                Toast.makeText(context, "Files saved to " + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Whatsapp Statuslu", Toast.LENGTH_SHORT).show();

            }
            actionMode.finish();
        } catch (Exception e) {
            actionMode.finish();
            e.printStackTrace();
            Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("On Resume status videos", " Status Videos");

    }

    /**
     * Clearing the field lets the next long press start a new action mode in toggleSelection.
     */
    public void onActionModeDestroyed() {

        if (actionMode != null)
            actionMode = null;
    }

    /**
     * Each selected path becomes a content URI under the app's FileProvider authority, and the
     * read-URI grant lets the chosen app open it. One video is sent with ACTION_SEND typed by its
     * own URI. More than one are sent with ACTION_SEND_MULTIPLE typed by the first URI. An empty
     * selection sends nothing and leaves actionMode open.
     */
    public void shareSelected() {

        try {
            SparseBooleanArray selectedItems = adapter.getSelectedItems();
            ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                Log.e("selected paths " + i, mediaList.get(selectedItems.keyAt(i)).getPath());
                selectedPaths.add(mediaList.get(selectedItems.keyAt(i)).getPath());
            }
            ArrayList<Uri> list = new ArrayList<Uri>();
            for (int i = 0; i < selectedItems.size(); i++) {
                list.add(FileProvider.getUriForFile(context, "com.nordanix.statusdownloader.fileprovider", new File(selectedPaths.get(i))));
            }
            if (list.size() == 1) {
                Uri path = FileProvider.getUriForFile(context, "com.nordanix.statusdownloader.fileprovider", new File(selectedPaths.get(0)));
                Log.e("path uri", selectedPaths.get(0));
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                waIntent.setType(context.getContentResolver().getType(path));
                waIntent.putExtra(Intent.EXTRA_TEXT, "links.example/status-app");
                waIntent.putExtra(Intent.EXTRA_STREAM, path);
                startActivity(Intent.createChooser(waIntent, "Choose an app"));
                actionMode.finish();
            } else if (list.size() > 1) {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType(context.getContentResolver().getType(list.get(0)));
                intent.putExtra(Intent.EXTRA_TEXT, "links.example/status-app");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                startActivity(Intent.createChooser(intent, "Choose an app"));
                actionMode.finish();
            }
        } catch (Exception e) {
            // A failure only shows a toast; selection mode stays active.
            e.printStackTrace();
            Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
