package com.nordanix.statusdownloader.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

public class FileUtils {

    /**
     * The type is guessed from the file name alone, and the contents are not read. An unrecognised
     * or missing extension yields false.
     */
    public static boolean isImage(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideo(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isGif(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.equals("image/gif");
    }

    /**
     * dst is a directory. The copy keeps the source's name inside it, so "/a/x.jpg" to "/b" writes
     * "/b/x.jpg". An IOException goes to the caller.
     */
    public static void copyFile(Context context, String src, String dst) throws IOException {
        File source = new File(src);
        File dest = new File(dst, source.getName());
        // A file saved onto itself is left as it is, and a copy takes the time of the save.
        if (!source.getCanonicalFile().equals(dest.getCanonicalFile())) {
            org.apache.commons.io.FileUtils.copyFile(source, dest, false);
        }
        Log.e("src and dest", source.getPath() + " :: " + dest.getPath());

    }


    /**
     * A missing key returns an empty string, not null. Both methods use the same "MY_PREFERENCES"
     * file.
     */
    public static String getPreference(Context context,String var){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE);
       return settings.getString(var, "");
    }

    public static void savePreference(Context context,String var,String val){
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(var,val);
        // apply writes to disk asynchronously, but a read right after already sees the new value.
        editor.apply();
    }
}
