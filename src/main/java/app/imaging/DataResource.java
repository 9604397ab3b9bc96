/*
 * Wraps one value, a Bitmap, a byte array or a File, as a Resource. The constructor used fixes
 * kind (0, 1 or 2), and getSize, getResourceClass and get each switch on kind to cast value back,
 * so a new kind needs a branch in all three.
 */
package app.imaging;

import app.bridge.Resource;

import android.graphics.Bitmap;

import bitmaps.BitmapSizes;

import java.io.File;

import util.Arguments;

public final class DataResource
    implements Resource
{

    private final void onDetach()
    {
    }

    private final void onStop()
    {
    }

    private final void recycleInternal()
    {
    }

    @Override
    public final int getSize()
    {
        // Any kind other than 0 or 1, which means a File, counts as size 1, while a 10-byte array
        // gives 10.
        switch (kind) {
            default:
                return 1;
            case 1:
                return ((byte[])value).length;
            case 0:
                return BitmapSizes.byteSize((Bitmap)value);
        }
    }

    @Override
    public final Class getResourceClass()
    {
        switch (kind) {
            default:
                // Returns the runtime class of the stored file object rather than File.class.
                return ((File)value).getClass();
            case 1:
                return byte[].class;
            case 0:
                return Bitmap.class;
        }
    }

    @Override
    public final Object get()
    {
        switch (kind) {
            default:
                return (File)value;
            case 1:
                return (byte[])value;
            case 0:
                return (Bitmap)value;
        }
    }

    @Override
    public final void recycle()
    {
    }

    public final int kind;
    public final Object value;

    public DataResource(Bitmap bitmap)
    {
        kind = 0;
        value = bitmap;
    }

    public DataResource(byte bytes[])
    {
        kind = 1;
        Arguments.requireNotNull(bytes, "Argument must not be null");
        value = bytes;
    }

    public DataResource(File file)
    {
        kind = 2;
        Arguments.requireNotNull(file, "Argument must not be null");
        value = file;
    }
}
