/*
 * Stand-in for Androids by 1993hzw (cn.forward.androids.views) UserEntity: not the real library,
 * only what this project calls.
 */
package cn.forward.androids.views;

import android.graphics.Bitmap;

/** One entry of a BitmapScrollPicker: a picture and the name shown under it. */
public class UserEntity {
    private final Bitmap mBitmap;
    private final String mName;

    public UserEntity(Bitmap bitmap, String name) {
        mBitmap = bitmap;
        mName = name == null ? "" : name;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getName() {
        return mName;
    }
}
