/*
 * Shows the videos from one sent-video folder under external storage in a two-column grid, with
 * selection-based delete, save and share. onCreateView prepares the ads and the grid. Then
 * loadVideoFiles lists the folder into videoFiles, orders it through TimedFile, and passes it to
 * collectVideos, which keeps only video files as MediaItem entries in statusItems and attaches
 * MediaGridAdapter. A long press starts a support action mode through toggleSelection, and after
 * that taps toggle items. The public action methods work on adapter positions that index
 * statusItems, and the action-mode callback is given this fragment and that list.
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
import com.nordanix.statusdownloader.ui.ActionModeCallback;
import com.nordanix.statusdownloader.ui.ItemClickListener;
import com.nordanix.statusdownloader.ui.RecyclerTouchListener;
import com.nordanix.statusdownloader.model.MediaItem;
import com.nordanix.statusdownloader.files.FileUtils;
import com.nordanix.statusdownloader.files.TimedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SentVideosFragment extends Fragment {
    /**
     * Raw directory listing, reordered in place by loadVideoFiles; it may include non-video
     * entries that collectVideos drops.
     */
    private File[] videoFiles;
    /**
     * Backing list for the adapter and the action-mode callback; selection keys are positions in
     * it.
     */
    ArrayList<MediaItem> statusItems = new ArrayList<>();
    MediaGridAdapter adapter;
    Context context;
    View rootView;
    RecyclerView recyclerView;
    /**
     * Set by toggleSelection when the first item is picked, and while it is non-null a tap toggles
     * selection. Only clearActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private SparseBooleanArray selectedItems;

    /**
     * Clears statusItems before refilling, so a reload replaces rather than appends. Only names
     * FileUtils.isVideo accepts become items, tagged "video"; if every entry is rejected, the grid
     * is set up empty.
     */
    private void collectVideos() {
        if (videoFiles != null) {
            statusItems.clear();
            for (File file : videoFiles) {
                if (FileUtils.isVideo(file.toString())) {
                    MediaItem item = new MediaItem();
                    item.setType("video");
                    item.setPath(file.toString());
                    statusItems.add(item);
                    Log.e("status videos: size", String.valueOf(statusItems.size()));
                }
            }

        }
        setupAdapter();
        setupClickListeners();
    }
    private void setupClickListeners() {
        // A tap outside action mode does nothing; a long press toggles and so opens the mode.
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
     * The first selection opens the action mode, the last deselection closes it, and otherwise the
     * title tracks the count, so two picks give "2 selected".
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasSelectedItems = adapter.getSelectedCount() > 0;

        if (hasSelectedItems && actionMode == null) {
            // there are some selected items, start the actionMode
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback(getActivity(), adapter,this,statusItems,"SentVideos"));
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
     * Lists one folder, orders it and builds the grid. If the folder is missing or empty, a toast
     * is shown and collectVideos is not called, so no adapter or click listener is attached in
     * that case.
     */
    private void loadVideoFiles() {
        try {
            File videoDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "WhatsApp" + File.separator
                    + "Media" + File.separator + "WhatsApp Video"
                    + File.separator + "Sent");

            if (videoDir.exists() && videoDir.isDirectory()) {
                videoFiles = videoDir.listFiles();
                // Reversing in place works because the values are read from the sorted wrappers,
                // not from videoFiles; sorted X, Y, Z leaves videoFiles as Z, Y, X.
                TimedFile[] timedFiles = new TimedFile[videoFiles.length];
                for (int i = 0; i < videoFiles.length; i++)
                    timedFiles[i] =new TimedFile(videoFiles[i]);

                Arrays.sort(timedFiles);

                // store the files in reverse of the sorted order
                for (int i=0,j=videoFiles.length-1;j>=0;i++,j--)
                    videoFiles[i]=timedFiles[j].file;
                if(videoFiles.length != 0)
                    collectVideos();

                else Toast.makeText(context, "No Videos Found", Toast
                        .LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "No Videos found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(context, "Exception" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_layout,null);
        context = getActivity();
        adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // With no active network, or a disconnected one, the banner is hidden; the interstitial is
        // still requested.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected){
            adView.loadAd(adRequest);
        }
        else{
            adView.setVisibility(View.GONE);
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        recyclerView = rootView.findViewById(R.id.listImages);
        GridLayoutManager layoutManager =new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(layoutManager);

        // Files are loaded on the calling thread before the view is returned.
        recyclerView.setHasFixedSize(true);
        loadVideoFiles();
        getActivity().setTitle("Sent Videos");
        return rootView;

    }
    /**
     * Delete confirmation: the selection is captured now and processed when Delete is pressed;
     * Cancel clears it and ends the mode without touching any files.
     */
    public void deleteSelected(){
        selectedItems = adapter.getSelectedItems();


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Item");

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                try {
                    int removed = 0;
                    for(int i=0;i<selectedItems.size();i++){
                        // Ascending keys minus the earlier removals give the current position.
                        // Keys 1, 3 and 4, all deleted, become 1, 2 and 2.
                        File file = new File(statusItems.get(selectedItems.keyAt(i)-removed).getPath());
                        // Only a successful delete removes the entry and increments removed; a
                        // missing file just shows a toast and keeps its entry, so later offsets
                        // still match the list.
                        if(file.exists()){
                            if(file.delete()){
                                MediaItem selectedItem = statusItems.get(selectedItems.keyAt(i)-removed);
                                statusItems.remove(selectedItem);
                                adapter.notifyItemRemoved(selectedItems.keyAt(i)-removed);
                                removed++;
                            }
                        }
                        else Toast.makeText(context, "File doesn't exists", Toast.LENGTH_SHORT).show();
                    }
                    // A new adapter replaces the old one here, so the following clearSelection and
                    // refresh apply to it.
                    setupAdapter();
                    adapter.clearSelection();
                    adapter.notifyDataSetChanged();
                    actionMode.finish();

                }catch (Exception ex){
                    // Entries removed before the exception stay removed; the grid is refreshed to
                    // match and the mode is closed.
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
    /**
     * Copies every selected video into a fixed folder under the external storage root with
     * FileUtils.copyFile, showing a toast once per item, then ends the mode even if a copy throws.
     */
    public void saveSelected() {
        try{
            SparseBooleanArray selectedItems = adapter.getSelectedItems();
            ArrayList<String> paths = new ArrayList<>();

            for(int i=0;i<selectedItems.size();i++){
                Log.e("selected paths "+i, statusItems.get(selectedItems.keyAt(i)).getPath());
                paths.add(statusItems.get(selectedItems.keyAt(i)).getPath());
                String path = statusItems.get(selectedItems.keyAt(i)).getPath();
                FileUtils.copyFile(context, path, Environment.getExternalStorageDirectory().getAbsolutePath()+"/Whatsapp Statuslu");
                Toast.makeText(context, "Files saved to "+Environment.getExternalStorageDirectory().getAbsolutePath()+"/Whatsapp Statuslu", Toast.LENGTH_SHORT).show();
            }

            actionMode.finish();
        }catch (Exception ex){
            actionMode.finish();
            ex.printStackTrace();
            Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e("On Resume status videos"," Status Videos");

    }
    public void clearActionMode(){
        if(actionMode!=null)
            actionMode = null;
    }
    /**
     * Maps the selected paths to FileProvider content URIs and sends them through a chooser with
     * read permission granted.
     */
    public void shareSelected(){
        try{

            SparseBooleanArray selectedItems = adapter.getSelectedItems();
            ArrayList<String> paths = new ArrayList<>();


            for(int i=0;i<selectedItems.size();i++){
                Log.e("selected paths "+i, statusItems.get(selectedItems.keyAt(i)).getPath());
                paths.add(statusItems.get(selectedItems.keyAt(i)).getPath());
            }

            ArrayList<Uri> uris = new ArrayList<>();
            for( int i=0;i<selectedItems.size();i++){
                uris.add( FileProvider.getUriForFile(context, "com.nordanix.statusdownloader.fileprovider", new File(paths.get(i))));
            }
            // Exactly one URI uses ACTION_SEND, and more than one uses ACTION_SEND_MULTIPLE, typed
            // by the first URI's MIME type. An empty selection sends nothing and leaves the mode
            // open.
            if(uris.size() == 1) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.nordanix.statusdownloader.fileprovider", new File(paths.get(0)));
                Log.e("path uri", paths.get(0));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.setType(context.getContentResolver().getType(contentUri));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "downloads.example/app");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(sharingIntent, "Choose an app"));
                actionMode.finish();
            }
            else if( uris.size()>1) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.setType(context.getContentResolver().getType(uris.get(0)));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "downloads.example/app");
                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                startActivity(Intent.createChooser(sharingIntent, "Choose an app"));
                actionMode.finish();
            }


        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(context, "Sth went wrong", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Built fresh on each call over the shared statusItems, so any selection on the previous
     * adapter is lost.
     */
    private void setupAdapter() {
        adapter = new MediaGridAdapter(getActivity(), statusItems,"Sent_Videos");
        Log.e("Array", "size" + statusItems.size());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
