/*
 * Rounds the corners of images Glide loads, with a radius given in dp and turned into pixels once
 * when the transform is built. Two instances with the same pixel radius compare equal, hash alike
 * and write the same bytes into the disk cache key, so Glide can reuse cached results between
 * them.
 */
package com.dalrilor.bibinotes.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of a loaded image (5 dp radius).
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.dalrilor.bibinotes.view.GlideRoundTransform";
    private final int radius;

    public GlideRoundTransform(Context context) {
        this(context, 5);
    }

    public GlideRoundTransform(Context context, int dp) {
        // Example: 5 dp at density 2.0 gives a 10 px radius, and Math.round turns 1.5 × 5 = 7.5
        // into 8.
        radius = Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The radius follows the ID as four big-endian bytes, so keys differ whenever the pixel
        // radius differs.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
