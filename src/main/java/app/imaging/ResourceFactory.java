/*
 * Builds a Resource from a source object, picking the wrapper by the kind passed to the
 * constructor. Kind 0 wraps a Bitmap and kind 1 a Drawable, and any other kind wraps a File, each
 * as a DataResource except the Drawable; handles returns true whatever the kind.
 */
package app.imaging;

import app.bridge.Resource;
import app.common.DecodeOptions;
import app.common.ResourceConverter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import drawables.DrawableResourceWrapper;

import java.io.File;

public final class ResourceFactory
    implements ResourceConverter
{

    @Override
    public final Resource build(Object source, int width, int height, DecodeOptions options)
    {
        switch (kind) {
            default:
                return new DataResource((File)source);
            case 1:
                Drawable drawable = (Drawable) source;
                // A null Drawable yields a null Resource instead of a wrapper.
                return drawable == null ? null : new DrawableResourceWrapper(drawable, 0);
            case 0:
                return new DataResource((Bitmap)source);
        }
    }

    @Override
    public final boolean handles(Object source, DecodeOptions options)
    {
        switch (kind) {
            default:
                break;

            case 2:
                return true;
        }
        return true;
    }

    public final int kind;

    public ResourceFactory(int kind)
    {
        this.kind = kind;
    }
}
