/*
 * Empties the app's external files directory by deleting depth-first, keeping the directory
 * itself.
 */
package com.ralravo.android.core.io;

import android.content.Context;

import java.io.File;

/** File helpers. */
public final class IOUtils {

    private IOUtils() {
    }

    /** Deletes everything under the app's external files directory. */
    public static void deleteExternalFiles(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            deleteContents(dir);
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a directory or can't be read; nothing is deleted
        // then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first, because File.delete removes a directory only when it is
                // empty.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
