// Stand-in for com.yaphetzhao.bitmapstomp4.YapVideoEncoder (BitmapsToMp4 library, not served by any registry), on org.jcodec.
package com.yaphetzhao.bitmapstomp4;

import android.graphics.Bitmap;
import android.util.Log;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.util.Arrays;

/**
 * Encodes the provider's bitmaps into an H.264 MP4 on a background thread. The frame size is the first
 * frame's, rounded down to even; transparent pixels are laid over white.
 */
public class YapVideoEncoder {
    private static final String TAG = "YapVideoEncoder";
    private final IYapVideoProvider<Bitmap> provider;
    private final File out;
    private final int fps;

    public YapVideoEncoder(IYapVideoProvider<Bitmap> provider, File out, int fps) {
        this.provider = provider;
        this.out = out;
        this.fps = fps > 0 ? fps : 25;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                encode();
            }
        }, TAG).start();
    }

    private void encode() {
        int total = provider.size();
        try {
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(out, fps);
            Picture picture = null;
            int[] pixels = null;
            for (int i = 0; i < total; i++) {
                Bitmap bitmap = provider.next();
                if (bitmap != null) {
                    if (picture == null) {
                        int w = Math.max(2, bitmap.getWidth() & ~1), h = Math.max(2, bitmap.getHeight() & ~1);
                        picture = Picture.create(w, h, ColorSpace.RGB);
                        pixels = new int[w * h];
                    }
                    toPicture(bitmap, picture, pixels);
                    encoder.encodeNativeFrame(picture);
                }
                provider.progress(Math.min(0.99f, (i + 1) / (float) total));
            }
            encoder.finish();
        } catch (Exception e) {
            Log.e(TAG, "encoding " + out + " failed", e);
        }
        provider.progress(1f);
    }

    private static void toPicture(Bitmap bitmap, Picture picture, int[] pixels) {
        int w = picture.getWidth(), h = picture.getHeight();
        int bw = Math.min(w, bitmap.getWidth()), bh = Math.min(h, bitmap.getHeight());
        if (bw < w || bh < h) {
            Arrays.fill(pixels, 0xFFFFFFFF);
        }
        bitmap.getPixels(pixels, 0, w, 0, 0, bw, bh);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int c = pixels[i], a = c >>> 24, white = 255 * (255 - a);
            rgb[j++] = (byte) ((((c >> 16) & 0xFF) * a + white) / 255 - 128);
            rgb[j++] = (byte) ((((c >> 8) & 0xFF) * a + white) / 255 - 128);
            rgb[j++] = (byte) (((c & 0xFF) * a + white) / 255 - 128);
        }
    }
}
