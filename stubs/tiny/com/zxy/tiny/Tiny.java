/*
 * Stand-in for Tiny (com.zxy.tiny) Tiny: not the real library, only what this project calls.
 * Compresses a bitmap to a JPEG file for real: scaled down so its longer side is at most
 * FileCompressOptions.maxSize pixels, then Bitmap.compress at FileCompressOptions.quality. The
 * work runs on a worker thread; the callback runs on the main thread. Without an outfile the file
 * goes to the "tiny" folder under java.io.tmpdir (the app's cache folder on Android).
 */
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Tiny {
    private static final Tiny sInstance = new Tiny();

    public static Tiny getInstance() {
        return sInstance;
    }

    public Source source(Bitmap bitmap) {
        return new Source(bitmap);
    }

    public static class FileCompressOptions {
        /** JPEG quality, 0-100. */
        public int quality = 80;
        /** Longest side of the result in pixels. */
        public int maxSize = 1280;
        /** Path of the result; a new file in the cache folder when null. */
        public String outfile;
    }

    /** A picture to compress. */
    public static class Source {
        private final Bitmap mBitmap;

        Source(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public FileCompressEngine asFile() {
            return new FileCompressEngine(this);
        }
    }

    public static class FileCompressEngine {
        private final Source mSource;
        private FileCompressOptions mOptions = new FileCompressOptions();

        FileCompressEngine(Source source) {
            mSource = source;
        }

        public FileCompressEngine withOptions(FileCompressOptions options) {
            if (options != null) mOptions = options;
            return this;
        }

        public void compress(final FileWithBitmapCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap result = null;
                    String outfile = null;
                    Throwable error = null;
                    try {
                        if (mSource.mBitmap == null) throw new IOException("no picture");
                        result = scaled(mSource.mBitmap);
                        File out = mOptions.outfile != null ? new File(mOptions.outfile)
                                : new File(new File(System.getProperty("java.io.tmpdir"), "tiny"),
                                "tiny-" + System.currentTimeMillis() + ".jpg");
                        File dir = out.getParentFile();
                        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                        try (OutputStream os = new FileOutputStream(out)) {
                            if (!result.compress(Bitmap.CompressFormat.JPEG, mOptions.quality, os)) {
                                throw new IOException("compress failed");
                            }
                        }
                        outfile = out.getAbsolutePath();
                    } catch (IOException | RuntimeException e) {
                        error = e;
                        result = null;
                    }
                    final boolean ok = error == null;
                    final Bitmap bitmap = result;
                    final String path = outfile;
                    final Throwable t = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.callback(ok, bitmap, path, t);
                        }
                    });
                }
            }, "tiny-compress").start();
        }

        private Bitmap scaled(Bitmap b) {
            int longSide = Math.max(b.getWidth(), b.getHeight());
            if (mOptions.maxSize <= 0 || longSide <= mOptions.maxSize) return b;
            float scale = mOptions.maxSize / (float) longSide;
            return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
                    Math.max(1, Math.round(b.getHeight() * scale)), true);
        }
    }
}
