/*
 * Binds a list of MediaItem objects to a RecyclerView grid of thumbnails and tracks a
 * multi-selection by adapter position. Each bind loads the thumbnail with Glide, shows a play icon
 * for video paths, and sets a click listener that opens the image viewer or the video player. The
 * select overlay shows only for selected positions. Callers change the selection through
 * toggleSelection and clearSelection and read it back through getSelectedCount and
 * getSelectedItems; each change triggers a full notifyDataSetChanged so every cell redraws.
 */
package com.nordanix.statusdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordanix.statusdownloader.ImageOpeningActivity;
import com.nordanix.statusdownloader.R;
import com.nordanix.statusdownloader.VideoPlayActivity;
import com.nordanix.statusdownloader.model.MediaItem;
import com.nordanix.statusdownloader.files.FileUtils;

import java.net.URLConnection;
import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {
    /**
     * Keyed by adapter position; only selected positions are stored, because deselecting deletes
     * the key.
     */
    private SparseBooleanArray selectedItems;
    private ArrayList<MediaItem> items = new ArrayList<>();
    private Context context;
    /**
     * Snapshot of each item's path, taken in the constructor in the same order, and passed to the
     * image viewer so it can page through all items.
     */
    ArrayList<String> paths = new ArrayList<>();

    public MediaGridAdapter(Context context, ArrayList<MediaItem> mediaItems, String name) {
        this.items = mediaItems;
        this.context = context;
        for (int i = 0; i < mediaItems.size(); i++) {
            paths.add(mediaItems.get(i).getPath());
        }
        selectedItems = new SparseBooleanArray();
        selectedItems.clear();

    }

    /**
     * Storing true or deleting the key keeps the array size equal to the number of selected cells.
     */
    private void setItemSelected(int position, boolean selected) {
        if (selected) {
            selectedItems.put(position, selected);
            Log.e("position selected", String.valueOf(position));
        } else {
            selectedItems.delete(position);
        }

        // the view must requery the item status to update the select icon
        notifyDataSetChanged();
    }

    /**
     * The MIME type is guessed from the file name's extension; for example "a.jpg" gives
     * "image/jpeg", so this returns true, while an unknown extension gives null and false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }


    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_list_item, parent, false);

        return new MediaViewHolder(view);
    }
    /**
     * Installs a new array rather than emptying the old one, so a reference taken earlier from
     * getSelectedItems keeps the old selection.
     */
    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        selectedItems.clear();
        notifyDataSetChanged();
    }
    public void toggleSelection(int position) {
        // A missing key reads as false, so the first toggle on position 3 stores true and the
        // second deletes it.
        setItemSelected(position, !selectedItems.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView playIcon;
        RelativeLayout selectLayout;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            playIcon = itemView.findViewById(R.id.play_icon);
            selectLayout = itemView.findViewById(R.id.select_layout);
        }
    }

    public int getSelectedCount() {
        // Equals the number of selected items, since deselected positions are deleted rather than
        // stored as false.
        return selectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }


    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position) {

        String path = items.get(position).getPath();
        // thumbnail(0.5f) first shows a half-size version of the file while the full image loads.
        Glide.with(context).load(path).thumbnail(0.5f).into(holder.thumbnail);

        if (isImageFile(items.get(position).getPath())) {
            holder.playIcon.setVisibility(View.GONE);

        } else if (isVideoFile(items.get(position).getPath())) {
            holder.playIcon.setVisibility(View.VISIBLE);


        }
        // Selected cells show the select overlay and lose their click listener in this bind.
        if (selectedItems.get(position)) {
            holder.selectLayout.setVisibility(View.VISIBLE);
            // The overlay hides the thumbnail's own click handling; the listener is set again when
            // the cell is bound as unselected.
            holder.thumbnail.setOnClickListener(null);
        } else {
            holder.selectLayout.setVisibility(View.GONE);


            // The listener captures the bind-time position, which stays correct because every
            // change calls notifyDataSetChanged and rebinds all cells.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While items are selected, a tap only toggles the selection.
                    if (selectedItems.size() > 0) {
                        return;
                    }
                    Intent intent;
                    if (isImageFile(items.get(position).getPath())) {

                        intent = new Intent(context, ImageOpeningActivity.class);
                        intent.putStringArrayListExtra("Key_array", paths);
                        // The start index goes to a shared preference named POSITION rather than
                        // an intent extra, so the viewer must read it from there; the full path
                        // list goes in the extra.
                        FileUtils.savePreference(context, "POSITION", String.valueOf(position));

                    } else if (isVideoFile(items.get(position).getPath())) {


                        intent = new Intent(context, VideoPlayActivity.class);
                        intent.setAction("Status_Videos");
                        intent.putExtra("video_path", items.get(position).getPath());
                    } else {
                        // Paths that are neither image nor video open nothing.
                        return;
                    }
                    context.startActivity(intent);
                }
            });
        }

    }
}
