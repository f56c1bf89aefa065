package com.nordanix.statusdownloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.nordanix.statusdownloader.adapter.ImagePagerAdapter;
import com.nordanix.statusdownloader.files.FileUtils;

/**
 * Pages through the paths of the extra "Key_array", starting at the position saved under the
 * preference "POSITION".
 */
public class ImageOpeningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_opening);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter(this, getIntent().getStringArrayListExtra("Key_array")));
        viewPager.setCurrentItem(Integer.parseInt(FileUtils.getPreference(this, "POSITION")));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MainActivity rebuilds its section when it resumes with this value.
        MainActivity.callbackState = "call_back";
    }
}
