/*
 * Reads the image size first, then decodes a downsampled copy and crops it to the requested
 * thumbnail size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class BitmapUtils {

    /**
     * Decodes the image at path with the largest whole sample size that still covers width x
     * height, then crops it to exactly that size; options are ThumbnailUtils.extractThumbnail's.
     * Null when the file is not an image.
     */
    public static Bitmap decodeThumbnail(String path, int width, int height, int options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels;
        // non-positive sizes mean the file is no image.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        // The smaller of the two ratios keeps both sides at least as large as asked: 4000x3000 for
        // 200x200 gives min(20, 15) = 15. A target larger than the image gives 0, which is raised
        // to 1.
        decode.inSampleSize = Math.max(1, Math.min(bounds.outWidth / width, bounds.outHeight / height));
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, options);
    }
}
