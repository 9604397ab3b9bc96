/*
 * Holds a different resource per kind and reuses two Object fields, so each method casts them to
 * the type its kind expects, and calling it on the wrong kind fails with a ClassCastException. As
 * an ImageReader proxy, every reader call runs under one lock, and listener attach and detach
 * toggle a flag. As a codec factory, it builds a MediaCodec with one of two backends and releases
 * what it built if any step fails. A registry kind removes callbacks from a weak set and a list. A
 * queue kind lets only one thread at a time drain pending callbacks.
 */
package app.media2;

import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Trace;
import android.view.Surface;

import app.callback.PendingCallback;
import app.callback.CallbackArgs;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import app.image.ImageHolder;
import app.image.ImageWrapper;
import app.image.ListenerWrapper;

import app.request.Callback;
import app.request.CloseableCallback;

import app.camera.ImageReaderProxy;
import app.camera.ImageListener;

import app.codec.CodecCallback;
import app.codec.CodecListener;
import app.codec.CodecFactory;
import app.codec.CodecAdapter;
import app.codec.CodecInfo;
import app.codec.ThreadSupplier;
import app.codec.CodecWrapper;

import app.handler.MainHandlerHolder;

import app.os.HandlerFactory;

import app.web.CameraConfig;

/**
 * The fields change meaning by kind (kind 0 is now app.media2.ActivityBridge). Kind 2 holds an
 * ImageReader with guard as its lock. Kind 3 holds a weak set and a list. Kind 4 holds two thread suppliers. The
 * int constructor's other kinds use resource as the lock for a callback queue.
 */
public final class MediaResourceHolder implements ImageReaderProxy, CodecFactory {
    /**
     * Set to 2 or 4 by the typed constructors and to the caller's value otherwise; only toString
     * branches on it.
     */
    public final int kind;
    /**
     * Not final because the queue kind creates its ArrayDeque lazily in addCallback.
     */
    public Object guard;
    public final Object resource;
    /**
     * Starts true for kinds 2 and 4 and false for the int constructor. For the reader it means no
     * listener is attached, for the codec factory it enables the API 36 backend, and for the queue
     * it marks a drain in progress.
     */
    public boolean active;

    public MediaResourceHolder(ImageReader img) {
        this.kind = 2;
        this.guard = new Object();
        this.active = true;
        this.resource = img;
    }

    public MediaResourceHolder(ThreadSupplier threadSupplier, ThreadSupplier threadSupplier2) {
        this.kind = 4;
        this.resource = threadSupplier;
        this.guard = threadSupplier2;
        this.active = true;
    }

    public MediaResourceHolder(int i) {
        this.kind = i;
        switch (i) {
            case 3:
                // A set backed by a WeakHashMap holds its callbacks weakly, so an entry can vanish
                // once nothing else references it.
                this.resource = Collections.newSetFromMap(new WeakHashMap());
                this.guard = new ArrayList();
                break;
            default:
                // The plain object only serves as the queue lock, and guard stays null until the
                // first addCallback.
                this.resource = new Object();
                break;
        }
    }

    @Override // app.camera.ImageReaderProxy
    public final int getHeight2() {
        int height;
        // Reads take the same lock as close and image acquisition, so none of them overlap.
        synchronized (this.guard) {
            height = ((ImageReader) this.resource).getHeight();
        }
        return height;
    }

    @Override // app.camera.ImageReaderProxy
    public final int getWidth2() {
        int width;
        synchronized (this.guard) {
            width = ((ImageReader) this.resource).getWidth();
        }
        return width;
    }

    @Override // app.camera.ImageReaderProxy
    public final void close() {
        synchronized (this.guard) {
            ((ImageReader) this.resource).close();
        }
    }

    public final boolean removeCallback(Callback callback) {
        // A null callback counts as already removed and returns true without touching either
        // collection.
        if (callback == null) return true;
        boolean fromSet = ((Set) this.resource).remove(callback);
        boolean fromList = ((ArrayList) this.guard).remove(callback);
        boolean wasPresent = fromSet || fromList;
        // The callback is cleared only if it was found in at least one collection, for example if
        // it was present in the set only.
        if (wasPresent) {
            ((CloseableCallback) callback).clear();
        }
        return wasPresent;
    }

