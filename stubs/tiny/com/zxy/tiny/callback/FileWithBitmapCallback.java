/*
 * Stand-in for Tiny (com.zxy.tiny.callback) FileWithBitmapCallback: not the real library, only
 * what this project calls.
 */
package com.zxy.tiny.callback;

import android.graphics.Bitmap;

/** Result of a compression to a file: the compressed bitmap and the file's path, or the error. */
public interface FileWithBitmapCallback {
    void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t);
}
