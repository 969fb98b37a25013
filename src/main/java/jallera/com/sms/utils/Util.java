package jallera.com.sms.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Image helpers for uploads. */
public class Util {

    private static final int MAX_SIDE = 1024;

    /** Scales the image at the path down to at most 1024 px a side and writes it as a JPEG in the cache. */
    public static File getCompressed(Context context, String path) throws IOException {
        // decodeFile returns null for a file that cannot be read or is not an image.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        // The longer side is scaled to 1024: 4000x3000 gives 0.256, which rounds to 1024x768.
        // Smaller images keep scale 1 and are not enlarged.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The file goes to the cache directory, which the system may clear. Callers should upload
        // it soon.
        File compressed = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            // JPEG at quality 80, so any transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return compressed;
    }
}
