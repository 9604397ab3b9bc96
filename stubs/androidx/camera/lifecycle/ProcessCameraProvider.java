// Stand-in for CameraX's ProcessCameraProvider: CameraX binds under Robolectric's camera shadows but takes no picture there, so the camera is the device and its frames come from whoever plays it (frameSource).
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.IntFunction;

public final class ProcessCameraProvider {
    /** The device: the frame the camera facing a CameraSelector lens sees now, or null when there is no such camera. */
    public static volatile IntFunction<Bitmap> frameSource;

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<ImageCapture> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // This future is already complete, so listeners run at once. CameraX's future can still be
        // pending.
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
            @Override public boolean cancel(boolean mayInterrupt) { return false; }
            @Override public boolean isCancelled() { return false; }
            @Override public boolean isDone() { return true; }
            @Override public ProcessCameraProvider get() { return INSTANCE; }
            @Override public ProcessCameraProvider get(long timeout, TimeUnit unit) { return INSTANCE; }
        };
    }

    /**
     * This stub returns nothing, accepts only ImageCapture, and skips CameraX's main-thread check.
     * CameraX returns the bound Camera.
     */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, ImageCapture... useCases) {
        IntFunction<Bitmap> device = frameSource;
        if (device == null || device.apply(selector.getLensFacing()) == null) {
            throw new IllegalArgumentException("No available camera can be found with " + selector);
        }
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalStateException("The lifecycle is destroyed");
        }
        for (ImageCapture useCase : useCases) {
            useCase.bind(device, selector.getLensFacing());
            bound.add(useCase);
        }
    }

    public void unbindAll() {
        for (ImageCapture useCase : bound) useCase.bind(null, 0);
        bound.clear();
    }
}