    @Override // app.codec.CodecFactory
    public CodecWrapper createCodec(CameraConfig cfg) throws IOException {
        CodecWrapper wrapper = null;
        String name = ((CodecInfo) cfg.info).name;
        MediaCodec codec = null;
        try {
            Trace.beginSection("createCodec:" + name);
            codec = MediaCodec.createByCodecName(name);
            CodecAdapter backend;
            int flags;
            // Kind 4 sets active true at construction, so on API 36 or later the CodecAdapter24
            // backend with flags 4 is used. On older devices it falls back to CodecCallback on the
            // thread from the guard supplier.
            if (this.active && Build.VERSION.SDK_INT >= 36) {
                backend = new app.adapter.CodecAdapter24(24, codec);
                flags = 4;
            } else {
                backend = new CodecCallback(codec, (HandlerThread) ((ThreadSupplier) this.guard).get());
                flags = 0;
            }
            // The wrapper's own thread comes from the resource supplier, which is separate from
            // the callback thread used in the fallback path.
            wrapper = new CodecWrapper(codec,
                    (HandlerThread) ((ThreadSupplier) this.resource).get(), backend, (CodecListener) cfg.listener);
            Trace.endSection();

            Surface surface = (Surface) cfg.surface;
            // Flag 8 is added only when no surface is given, the codec reports detached-surface
            // support, and the API level is 35 or higher. For example, API 36 with no surface
            // gives 4 | 8 = 12.
            if (surface == null && ((CodecInfo) cfg.info).detachedSurfaceSupported && Build.VERSION.SDK_INT >= 35) {
                flags |= 8;
            }
            CodecWrapper.configure(wrapper, (MediaFormat) cfg.format, surface,
                    (MediaCrypto) cfg.crypto, flags);
            return wrapper;
        } catch (Exception e) {
            // Releases the wrapper once it exists, otherwise the bare codec if one was created,
            // and then rethrows the original exception.
            if (wrapper == null) {
                if (codec != null) {
                    codec.release();
                }
            } else {
                wrapper.release();
            }
            throw e;
        }
    }

    @Override // app.camera.ImageReaderProxy
    public final ImageHolder acquireLatestImage2() {
        synchronized (this.guard) {
            Image image = null;
            try {
                image = ((ImageReader) this.resource).acquireLatestImage();
            } catch (RuntimeException e) {
                // That one uninitialized-reader message is treated as "no image" and returns null,
                // while any other runtime failure propagates.
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
            }
            if (image != null) {
                return new ImageWrapper(image);
            }
            return null;
        }
    }
    @Override // app.camera.ImageReaderProxy
    public final Surface getSurface() {
        Surface surface;
        synchronized (this.guard) {
            surface = ((ImageReader) this.resource).getSurface();
        }
        return surface;
    }
    @Override // app.camera.ImageReaderProxy
    public final int getImageFormat2() {
        int format;
        synchronized (this.guard) {
            format = ((ImageReader) this.resource).getImageFormat();
        }
        return format;
    }

    @Override // app.camera.ImageReaderProxy
    public final void detachListener() {
        synchronized (this.guard) {
            // Passing a null listener and handler unregisters the listener, and active goes back
            // to true.
            this.active = true;
            ((ImageReader) this.resource).setOnImageAvailableListener(null, null);
        }
    }
    @Override // app.camera.ImageReaderProxy
    public final void attachListener(ImageListener imageListener, Executor executor) {
        synchronized (this.guard) {
            this.active = false;
            ListenerWrapper listener = new ListenerWrapper(this, executor, imageListener);
            ImageReader imageReader = (ImageReader) this.resource;
            // The main-thread handler is created once through double-checked locking on
            // MainHandlerHolder, so image callbacks are posted to the main looper.
            Handler handler = MainHandlerHolder.handler;
            if (handler == null) {
                synchronized (MainHandlerHolder.class) {
                    if (MainHandlerHolder.handler == null) {
                        MainHandlerHolder.handler = HandlerFactory.createHandler(Looper.getMainLooper());
                    }
                }
                handler = MainHandlerHolder.handler;
            }
            imageReader.setOnImageAvailableListener(listener, handler);
        }
    }
    @Override // app.camera.ImageReaderProxy
    public final int getMaxImages2() {
        int maxImages;
        synchronized (this.guard) {
            maxImages = ((ImageReader) this.resource).getMaxImages();
        }
        return maxImages;
    }
    public void addCallback(PendingCallback callback) {
        synchronized (this.resource) {
            if (this.guard == null) {
                // The queue is created on first use, and this runs under the resource lock, the
                // same lock dispatch uses.
                this.guard = new ArrayDeque();
            }
            ((ArrayDeque) this.guard).add(callback);
        }
    }

    public void dispatchCallbacks(CallbackArgs args) {
        PendingCallback next;
        synchronized (this.resource) {
            // Returns at once if nothing was ever queued or another thread is already draining.
            // That running drain picks up callbacks added meanwhile and passes them its own args.
            if (this.guard == null || this.active) {
                return;
            } else {
                this.active = true;
            }
        }
        // For a queue holding a then b, this invokes a, then b, then finds the queue empty, clears
        // active and returns.
        while (true) {
            synchronized (this.resource) {
                next = (PendingCallback) ((ArrayDeque) this.guard).poll();
                if (next == null) {
                    this.active = false;
                    return;
                }
            }
            // The callback runs outside the lock, so other threads can enqueue while it executes.
            next.invoke(args);
        }
    }

    @Override // app.camera.ImageReaderProxy
    public final ImageHolder acquireNextImage2() {
        synchronized (this.guard) {
            Image image = null;
            try {
                image = ((ImageReader) this.resource).acquireNextImage();
            } catch (RuntimeException e) {
                if (!"ImageReaderContext is not initialized".equals(e.getMessage())) {
                    throw e;
                }
            }
            if (image != null) {
                return new ImageWrapper(image);
            }
            return null;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 3:
                // numRequests counts only the weak set and not the list, and isPaused prints the
                // active flag.
                return super.toString() + "{numRequests=" + ((Set) this.resource).size() + ", isPaused=" + this.active + "}";
            default:
                return super.toString();
        }
    }
}
