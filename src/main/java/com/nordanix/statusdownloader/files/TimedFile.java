/*
 * Pairs a file with its last-modified time, read once at construction, so lists sort oldest first
 * by that time.
 */
package com.nordanix.statusdownloader.files;

import java.io.File;

public class TimedFile implements Comparable {

    public File file;

    public long modified;

    public TimedFile(File file) {
        this.file = file;
        this.modified = file.lastModified();
    }

    @Override
    public int compareTo(Object o) {
        long l = ((TimedFile)o).modified;
        return Long.compare(this.modified, l);
    }
}
