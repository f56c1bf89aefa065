package d.a.a.a.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import d.a.a.a.b_2;

public class a_2 {

    /**
     * Copies the bytes of source into dest, making dest's folder when it is missing. Both streams
     * are closed, also on failure. A file copied onto itself is left as it is.
     */
    public static void a(File source, File dest) throws IOException {
        if (source.getCanonicalFile().equals(dest.getCanonicalFile())) {
            return;
        }
        dest.getParentFile().mkdirs();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);
            b_2.d(inputStream, outputStream);
        } finally {
            b_2.a(inputStream);
            b_2.b(outputStream);
        }
    }
}
