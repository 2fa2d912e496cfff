/*
 * A single method that turns a file path into a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapLoader {
    Bitmap loadBitmap(String path);
}
