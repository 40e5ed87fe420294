/*
 * Image sticker that also keeps the file path its bitmap was decoded from, set at construction.
 */
package unnamed;

import android.content.Context;

/**
 * A photo of the canvas, single or in a collage cell, with the file it was decoded from.
 */
public class PhotoItem extends ImageSticker {
    public String path;

    public PhotoItem(Context context, String path) {
        super(context);
        this.path = path;
    }
}
