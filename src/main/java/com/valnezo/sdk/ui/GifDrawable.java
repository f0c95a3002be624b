/*
 * Fetches an image from a URL on a shared pool of three threads, decodes it into one Bitmap, and
 * posts the result to the main thread, where finish stores it, redraws and tells the listener.
 * draw paints that bitmap stretched to the bounds, rotated by rotation degrees about the centre
 * and mirrored when flipHorizontal is set. With no bitmap it paints the failed placeholder after a
 * failure, or the loading placeholder before one. Only one frame is kept, so setPlaying just
 * redraws.
 */
package com.valnezo.sdk.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnezo.sdk.visible.DTOutcomeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a gif and draws it, rotated and flipped as asked. Until it is decoded it draws the
 * loading placeholder, after a failure the failed one (each only when set).
 */
public class GifDrawable extends Drawable {
    /**
     * Shared by every instance, so at most three downloads run at once and the rest wait in the
     * queue.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(3);
    /**
     * Results are posted here so frame, failed and the listener are only touched on the main
     * thread.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final Drawable loadingPlaceholder;
    /**
     * Not final because create sets it after the constructor has already started the download.
     */
    private Drawable failedPlaceholder;
    private final DTOutcomeListener listener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private boolean failed = false;
    private int rotation = 0;
    private boolean flipHorizontal = false;

    public static GifDrawable create(String url, Resources res, boolean loadingSet, Drawable loadingPlaceholder,
            boolean failedSet, Drawable failedPlaceholder, DTOutcomeListener listener) {
        GifDrawable drawable = new GifDrawable(url, loadingPlaceholder, res, loadingSet, listener);
        // Set before the download's result, which reaches the main thread only after this returns.
        drawable.failedPlaceholder = failedSet ? failedPlaceholder : null;
        return drawable;
    }

    /** Starts the download; the placeholder shows while loading only when usePlaceholder is set. */
    public GifDrawable(final String url, Drawable placeholder, Resources res, boolean usePlaceholder,
            DTOutcomeListener listener) {
        this.loadingPlaceholder = usePlaceholder ? placeholder : null;
        this.listener = listener;
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when decode throws, which finish reads as a failure.
                Bitmap decoded = null;
                try {
                    decoded = decode(url);
                } catch (Exception e) {
                    Log.w("Valnezo", "Image load failed: " + url + ": " + e);
                }
                final Bitmap result = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(result);
                    }
                });
            }
        });
    }

    private static Bitmap decode(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads to the end of the stream, buffering the whole body in memory before decoding.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // decodeByteArray returns null for bytes it cannot decode; throwing here makes bad
            // data fail the same way as a network error.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            return bitmap;
        } finally {
            // Runs on both the success path and the exception path.
            in.close();
        }
    }

    private void finish(Bitmap result) {
        frame = result;
        // A null result sets failed, so draw switches to the failed placeholder and isReady stays
        // false.
        failed = result == null;
        invalidateSelf();
        if (listener != null) {
            if (failed) {
                listener.onFailure();
            } else {
                listener.onSuccess();
            }
        }
    }

    /** A still gif has one frame; playing only asks for it to be drawn again. */
    public void setPlaying(boolean playing) {
        if (playing) {
            invalidateSelf();
        }
    }

    public boolean isReady() {
        return frame != null;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setRotation(int degree) {
        rotation = degree;
        invalidateSelf();
    }

    public void setFlipHorizontal(boolean flip) {
        flipHorizontal = flip;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size until the bitmap arrives.
        return frame == null ? -1 : frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame == null ? -1 : frame.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (frame != null) {
            canvas.save();
            // Rotation and flip both pivot on the bounds' centre; save and restore keep these
            // transforms from leaking into later drawing on the same canvas.
            canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
            if (flipHorizontal) {
                canvas.scale(-1, 1, bounds.exactCenterX(), bounds.exactCenterY());
            }
            canvas.drawBitmap(frame, null, bounds, paint);
            canvas.restore();
            return;
        }
        // Either placeholder may be null, in which case nothing is drawn.
        Drawable placeholder = failed ? failedPlaceholder : loadingPlaceholder;
        if (placeholder != null) {
            placeholder.setBounds(bounds);
            placeholder.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the bitmap through paint; placeholders draw with
        // their own settings.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
