/*
 * Holds, in final fields set once by the constructor, the item list, the thumbnail cursor source,
 * the g_2 loader and the ContentResolver used together for loading mini thumbnails.
 */
package media.thumbnail;

import android.content.ContentResolver;

import bb.g_2;

import java.util.ArrayList;

/**
 * The dependencies for loading mini thumbnails.
 */
public final class ThumbnailRequest {
    public final ContentResolver resolver;
     public final ArrayList items;
    public final ThumbnailCursorSource cursorSource;
    public final g_2 loader;

    public ThumbnailRequest(ArrayList items, ThumbnailCursorSource cursorSource, g_2 loader, ContentResolver resolver) {
        this.cursorSource = cursorSource;
        this.loader = loader;
        this.resolver = resolver;
        this.items = items;
    }
}
