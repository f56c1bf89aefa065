/*
 * Static stream helpers: a quiet close for an input or an output stream, and a buffered copy
 * between streams that reports the byte count, with an int variant that signals overflow.
 */
package d.a.a.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class b_2 {

    static {
        char separatorChar = File.separatorChar;
        StringWriter stringWriter = new StringWriter(4);
        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println();
        stringWriter.toString();
    }

    public static void a(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    public static void b(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies everything first, then returns -1 if the total exceeds Integer.MAX_VALUE, for example
     * a 3 GB stream.
     */
    public static int c(InputStream inputStream, OutputStream outputStream) throws IOException {
        long copied = d(inputStream, outputStream);
        if (copied <= 2147483647L) {
            return (int) copied;
        }
        return -1;
    }

    /**
     * Loops in 4096-byte chunks until read returns -1; with full reads, 10000 bytes go as 4096,
     * 4096 and 1808. Neither stream is flushed or closed.
     */
    public static long d(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        while (true) {
            int read = inputStream.read(buffer);
            if (-1 == read) {
                return count;
            }
            outputStream.write(buffer, 0, read);
            count += (long) read;
        }
    }
}
