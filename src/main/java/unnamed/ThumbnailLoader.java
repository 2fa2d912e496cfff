/*
 * Decodes thumbnails by passing the path and the fixed arguments 200, 140 and 3 to
 * BitmapUtils.decodeThumbnail.
 */
package unnamed;

import android.graphics.Bitmap;

public class ThumbnailLoader implements BitmapLoader {
    @Override
    public Bitmap loadBitmap(String imagePath) {

        return BitmapUtils.decodeThumbnail(imagePath, 200, 140, 3);
    }
}
