/*
 * Lists the photos, videos and GIFs found in three sent-media folders under external storage in a
 * two-column grid, with selection-based delete, save and share. onCreateView sets up the ads and
 * the grid. Then loadStatusFiles scans the folders into imageFiles, orders them through TimedFile,
 * and hands off to collectImages, which turns matching files into MediaItem entries in
 * statusItems, the list behind MediaGridAdapter. A long press starts a support action mode through
 * toggleSelection, and after that taps add or remove items. The public deleteSelected,
 * saveSelected and shareSelected act on adapter positions that index statusItems. The action-mode
 * callback receives this fragment and statusItems.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nordanix.statusdownloader.R;
import com.nordanix.statusdownloader.adapter.MediaGridAdapter;
import com.nordanix.statusdownloader.ui.ActionModeCallback;
import com.nordanix.statusdownloader.ui.ItemClickListener;
import com.nordanix.statusdownloader.ui.RecyclerTouchListener;
import com.nordanix.statusdownloader.model.MediaItem;
import com.nordanix.statusdownloader.files.FileUtils;
import com.nordanix.statusdownloader.files.TimedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SentImagesFragment extends Fragment {
    /**
     * Files from all scanned folders, cleared and refilled by loadStatusFiles; after sorting it
     * holds the display order that collectImages copies into statusItems.
     */
    private ArrayList<File> imageFiles = new ArrayList<>();
    MediaGridAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter and the action-mode callback; adapter positions and
     * selection keys index into it, so a deletion must remove from it in step with
     * notifyItemRemoved.
     */
    ArrayList<MediaItem> statusItems = new ArrayList<>();

    Context context;
    View rootView;
    /**
     * Non-null while a selection is shown, and onItemClick uses it to decide whether a tap toggles
     * selection. Finishing the mode does not null the field here; only clearActionMode does.
     */
    private ActionMode actionMode;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Snapshot of the selection taken when the delete dialog opens, read later by the Delete
     * button handler.
     */
    private SparseBooleanArray selectedItems;

    /**
     * Every file that passes one of the three type checks becomes an item tagged "images", videos
     * and GIFs included; other entries are skipped. It then builds a fresh adapter and attaches
     * click handling.
     */
    private void collectImages() {
        if (imageFiles != null) {
            for (File file : imageFiles) {
                if (FileUtils.isImage(file.toString()) || FileUtils.isVideo(file.toString()) || FileUtils.isGif(file.toString())) {
                    MediaItem item = new MediaItem();
                    item.setType("images");
                    item.setPath(file.toString());
                    statusItems.add(item);
                    Log.e("status images: size", String.valueOf(statusItems.size()));
                }
            }
        }
        setupAdapter();
        setupClickListeners();
    }


    private void setupClickListeners() {
        // A long press always toggles, which is how selection begins; a plain tap only toggles
        // once actionMode is set.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // if in action mode, toggle the selection
                if (actionMode != null)
                    toggleSelection(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // start action mode and toggle the selection
                toggleSelection(position);
            }
        }));
    }

    /**
     * The selection count drives the action mode: the first selected item starts it, dropping back
     * to zero finishes it, and in between the title shows the count, so picking three items reads
     * "3 selected".
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasSelectedItems = adapter.getSelectedCount() > 0;

        if (hasSelectedItems && actionMode == null) {
            // there are some selected items, start the actionMode
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback(getActivity(), adapter, this, statusItems, "SentImages"));
        } else if (!hasSelectedItems && actionMode != null) {
            // there no selected items, finish the actionMode
            actionMode.finish();
        }

        if (actionMode != null) {
            // set action mode title on item selection
            actionMode.setTitle(String.valueOf(adapter
                    .getSelectedCount()) + " selected");
        }
    }


    /**
     * Adds every entry of the folder without filtering, since collectImages filters later. Each
     * missing folder shows its own toast, so up to three can appear in one load.
     */
    private void scanDirectory(File directory) {
        if (directory.exists() && directory.isDirectory()) {
            for (File file :
                    directory.listFiles()) {
                imageFiles.add(file);
            }
        } else Toast.makeText(context, "No Images found", Toast.LENGTH_SHORT).show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_layout, null);
        // Every later toast, dialog and FileProvider call uses this context, so they all depend on
        // onCreateView having run.
        context = getActivity();
        MobileAds.initialize(context, getString(R.string.banner_ad_app_id));
        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // The banner loads only when the active network reports connected; otherwise it is hidden
        // so it takes no space. The interstitial is requested either way.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        recyclerView = rootView.findViewById(R.id.listImages);
        // Two equal columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Loading runs synchronously during view creation, so the grid is filled before the view
        // is returned.
        loadStatusFiles();

        getActivity().setTitle("Sent Files");

        return rootView;
    }

    /**
     * The Delete button works through the selected positions in ascending key order, removes a
     * list entry only after its file is deleted, and then rebuilds the adapter; Cancel just clears
     * the selection and ends the mode.
     */
    public void deleteSelected() {
        selectedItems = adapter.getSelectedItems();


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Item");

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                try {
                    int removed = 0;
                    for (int i = 0; i < selectedItems.size(); i++) {
                        // Keys come back in ascending order, and each earlier removal shifts later
                        // items down by one. With keys 2, 5 and 7 all deleted the lookups are 2,
                        // 5-1=4 and 7-2=5.
                        File file = new File(statusItems.get(selectedItems.keyAt(i) - removed).getPath());
                        // A file that is missing or fails to delete leaves its entry in
                        // statusItems and does not advance removed, so the offsets for later keys
                        // stay correct.
                        if (file.exists()) {
                            if (file.delete()) {
                                MediaItem selectedItem = statusItems.get(selectedItems.keyAt(i) - removed);
                                statusItems.remove(selectedItem);
                                adapter.notifyItemRemoved(selectedItems.keyAt(i) - removed);
                                removed++;
                            }
                        } else Toast.makeText(context, "File doesn't exists", Toast.LENGTH_SHORT).show();
                    }

                    // setupAdapter swaps in a new adapter over the shortened list, so
                    // clearSelection and notifyDataSetChanged after it act on that fresh adapter.
                    setupAdapter();
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    actionMode.finish();
                } catch (Exception ex) {
                    // Entries removed before the error stay removed; the grid is refreshed to
                    // match, the selection is dropped and the mode is closed.
                    ex.printStackTrace();
                    adapter.notifyDataSetChanged();
                    adapter.clearSelection();
                    actionMode.finish();
                    Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();

                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                adapter.clearSelection();
                actionMode.finish();

            }
        });
        builder.show();
    }

    public void finishSelection() {
        if (actionMode != null)
            actionMode.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies each selected file into a fixed folder under the external storage root, with one
     * FileUtils.copyFile call and one toast per item. Positions index statusItems directly because
     * nothing is removed here.
     */
    public void saveSelected() {
        try {
            SparseBooleanArray selectedItems = adapter.getSelectedItems();
            ArrayList<String> paths = new ArrayList<>();

            for (int i = 0; i < selectedItems.size(); i++) {
                Log.e("selected paths " + i, statusItems.get(selectedItems.keyAt(i)).getPath());
                paths.add(statusItems.get(selectedItems.keyAt(i)).getPath());
                String path = statusItems.get(selectedItems.keyAt(i)).getPath();
                FileUtils.copyFile(context, path, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Whatsapp Statuslu");
                Toast.makeText(context, "Files saved to " + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Whatsapp Statuslu", Toast.LENGTH_SHORT).show();
            }

            // The action mode ends whether the copies succeed or throw.
            actionMode.finish();
        } catch (Exception ex) {
            actionMode.finish();
            ex.printStackTrace();
            Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list from three sent-media folders (images, video, animated GIFs). Any
     * exception raised while scanning or sorting becomes a toast with its message, and
     * collectImages is then skipped.
     */
    void loadStatusFiles() {
        try {
            File imagesDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "WhatsApp" + File.separator
                    + "Media" + File.separator + "WhatsApp Images"
                    + File.separator + "Sent");
            File videoDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "WhatsApp" + File.separator
                    + "Media" + File.separator + "WhatsApp Video"
                    + File.separator + "Sent");
            File gifsDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "WhatsApp" + File.separator
                    + "Media" + File.separator + "WhatsApp Animated Gifs"
                    + File.separator + "Sent");

            // Items and files are rebuilt from scratch on every load.
            statusItems.clear();
            imageFiles.clear();

            scanDirectory(imagesDir);
            scanDirectory(videoDir);
            scanDirectory(gifsDir);

            // The TimedFile wrappers carry the ordering, and each keeps its own file reference, so
            // imageFiles can be overwritten in place from them. With files A, B, C sorted as B, A,
            // C, imageFiles becomes C, A, B.
            TimedFile[] timedFiles = new TimedFile[imageFiles.size()];
            for (int i = 0; i < imageFiles.size(); i++)
                timedFiles[i] = new TimedFile(imageFiles.get(i));

            Arrays.sort(timedFiles);

            // store the files in reverse of the sorted order
            for (int i = 0, j = imageFiles.size() - 1; j >= 0; i++, j--)
                imageFiles.set(i, timedFiles[j].file);

            collectImages();
        } catch (Exception ex) {
            Toast.makeText(context, "Exception" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does not call finish(); it only forgets the reference, after which plain taps stop toggling
     * selection.
     */
    public void clearActionMode() {
        if (actionMode != null)
            actionMode = null;
    }

    /**
     * Turns each selected path into a content URI under the app's FileProvider authority, so the
     * receiving app reads through a granted URI permission rather than a raw file path.
     */
    public void shareSelected() {
        try {

            SparseBooleanArray selectedItems = adapter.getSelectedItems();
            ArrayList<String> paths = new ArrayList<>();


            for (int i = 0; i < selectedItems.size(); i++) {
                Log.e("selected paths " + i, statusItems.get(selectedItems.keyAt(i)).getPath());
                paths.add(statusItems.get(selectedItems.keyAt(i)).getPath());
            }

            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                uris.add(FileProvider.getUriForFile(context, "com.nordanix.statusdownloader.fileprovider", new File(paths.get(i))));
            }
            // One item goes out with ACTION_SEND and a single stream; two or more use
            // ACTION_SEND_MULTIPLE with the URI list. With nothing selected, neither branch runs
            // and the action mode stays open.
            if (uris.size() == 1) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.nordanix.statusdownloader.fileprovider", new File(paths.get(0)));
                Log.e("path uri", paths.get(0));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.setType(context.getContentResolver().getType(contentUri));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "downloads.example/app");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(sharingIntent, "Choose an app"));
                actionMode.finish();
            } else if (uris.size() > 1) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type of the first URI is used for the whole batch.
                sharingIntent.setType(context.getContentResolver().getType(uris.get(0)));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "downloads.example/app");
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(Intent.createChooser(sharingIntent, "Choose an app"));
                actionMode.finish();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a new adapter on every call over the same statusItems list, which drops any
     * selection the previous adapter held.
     */
    private void setupAdapter() {
        adapter = new MediaGridAdapter(getActivity(), statusItems, "Sent_Images");
        Log.e("Array", "size" + statusItems.size());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

}
