/*
 * Shows the files of the WhatsApp status folder on external storage in a two-column grid and lets
 * the user select, delete, save or share them. onCreateView checks storage permission and sets up
 * ads. If the WhatsApp package is found, it calls loadStatuses, which sorts the folder listing and
 * hands it to populateMediaList to fill mediaList and attach the adapter and touch listener. A
 * long press starts selection, and toggleSelection keeps actionMode in step with the adapter's
 * selected count. ActionModeCallback receives this fragment, the adapter and mediaList. The
 * delete, save and share methods read the adapter's selected positions as indexes into mediaList,
 * so the two must stay in the same order.
 */
package com.nordanix.statusdownloader.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nordanix.statusdownloader.MainActivity;
import com.nordanix.statusdownloader.R;
import com.nordanix.statusdownloader.model.MediaItem;
import com.nordanix.statusdownloader.ui.ActionModeCallback;
import com.nordanix.statusdownloader.ui.ItemClickListener;
import com.nordanix.statusdownloader.ui.RecyclerTouchListener;
import com.nordanix.statusdownloader.files.FileUtils;
import com.nordanix.statusdownloader.files.TimedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class StatusImagesFragment extends Fragment {
   /**
    * Assigned only in onCreateView when storage permission is granted; without permission it stays
    * null.
    */
   RecyclerView recyclerView;
    com.nordanix.statusdownloader.adapter.MediaGridAdapter adapter;
    /**
     * Backing list shared with the adapter and ActionModeCallback; adapter positions index into
     * it, and deleteSelected removes from it in place.
     */
    ArrayList<MediaItem> mediaList = new ArrayList<>();
    Context context;
    private TextView statusText;
    /**
     * Non-null while the contextual action bar is shown; toggleSelection sets it and
     * onActionModeDestroyed clears it to null.
     */
    public ActionMode actionMode;
    View rootView;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Status folder listing, reordered in place by loadStatuses before populateMediaList reads it.
     */
    private File[] mediaFiles;
    /**
     * Selection captured when the delete dialog is built and read later, when Delete is pressed.
     */
    private SparseBooleanArray selectedItems;

    /**
     * Both read and write external storage must be granted; if either is missing the result is
     * false, which sends onCreateView to requestStoragePermission.
     */
    private boolean hasStoragePermission() {
        int writeExternalStoragePermission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternalStoragePermission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED && readExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Taps toggle selection only while actionMode exists, but a long press always toggles, so a
     * long press is how the first selection, and with it actionMode, begins.
     */
    private void setupClickListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (actionMode != null) {
                    toggleSelection(position);
                    Log.e("multi select click", position + " Selected");
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Log.e("multi select long", position + " Selected");
                toggleSelection(position);
            }
        }));
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package by that name is installed, which
     * maps to false. The result decides whether onCreateView loads statuses or shows a message
     * instead.
     */
    private boolean isWhatsappInstalled() {
        PackageManager packageManager = context.getPackageManager();
        boolean isWhatsappInstalled;
        try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            isWhatsappInstalled = true;
        } catch (PackageManager.NameNotFoundException exception) {
            isWhatsappInstalled = false;
        }
        return isWhatsappInstalled;
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;
        // The selection count drives actionMode. The first selected item makes the activity create
        // it, and a drop back to zero finishes it. The count title below is written whenever
        // the field is non-null.
        if (hasCheckedItems && actionMode == null)
            actionMode = ((MainActivity)getActivity())
                    .startSupportActionMode(new ActionModeCallback(getActivity(), adapter, this,
                           mediaList, "StatusImages"));
        else if (!hasCheckedItems && actionMode != null)
            actionMode.finish();

        if (actionMode != null)
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
    }

    /**
     * When the system reports that a rationale should be shown for both permissions, only a toast
     * appears and nothing is requested. Otherwise both permissions are requested together, and 204
     * is the request code handed back in the permission result callback.
     */
    private void requestStoragePermission() {
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                && androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getActivity(), "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 204);
        }
    }

    /**
     * Builds a new adapter over the same mediaList on every call, so any selection the old adapter
     * held is not carried over. deleteSelected calls this again to rebuild the grid after
     * removals.
     */
    private void setupAdapter() {
        adapter = new com.nordanix.statusdownloader.adapter.MediaGridAdapter(getActivity(), mediaList, "Status_Images");
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.frag_layout, null);
        context = getActivity();
        adView = rootView.findViewById(R.id.adView);
        // Only the ad view lookup happens before this check. Without permission the grid and
        // status text are never looked up, and the bare layout is returned.
        if (hasStoragePermission()) {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // The banner loads only when an active network is connected and is hidden otherwise;
            // the interstitial below is requested regardless.
            if (activeNetwork != null && activeNetwork.isConnected()) {

                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            recyclerView = rootView.findViewById(R.id.listImages);
            statusText = rootView.findViewById(R.id.text_stat);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerView.setHasFixedSize(true);
            context = getActivity();

            // Statuses load only when the WhatsApp package exists; otherwise the grid is hidden
            // and a message takes its place.
            if (isWhatsappInstalled()) {
                loadStatuses();
                statusText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("Whatsapp is not installed in your device");
                recyclerView.setVisibility(View.GONE);
            }

            getActivity().setTitle("Status Files");
        } else {
            requestStoragePermission();
        }
        return rootView;
    }

    /**
     * Rebuilds mediaList from mediaFiles in their sorted order, keeping only paths that FileUtils
     * reports as image or video, and tags every kept item with type "images". When mediaFiles is
     * null the old list is kept, but the adapter and listener are still set up again.
     */
    void populateMediaList() {
        if (mediaFiles != null) {
            mediaList.clear();
            for (File file : mediaFiles) {

                MediaItem mediaItem = new MediaItem();
                mediaItem.setType("images");
                mediaItem.setPath(file.toString());
                if (FileUtils.isImage(file.toString()) || FileUtils.isVideo(file.toString())) {
                    mediaList.add(mediaItem);
                }
            }
        }
        setupAdapter();
        setupClickListeners();
    }

    /**
     * Asks for confirmation before deleting. On Delete, each selected file is deleted from disk,
     * and its item is removed from mediaList and the grid only if that delete succeeds. A missing
     * file gets a toast and stays listed. The grid is then rebuilt and actionMode is finished.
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
                        // SparseBooleanArray keys come back in ascending order. With positions 1
                        // and 4 selected, 1 is removed first, so removed becomes 1 and position 4
                        // is read at index 3, where that item now sits.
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
                    // Rebuilding the adapter after the per-item removals resets it to the trimmed
                    // mediaList.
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

        // Cancelling deletes nothing. It only clears the selection and finishes actionMode.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                adapter.clearSelection();
                actionMode.finish();
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lets callers outside the fragment end selection mode; does nothing when none is active.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Source paths come from mediaList at the adapter's selected positions and are copied with
     * FileUtils.copyFile.
     */
    public void saveSelectedFiles() {
        try {
            SparseBooleanArray selectedItems = adapter.getSelectedItems();

            ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                Log.e("selected paths " + i, mediaList.get(selectedItems.keyAt(i)).getPath());
                selectedPaths.add(mediaList.get(selectedItems.keyAt(i)).getPath());
                String sourcePath = mediaList.get(selectedItems.keyAt(i)).getPath();
                // Every selected file goes to the same folder under external storage, and one
                // toast is shown per file. An exception skips the remaining files but still calls
                // actionMode.finish().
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

    /**
     * Lists the .Statuses folder under WhatsApp/Media on external storage and wraps each file in a
     * TimedFile so that Arrays.sort uses TimedFile's own ordering. The files are written back into
     * mediaFiles in reverse, and a non-empty result goes to populateMediaList. A missing folder or
     * an empty listing only shows a toast and leaves the grid unset. Any exception is reported by
     * a toast with its message.
     */
    void loadStatuses() {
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
                // With 3 files, lastIndex is 2, so timedFiles[2] goes to mediaFiles[0] and
                // timedFiles[0] to mediaFiles[2]. Whatever TimedFile sorts last is shown first.
                int lastIndex = mediaLength - 1;
                for (int i = mediaLength - 1; i >= 0; i--) {
                    mediaFiles[lastIndex - i] = timedFiles[i].file;
                }

                if (mediaFiles.length != 0) {
                    populateMediaList();
                } else {
                    Toast.makeText(context, "No images Found", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(context, "No Images found", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            Toast.makeText(context, "Exception" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clearing the field lets the next long press start a fresh action mode in toggleSelection.
     */
    public void onActionModeDestroyed() {
        if (actionMode != null)
            actionMode = null;
    }

    /**
     * Turns each selected path into a content URI under the app's FileProvider authority, and the
     * read-URI grant lets the chosen app open it. One file is sent with ACTION_SEND and its own
     * MIME type. Several are sent with ACTION_SEND_MULTIPLE typed by the first URI, so a mix of
     * images and videos shares that one type. With nothing selected, neither branch runs and
     * actionMode stays open.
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
            // A failure only shows a toast; actionMode and the selection stay as they were.
            e.printStackTrace();
            Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
