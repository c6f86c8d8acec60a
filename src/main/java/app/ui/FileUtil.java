/*
 * File and formatting helpers: unique cache file paths, uppercase hex text for bytes, readable
 * sizes using unit names from a string-array resource, filename extensions and saving a Drawable
 * as a PNG. The only state any method uses is the lazily created sizeFormat.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.valsarex.managerapk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

public class FileUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Same steps as AppUtils.createCacheFile: returns an unused random-named path in the cache
     * subfolder without creating the file, or null.
     */
    public static File createCacheFile(final Context context, final String subfolder,
                                       final String extension) {
        final File dir = new File(context.getCacheDir(), subfolder);
        if (!dir.exists() && !dir.mkdir()) {
            return null;
        }
        if (dir.exists() || dir.mkdirs() || dir.exists()) {
            if (dir.canWrite()) {
                File file = null;
                // New random names are drawn until one does not exist yet.
                while (file == null || file.exists()) {
                    file = new File(dir, UUID.randomUUID() + "." + extension);
                }
                return file;
            }
        }
        return null;
    }

    /**
     * Index 0 to 15 gives that nibble's uppercase hex digit.
     */
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first. For example, byte 0xAF is -81 as a Java
     * byte; masking with 0xFF gives 175, 175 >>> 4 = 10 gives 'A' and 175 & 0x0F = 15 gives 'F'.
     * An empty array gives an empty string.
     */
    public static String toHex(final byte[] data) {
        final char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; ++i) {
            final int j = data[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[j >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[j & 0x0F];
        }
        return new String(chars);
    }

    public static DecimalFormat sizeFormat;

    /**
     * Tries unit i by dividing by 1024^i and returns the first value below 1024. For example, 1536
     * bytes is 1536 at i = 0, then 1.5 at i = 1, giving "1.5" plus the second unit name. If no
     * unit fits, the raw byte count is returned with " B".
     */
    public static String formatSize(final Context context, final long sizeBytes) {
        if (sizeFormat == null) {
            //noinspection SpellCheckingInspection
            (sizeFormat = new DecimalFormat("#.##"))
                    .setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        }
        final String[] sizeUnits = context.getResources().getStringArray(R.array.size_units);
        for (int i = 0; i < sizeUnits.length; ++i) {
            float value = (float)sizeBytes / (float)Math.pow(1024, i);
            if (value < 1024) {
                return String.format("%s %s", sizeFormat.format(value), sizeUnits[i]);
            }
        }
        return sizeBytes + " B";
    }

    /**
     * Takes the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives an empty
     * string. A name with no dot gives null.
     */
    public static String getExtension(final String filename) {
        final int index = filename.lastIndexOf('.');
        return index == -1 ? null : filename.substring(index + 1);
    }

    /**
     * The drawable must report a positive intrinsic width and height for the bitmap to be created.
     * It is drawn at that size and written to the file as a PNG.
     */
    public static void saveDrawable(final Drawable drawable, final File file) throws IOException {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);

            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        } finally {
            // The bitmap is recycled even when drawing or writing throws, which frees its pixel
            // memory at once.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

}
