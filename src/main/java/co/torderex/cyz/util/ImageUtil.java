/*
 * Recolours an ImageView's image: SRC_IN keeps the image's shape and transparency but paints every
 * visible pixel in the given colour.
 */
package co.torderex.cyz.util;

import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ImageUtil {

    /**
     * Tints the image with the colour.
     */
    public static void setImageColor(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
