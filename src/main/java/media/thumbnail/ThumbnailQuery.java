package media.thumbnail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Queries the path of a mini thumbnail in MediaStore.{Images,Video}.Thumbnails by the id in the last
 * segment of a {@link Uri}.
 */
public final class ThumbnailQuery implements ThumbnailCursorSource {

    public final ContentResolver resolver;
    /** 0 = images, anything else = video: picks which of the two thumbnails {@link Uri}s is queried. */
    public final int kind;

    public static final String[] IMAGE_PROJECTION = {MediaStore.Images.Thumbnails.DATA};
    public static final String[] VIDEO_PROJECTION = {MediaStore.Video.Thumbnails.DATA};

    /**
     * @param resolver {@link ContentResolver} with read access to {@link MediaStore}
     * @param kind 0 for {@link MediaStore.Images.Thumbnails}, anything else for
     *     {@link MediaStore.Video.Thumbnails}
     */
    public ThumbnailQuery(ContentResolver resolver, int kind) {
        this.resolver = resolver;
        this.kind = kind;
    }

    @Override
    public Cursor queryThumbnail(Uri rowUri) {
        // Only the id is taken from the row URI, and it is passed as a bound "?" argument. KIND
        // and MINI_KIND are constants joined into the selection.
        final String id = rowUri.getLastPathSegment();
        final Uri uri;
        // Any kind other than 0, including negative values, selects the video thumbnails table.
        switch (kind) {
            case 0:
                uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

                // ContentResolver may return a null Cursor. The caller owns the Cursor and must
                // close it.
                return resolver.query(
                        uri,
                        IMAGE_PROJECTION,
                        // Only MINI_KIND thumbnails.
                        MediaStore.Images.Thumbnails.KIND + " = " + MediaStore.Images.Thumbnails.MINI_KIND
                                + " AND " + MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
                        new String[]{id},
                        null
                );
            default:
                uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

                return resolver.query(
                        uri,
                        VIDEO_PROJECTION,
                        // MINI_KIND thumbnails for video.
                        MediaStore.Video.Thumbnails.KIND + " = " + MediaStore.Video.Thumbnails.MINI_KIND
                                + " AND " + MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                        new String[]{id},
                        null
                );
        }
    }
}
