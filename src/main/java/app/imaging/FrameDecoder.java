/*
 * Contract for a decode step given a MediaMetadataRetriever and a source object.
 */
package app.imaging;

import android.media.MediaMetadataRetriever;

public interface FrameDecoder
{

    public abstract void decode(MediaMetadataRetriever mediametadataretriever, Object source);
}
