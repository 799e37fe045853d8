// Stand-in for a native bsdiff patcher (a JNI library applying bsdiff patches to files): it hands
// on to the Java port io.sigpipe:jbsdiff.
package com.dolphin.browser.bspatch;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class BSPatch {

    private BSPatch() {
    }

    /**
     * Writes to newPath the file that the bsdiff patch at patchPath makes from oldPath. Returns 0
     * on success, 1 when a file can't be read or written, 2 when the patch is not a valid one.
     */
    public static int applyBSPatch(String oldPath, String newPath, String patchPath) {
        try {
            byte[] oldBytes = readFile(oldPath);
            byte[] patchBytes = readFile(patchPath);
            OutputStream out = new FileOutputStream(newPath);
            try {
                Patch.patch(oldBytes, patchBytes, out);
            } finally {
                out.close();
            }
            return 0;
        } catch (IOException e) {
            return 1;
        } catch (Exception e) {
            return 2;
        }
    }

    private static byte[] readFile(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(path), "r");
        try {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        } finally {
            file.close();
        }
    }
}
