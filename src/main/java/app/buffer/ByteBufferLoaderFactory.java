/*
 * Wraps raw data objects as loaders according to the type code fixed at construction: type 0 works
 * with ByteBuffer data, and every other code hands the object to a DirectLoader and has no data
 * class.
 */
package app.buffer;

import app.bridge.BufferLoader;

import java.nio.ByteBuffer;

import app.loader.LoaderFactory;
import app.loader.Loader;
import app.loader.DirectLoader;

public final class ByteBufferLoaderFactory implements LoaderFactory {
    public final int type;

    public ByteBufferLoaderFactory(int type) {
        this.type = type;
    }

    @Override // app.loader.LoaderFactory
    public Class getDataClass() {
        switch (this.type) {
            case 0:
                return ByteBuffer.class;
            default:
                // Non-zero types get a DirectLoader from wrap but have no data class to report.
                throw new UnsupportedOperationException("Not implemented");
        }
    }

    @Override // app.loader.LoaderFactory
    public Loader wrap(Object data) {
        switch (this.type) {
            case 0:
                // Data that is not a ByteBuffer fails here with a ClassCastException.
                return new BufferLoader(21, (ByteBuffer) data);
            default:
                return new DirectLoader(data);
        }
    }
}
