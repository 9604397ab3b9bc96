/*
 * Produces a preview of one file in a coroutine: parsed CSV rows in mode 0, a downsampled Compose
 * ImageBitmap in mode 1, or the file's text in any other mode. create copies the file and mode
 * into a fresh instance for each start, invoke runs that copy's invokeSuspend with Unit, and
 * invokeSuspend does the blocking read and returns the result without suspending. Every mode
 * catches read errors and returns a fallback rather than throwing: an empty list, null, or a
 * message string.
 */
package app.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.compose.ui.graphics.AndroidImageBitmap_androidKt;
import androidx.compose.ui.graphics.ImageBitmap;

import java.io.File;

import app.io.TextFiles;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Loads a file preview in the background. Mode 0 parses CSV rows, mode 1 decodes an image,
 * any other mode reads plain text.
 */
public final class FilePreviewLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Picks the preview kind; create maps every value other than 0 and 1 to 2, which still lands
     * in the text branch.
     */
    public final int mode;
    public final File file;

    public FilePreviewLoader(File file, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.file = file;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (mode) {
            case 0:
                return new FilePreviewLoader(file, continuation, 0);
            case 1:
                return new FilePreviewLoader(file, continuation, 1);
            default:
                return new FilePreviewLoader(file, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object scopeArg, Object continuationArg) {
        CoroutineScope scope = (CoroutineScope) scopeArg;
        Continuation continuation = (Continuation) continuationArg;
        switch (mode) {
            case 0:
                return ((FilePreviewLoader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((FilePreviewLoader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FilePreviewLoader) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (mode) {
            case 0:
                {
                    // Starts as Kotlin's empty list, so an oversized file or a failed parse still
                    // returns an empty row list rather than null.
                    Object rows = EmptyList.INSTANCE;
                    // Rethrows if the coroutine was resumed with a failure, before any file work
                    // starts.
                    ResultKt.throwOnFailure(result);
                    try {
                        // Size limit in bytes; CSV files above 5,000,000 bytes are never read and
                        // yield the empty list.
                        if (file.length() <= 5000000L) {
                            rows = FilePreviewUtils.parseCsv(TextFiles.readText(file));
                        }
                    } catch (Exception e) {
                        Log.e("FilePreview", "csv parse failed", e);
                    }
                    return rows;
                }
            case 1:
                {
                    ResultKt.throwOnFailure(result);
                    ImageBitmap image = null;
                    try {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        int sampleSize = 1;
                        // This first pass reads only the image dimensions into bounds and
                        // allocates no pixels.
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        int outWidth = bounds.outWidth;
                        int outHeight = bounds.outHeight;
                        // Downsample large images so that neither side exceeds about 2048 px
                        if (outWidth > 2048 || outHeight > 2048) {
                            // Doubles the sample size until both sides fall under 2048; example: a
                            // 5000×3000 image tries 2 (2500×1500, width still too big) then 4
                            // (1250×750), so it decodes at inSampleSize 4.
                            while (true) {
                                int next = sampleSize * 2;
                                sampleSize = next;
                                if (outWidth / next < 2048 && outHeight / next < 2048) {
                                    break;
                                }
                            }
                        }
                        options.inSampleSize = sampleSize;
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        // decodeFile returns null for unreadable or unsupported files, in which
                        // case the method returns null.
                        if (bitmap != null) {
                            image = AndroidImageBitmap_androidKt.asImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        Log.e("FilePreview", "decode image failed", e);
                    }
                    return image;
                }
            default:
                {
                    ResultKt.throwOnFailure(result);
                    // Returned if readText throws; files over 2,000,000 bytes get a separate
                    // message and are never read.
                    String text = "Unable to read file.";
                    try {
                        text = file.length() > 2000000L ? "File too large to preview." : TextFiles.readText(file);
                    } catch (Exception e) {
                        // keeps the fallback message
                    }
                    return text;
                }
        }
    }
}
