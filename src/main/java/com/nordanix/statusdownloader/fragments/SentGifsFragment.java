/*
 * Lists a fixed Sent folder nested under the external storage root, keeps only entries that
 * FileUtils.isVideo accepts, and shows them as a two-column grid with select, delete, save and
 * share actions. onCreateView prepares the ads and the grid, then loadSentGifs reads and reorders
 * the folder into files. loadMediaItems filters that array into items and rebuilds the adapter.
 * Selection positions from the adapter are indices into items, which the action mode callback also
 * receives, so the delete, save and share methods rely on items being unchanged since the
 * selection was made.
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

import com.nordanix.statusdownloader.R;
import com.nordanix.statusdownloader.adapter.MediaGridAdapter;
import com.nordanix.statusdownloader.model.MediaItem;
import com.nordanix.statusdownloader.files.FileUtils;
import com.nordanix.statusdownloader.files.TimedFile;
import com.nordanix.statusdownloader.ui.ActionModeCallback;
import com.nordanix.statusdownloader.ui.ItemClickListener;
import com.nordanix.statusdownloader.ui.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SentGifsFragment extends Fragment {
    View rootView;
    /**
     * Filtered rows, so an index here need not match the same index in files: with files c, x, b
     * where only x is rejected, items holds c and b at 0 and 1; all selection work goes through
     * this list.
     */
    ArrayList<MediaItem> items = new ArrayList<>();
    Context context;
    MediaGridAdapter adapter;
    RecyclerView recyclerView;

    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Non-null while the selection action mode runs; started in toggleItemSelection and dropped by
     * clearActionMode.
     */
    private ActionMode actionMode;
    /**
     * Reordered folder listing, null until loadSentGifs reads the folder.
     */
    private File[] files;
    /**
     * Positions captured when the delete dialog opens, read later by its confirm handler.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Rebuilds items from files, keeping only entries for which isVideo is true; the adapter and
     * touch listener are rebuilt even if none pass, which leaves an empty grid with no toast.
     */
    private void loadMediaItems() {
        if (files != null) {
            items.clear();

            for (File file : files) {
                if (FileUtils.isVideo(file.toString())) {
                    MediaItem item = new MediaItem();

                    item.setType("video");
                    item.setPath(file.toString());

                    items.add(item);
                    Log.e("status videos: size", String.valueOf(items.size()));
                }
            }

        }
        setupAdapter();
        initRecyclerView();
    }
    /**
     * Hooks taps into selection; it must follow setupAdapter because the handlers reach the
     * adapter through toggleItemSelection.
     */
    private void initRecyclerView() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps toggle only while a mode is active; otherwise they are ignored here.
                if (actionMode != null) {
                    toggleItemSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Long press toggles unconditionally, so it is how the first item gets selected.
                toggleItemSelection(position);
            }
        }));
    }
    /**
     * Toggles one position and syncs the mode with the count: zero to one starts it, one to zero
     * finishes it, and a running mode shows the count as its title, e.g. three marked rows read 3
     * selected.
     */
    private void toggleItemSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null)

            // there are some selected items, start the actionMode
            actionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(new ActionModeCallback(getActivity(), adapter, this, items, "SentGifs"));

        else if (!hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();

        if (actionMode != null)
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
    }
    /**
     * Reads the Sent folder, reorders the listing and hands it to loadMediaItems; a missing folder
     * or an empty listing shows a toast, and any exception shows one with its message.
     */
    private void loadSentGifs(){
        try {
            File gifsDir = new File(Environment.getExternalStorageDirectory() +
                    File.separator + "WhatsApp"
                    + File.separator + "Media" + File.separator + "WhatsApp Animated Gifs"
                    + File.separator + "Sent");

            if (gifsDir.exists() && gifsDir.isDirectory()) {
                files = gifsDir.listFiles();
                TimedFile[] timedFiles = new TimedFile[files.length];
                for (int i = 0; i < files.length; i++) timedFiles[i] = new TimedFile(files[i]);

                // Ordered by TimedFile's own comparison, then reversed into files below.
                Arrays.sort(timedFiles);

                // Reversal: with two entries sorted as p, q, i = 1 puts q at files[0] and i = 0
                // puts p at files[1].
                for (int i = files.length - 1; i >= 0; i--) files[files.length - 1 - i] = timedFiles[i].file;

                // The empty check is on the raw listing, so a folder holding only rejected files
                // passes it.
                if (files.length != 0) {
                    loadMediaItems();
                } else {
                    Toast.makeText(context, "No Videos Found", Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(context, "No Videos found", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            Toast.makeText(context, "Exception"+e.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Installs a fresh adapter over items each time, replacing any previous one on the grid.
     */
    private void setupAdapter() {
        adapter = new MediaGridAdapter(getActivity(),items, "Sent_Gifs");
        Log.e("Array","size" + items.size());
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Null parent means the root's layout params are not resolved against container.
        rootView = inflater.inflate(R.layout.frag_layout, null);
        context = getActivity();
        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The banner loads only when a connected active network is reported; otherwise it is
        // hidden with GONE.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        // Interstitial built with the resource unit id and given a load request.
        interstitialAd = new InterstitialAd(context);
        // set the ad unit ID
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));


        // Request for Ads
        interstitialAd.loadAd(new AdRequest.Builder().build());

//implemented recyclerview
        recyclerView = rootView.findViewById(R.id.listImages);
        // Two-column grid whose own size is declared fixed regardless of item changes.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);

        // The folder is read on this thread during view creation, after recyclerView and context
        // are set.
        loadSentGifs();

        getActivity().setTitle("Sent Gifs");

        return rootView;

    }

    /**
     * Confirms, then deletes each selected file and drops its row only when it existed and
     * File.delete succeeded; rows whose file is missing or not deleted stay, and the removed
     * offset counts only real removals.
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
                            // Keys come in ascending order, and each earlier removal shifts later
                            // items down by one, hence the "- removed": keys 1 and 4 map to
                            // indices 1 and then 3 once the first is deleted.
                            File file = new File(items.get(selectedItems.keyAt(i) - removed).getPath());
                            if (file.exists()) {
                                if (file.delete()) {
                                    MediaItem removeMediaItem = items.get(selectedItems.keyAt(i) - removed);
                                    items.remove(removeMediaItem);
                                    // Reports the removal at the shifted index that items just
                                    // lost.
                                    adapter.notifyItemRemoved(selectedItems.keyAt(i) - removed);
                                    removed++;
                                }

                            } else {
                                // Each missing file gets its own toast and keeps its row.
                                Toast.makeText(context, "File doesn't exists", Toast.LENGTH_SHORT).show();
                            }

                        }

                    // Fresh adapter over the trimmed rows, selection cleared, then the mode ends.
                    setupAdapter();
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    actionMode.finish();
                }catch (Exception e){
                    // Any exception still clears the selection and ends the mode before the toast.
                    e.printStackTrace();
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
                // Cancel leaves files alone but resets the selection and mode.
                dialog.dismiss();
                adapter.clearSelection();
                actionMode.finish();
            }
        });
        builder.show();


    }


    /**
     * Copies each selected file through FileUtils.copyFile into the saved folder, one toast per
     * item, then ends the mode; an exception stops at that item, keeping copies already made.
     */
    public void saveSelected() {
        try {

            SparseBooleanArray selectedItems = adapter.getSelectedItems();
            final ArrayList<String> selectedPaths = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                Log.e("selected paths " + i, items.get(selectedItems.keyAt(i)).getPath());
                selectedPaths.add(items.get(selectedItems.keyAt(i)).getPath());
                String path = items.get(selectedItems.keyAt(i)).getPath();
                FileUtils.copyFile(context, path, Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Whatsapp Statuslu");
                Toast.makeText(context, "Files saved to " +Environment.getExternalStorageDirectory()
                        .getAbsolutePath() +
                        "/Whatsapp Statuslu", Toast.LENGTH_SHORT).show();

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
        Log.e("On Resume status videos"," Status Videos");
    }

    /**
     * Drops the mode reference without finishing it, so the next selection starts a new mode.
     */
    public void clearActionMode() {
        if (actionMode != null)
            actionMode = null;

    }

    /**
     * Maps the selected rows to content URIs from the app's FileProvider authority and shares them
     * through a chooser with read access granted; an empty selection matches neither branch and
     * keeps the mode open.
     */
    public void shareSelected() {
        try {

            SparseBooleanArray selectedItems = adapter.getSelectedItems();
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                Log.e("selected paths " + i, items.get(selectedItems.keyAt(i)).getPath());
                paths.add(items.get(selectedItems.keyAt(i)).getPath());
            }
            ArrayList<Uri> uriArray = new ArrayList<Uri>();
            for (int i = 0; i < selectedItems.size(); i++) {
                // A path outside the provider's configured roots makes getUriForFile throw, which
                // the catch reports.
                uriArray.add(FileProvider.getUriForFile(context, "com.nordanix.statusdownloader.fileprovider", new File(paths.get(i))));
            }

            // A single file uses ACTION_SEND, typed by the content resolver for that URI.
            if (uriArray.size() == 1) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.nordanix.statusdownloader.fileprovider", new File(paths.get(0)));
                Log.e("path uri", paths.get(0));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType(context.getContentResolver().getType(contentUri));
                share.putExtra(Intent.EXTRA_TEXT, "share.example/app");
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(share, "Choose an app"));
                actionMode.finish();

            } else if (uriArray.size() > 1) {

                // Multiple files use ACTION_SEND_MULTIPLE, typed from the first URI only, and this
                // path also adds FLAG_ACTIVITY_NEW_TASK, which the single-file path does not.
                Intent share = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.setType(context.getContentResolver().getType(uriArray.get(0)));
                share.putExtra(Intent.EXTRA_TEXT, "share.example/app");
                share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArray);
                startActivity(Intent.createChooser(share, "Choose an app"));
                actionMode.finish();

            }


        } catch (Exception e) {
            // Failures are logged and told; the selection mode stays open.
            e.printStackTrace();
            Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
