/*
 * Asks a list of header parsers, in order, for an image's orientation or type, and returns the
 * first definite answer. Each method marks the stream first, wrapping it in a MarkableStream when
 * it cannot mark. It resets after every parser so each parser reads from the same starting point.
 */
package app.core;

import com.bumptech.glide.load.ImageHeaderParser;

import app.common.HeaderParser;
import app.imaging.MarkableStream;
import pool.ThumbnailLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class ImageTypeParser {
    public static int readOrientation(final ArrayList parsers, final InputStream is, final ThumbnailLoader byteArrayPool) throws IOException {
        // A null stream yields -1 without consulting any parser; an empty parser list also ends at
        // -1.
        if (is == null) {
            return -1;
        }
        InputStream wrapped = is;
        if (!is.markSupported()) {
            wrapped = new MarkableStream(is, byteArrayPool);
        }
        wrapped.mark(5242880);
        int i = 0;
        for (int size = parsers.size(); i < size; ++i) {
            final HeaderParser parser = (HeaderParser) parsers.get(i);
            try {
                final int orientation = parser.parseOrientation(wrapped, byteArrayPool);
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                // Runs in finally, so the rewind happens on a hit, a miss or an exception, before
                // the next parser or the caller reads the stream.
                wrapped.reset();
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType readType(final ArrayList list, final InputStream inputStream, final ThumbnailLoader byteArrayPool) throws IOException {
        // A null stream gives UNKNOWN. Otherwise the loop mirrors readOrientation, with UNKNOWN as
        // the miss value.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream wrapped = inputStream;
        if (!inputStream.markSupported()) {
            wrapped = new MarkableStream(inputStream, byteArrayPool);
        }
        wrapped.mark(5242880);
        int i = 0;
        for (int size = list.size(); i < size; ++i) {
            final HeaderParser parser = (HeaderParser) list.get(i);
            try {
                final ImageHeaderParser.ImageType type = parser.parseType(wrapped);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                wrapped.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
