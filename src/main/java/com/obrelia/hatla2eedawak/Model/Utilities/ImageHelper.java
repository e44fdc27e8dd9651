/*
 * Shrinks a picture file in two decoding passes. The first pass reads only the dimensions, and the
 * second decodes at a power-of-two sample size. The result is written as a JPEG at quality 80 into
 * a new temporary file, and the source file is left untouched.
 */
package com.obrelia.hatla2eedawak.Model.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {
    private static final int MAX_SIDE = 1024;

    /** A JPEG copy of the picture, at most 1024 px on its longer side; null if it cannot be read or written. */
    public static File reduceFileSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight without allocating pixels. For an
        // unreadable file they are -1, so the loop below keeps sample at 1 and the real decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) return null;
        try {
            // Each call creates a new temp file; deleting it is left to the caller.
            File reduced = File.createTempFile("reduced", ".jpg");
            try (FileOutputStream out = new FileOutputStream(reduced)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return reduced;
        } catch (IOException e) {
            return null;
        }
    }
}
