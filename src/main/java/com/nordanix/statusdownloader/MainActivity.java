/*
 * Shows a navigation drawer whose items swap six status and sent-media fragments into the
 * frag_container view, or open the app store or a share sheet. onCreate builds the toolbar, drawer
 * and interstitial ad, and shows the Status_Images fragment once storage permissions are held,
 * otherwise after onRequestPermissionsResult reports them granted. The static currentSection
 * records the shown section, and onBackPressed and onResume read it to decide what to show. Some
 * navigation taps first show the interstitial ad, either on every tap or on every second tap
 * counted by adCounter.
 */
package com.nordanix.statusdownloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.nordanix.statusdownloader.fragments.SavedFilesFragment;
import com.nordanix.statusdownloader.fragments.SentGifsFragment;
import com.nordanix.statusdownloader.fragments.SentImagesFragment;
import com.nordanix.statusdownloader.fragments.SentVideosFragment;
import com.nordanix.statusdownloader.fragments.StatusImagesFragment;
import com.nordanix.statusdownloader.fragments.StatusVideosFragment;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * One counter shared by the Status_Images, Sent_Videos and Sent_Gifs items; each tap adds one
     * and the ad shows when the result is even. Starting at 1, the first such tap makes it 2 and
     * shows an ad, the next makes it 3 and skips it, whichever of the three items was tapped.
     */
    int adCounter = 1;
    private InterstitialAd interstitialAd;
    /**
     * Static, so it is shared across instances and outlives the activity within the process;
     * onCreate resets it. onBackPressed and onResume compare it against the exact strings assigned
     * in onNavigationItemSelected, so a new section must reuse the same spelling in all three
     * places.
     */
    public static  String currentSection ;
    /**
     * Static flag read by onResume, which reloads the current section only when it holds
     * "call_back"; this class itself assigns only "start_call_back" and "sth_call_back".
     */
    public static String callbackState = "start_call_back";
    /**
     * Returns true only when both the write and the read permission are granted; one alone is not
     * enough.
     */
    public    boolean hasStoragePermissions(Activity activity) {
        int write = ContextCompat.checkSelfPermission(activity,  "android.permission.WRITE_EXTERNAL_STORAGE");
        int read = ContextCompat.checkSelfPermission(activity,   "android.permission.READ_EXTERNAL_STORAGE");
        return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Lets onRequestPermissionsResult tell this request's answer apart from others delivered to
     * the activity.
     */
    private static final int MY_PERMISSIONS_REQUEST = 1002;

    /**
     * The order of this array fixes the indices that onRequestPermissionsResult reads: 0 is write,
     * 1 is read.
     */
    public  void requestStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" }, MY_PERMISSIONS_REQUEST);
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        callbackState="sth_call_back";
        FragmentTransaction transaction;
        Fragment fragment;

        // Each fragment branch creates a new fragment and replaces whatever the container holds,
        // so the previous section's fragment is not kept.
        if (id == R.id.nav_status_images) {
            adCounter++;
            if (adCounter % 2 == 0) {
                // Show the interstitial ad if one has loaded
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "No internet please connect.");
                }
            }
            currentSection = "Status_Images";
             transaction =    getSupportFragmentManager().beginTransaction();
            fragment = new StatusImagesFragment();
            transaction.replace(R.id.frag_container, fragment);
            transaction.commit();

        } else if (id == R.id.nav_status_videos) {
            currentSection = "Status_Videos";
            transaction = getSupportFragmentManager().beginTransaction();
            fragment = new StatusVideosFragment();
            transaction.replace(R.id.frag_container, fragment);
            transaction.commit();

        } else if (id == R.id.nav_sent_images) {
            // Unlike the counted items, Sent_Images and Saved_files try to show the ad on every
            // tap.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Log.d("TAG", "No internet please connect.");
            }
            currentSection = "Sent_Images";
            transaction =    getSupportFragmentManager().beginTransaction();
            fragment = new SentImagesFragment();
            transaction.replace(R.id.frag_container, fragment);
            transaction.commit();

        } else if (id == R.id.nav_saved_files) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Log.d("TAG", "No internet please connect.");
            }
            currentSection = "Saved_files";
            transaction = getSupportFragmentManager().beginTransaction();
            fragment = new SavedFilesFragment();
            transaction.replace(R.id.frag_container, fragment);
            transaction.commit();
        } else if (id == R.id.nav_sent_videos) {
            adCounter++;
            if (adCounter % 2 == 0) {
                // Show the interstitial ad if one has loaded
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "No internet please connect.");
                }

            }
            currentSection = "Sent_Videos";
            transaction = getSupportFragmentManager().beginTransaction();
            fragment = new SentVideosFragment();
            transaction.replace(R.id.frag_container, fragment);
            transaction.commit();
        } else if (id == R.id.nav_sent_gif) {
            adCounter++;
            if (adCounter % 2 == 0) {
                // Show the interstitial ad if one has loaded
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Log.d("TAG", "No internet please connect.");
                }

            }
            currentSection = "Sent_Gifs";
            transaction =    getSupportFragmentManager().beginTransaction();
            fragment = new SentGifsFragment();
            transaction.replace(R.id.frag_container, fragment);
            transaction.commit();

        } else if (id == R.id.nav_rate_review) {
            // The market: scheme opens the store app's page for this package; if no app handles
            // it, the exception is caught and a toast is shown instead.
            currentSection = "Rate_review";
            Intent linkToRate = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this.getPackageName()));
            try {
                startActivity(linkToRate);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.nav_share) {

            // Sends plain text with a Play Store web link built from this package name, letting
            // the system pick the receiving app.
            currentSection = "Share";
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Check out WhatsApp status downloader at: " + "https://play.google.com/store/apps/details?id=" + this.getPackageName());
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);
        }
        callbackState="sth_call_back";
        // The drawer closes after every item, including the rate and share items that leave the
        // fragment unchanged.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true marks the tapped item as handled so the navigation view shows it as
        // selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise from Status_Images it goes to the home
        // screen, and from any other section it returns to Status_Images. Example: on Sent_Gifs
        // one press shows Status_Images, and a second press goes home.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else if(currentSection.equals("Status_Images")) {
            // Starting the home intent moves to the launcher without finishing this activity, so
            // it stays in its task.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);

        } else {
            currentSection = "Status_Images";
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new StatusImagesFragment();
            transaction.replace(R.id.frag_container, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The whole setup runs in one try block; if any step throws, the steps after it are
        // skipped and the exception is only printed.
        setContentView(R.layout.activity_whatsapp_file);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The static fields are reset here because their values from an earlier instance may
            // still be present.
            callbackState = "start_call_back";
            currentSection = "Status_Images";


            // Initializes the ads SDK with the app id from resources before the interstitial below
            // is created and loaded.
            MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
            FragmentTransaction transaction;
            // If the check fails, the first section is shown only after the permission result
            // arrives in onRequestPermissionsResult. Replacing drops a section that the system
            // restored, as currentSection is reset above.
            if (hasStoragePermissions(this)) {

                transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new StatusImagesFragment();
                transaction.replace(R.id.frag_container, fragment);
                transaction.commit();
            } else {
                requestStoragePermissions(this);
            }

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's drawer icon to the drawer; syncState sets the icon to
            // match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_view);
            // A null tint list keeps each menu icon's own colors instead of one tint.
            navigationView.setItemIconTintList(null);
            navigationView.setNavigationItemSelectedListener(this);

           // The interstitial is created and loaded once, at the end of onCreate; the navigation
           // handlers check isLoaded and log a message when no ad is ready.
           interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whatsapp_file, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // An empty result array arrives when the permission request is interrupted; nothing is
            // shown then.
            if (!(grantResults.length > 0)) {
                return;
            }
            // Indices follow the order of the array in requestStoragePermissions.
            boolean write = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean read = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (write && read) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = new StatusImagesFragment();
                // Uses add rather than replace because onCreate committed no fragment to the
                // container when the permissions were missing.
                transaction.add(R.id.frag_container, fragment);
                transaction.commit();
            } else {
                // On denial the container stays empty apart from this toast; the request is not
                // repeated here.
                Toast.makeText(this, "Give permission to access the files", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.e("onResume: ", "Main Activity");
            Log.e("Callback value", callbackState);


            // The reload recreates the fragment for currentSection so its list is built again on
            // return to the activity.
            if ("call_back".equals(callbackState)) {
                if(currentSection.equals("Status_Images")) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new StatusImagesFragment();
                    transaction.replace(R.id.frag_container, fragment);
                    transaction.commit();
                }
                if(currentSection.equals("Status_Videos")) {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new StatusVideosFragment();
                    transaction.replace(R.id.frag_container, fragment);
                    transaction.commit();
                }

                if(currentSection.equals("Sent_Images")) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new SentImagesFragment();
                    transaction.replace(R.id.frag_container, fragment);
                    transaction.commit();
                }
                if(currentSection.equals("Sent_Videos")) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new SentVideosFragment();
                    transaction.replace(R.id.frag_container, fragment);
                    transaction.commit();
                }
                if(currentSection.equals("Sent_Gifs")) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new SentGifsFragment();
                    transaction.replace(R.id.frag_container, fragment);
                    transaction.commit();
                }
                if(currentSection.equals("Saved_files")) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new SavedFilesFragment();
                    transaction.replace(R.id.frag_container, fragment);
                    transaction.commit();
                }
                // Rate_review and Share have no fragment of their own, so they fall back to the
                // Status_Images fragment.
                if(currentSection.equals("Rate_review")||currentSection.equals("Share")) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = new StatusImagesFragment();
                    transaction.replace(R.id.frag_container, fragment);
                    transaction.commit();
                }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
