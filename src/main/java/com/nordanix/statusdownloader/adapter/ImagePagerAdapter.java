/*
 * Supplies ViewPager pages for a list of media file paths, one page per path. Image paths go
 * straight into a zoomable SubsamplingScaleImageView, while video paths get a Glide-decoded frame
 * as a preview plus a play button. Tapping a video page or its play button starts
 * VideoPlayActivity with that path. Pages are created in instantiateItem, added to the container,
 * and removed again in destroyItem.
 */
package com.nordanix.statusdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nordanix.statusdownloader.R;
import com.nordanix.statusdownloader.VideoPlayActivity;
import com.nordanix.statusdownloader.files.FileUtils;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the caller's list itself, not a copy; page positions index into it.
     */
    ArrayList<String> filePaths = new ArrayList<>();

    public ImagePagerAdapter(Context context, ArrayList<String> filePaths){
        this.context=context;
        this.filePaths = filePaths;
    }
    @Override
    public void destroyItem(ViewGroup container, final int position, Object object)
    {
        // Removes the page view that instantiateItem added, since that view is also the key object
        // for the page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return filePaths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged
        // instead of keeping stale views.
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page key is the inflated view itself, so identity comparison is enough.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the view is attached to the container only at the end, after
        // its listeners are set.
        View view = inflater.inflate(R.layout.image_open_item, null);
        final SubsamplingScaleImageView imageView = view.findViewById(R.id.imageView);
        ImageView playBtn = view.findViewById(R.id.playBtn);
        // Minimum dpi and double-tap zoom dpi are both 100, which bounds how far a user can zoom
        // in.
        imageView.setMinimumDpi(100);
        imageView.setDoubleTapZoomDpi(100);

if(FileUtils.isImage(filePaths.get(position))){
    playBtn.setVisibility(View.GONE);

    imageView.setImage(ImageSource.uri(filePaths.get(position)));
}
else if(FileUtils.isVideo(filePaths.get(position))){
    playBtn.setVisibility(View.VISIBLE);


    // Load a video frame as a bitmap for the preview
    Glide.with(context).asBitmap().load(filePaths.get(position)).into(new CustomTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            imageView.setImage(ImageSource.bitmap(resource));
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }
    });

}
        // A tap on the image only opens the player when the path is a video; taps on image pages
        // do nothing here.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FileUtils.isVideo(filePaths.get(position))){
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.setAction("Status_Videos");
                    intent.putExtra("video_path",filePaths.get(position));
                    context.startActivity(intent);
                }

            }
        });
        // Shown only on video pages, so it always starts the player with this page's path.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.setAction("Status_Videos");
                intent.putExtra("video_path",filePaths.get(position));
                context.startActivity(intent);

            }
        });
        // The page is inserted at index 0 of the container; the pager finds it through the
        // returned key object.
        container.addView(view, 0);
        return view;
    }
}
