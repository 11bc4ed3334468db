/*
 * Times an image load in milliseconds. j records the start time, and e stores the elapsed time in
 * field s of the timed drawable and invalidates it. If e runs before any j, startTimeMillis is
 * still -1, so the elapsed value is the current time plus one.
 */
package image.timing;

import android.graphics.drawable.Animatable;

import o8.d_2;

import p8.a_2;

public final class ImageLoadTimingListener extends d_2 {
    public ImageListener listener;
    public long startTimeMillis = -1;

    public ImageLoadTimingListener(a_2 timedDrawable) {
        this.listener = timedDrawable;
    }

    @Override
    public final void e(String id, Object imageInfo, Animatable animatable) {
        long currentTimeMillis = System.currentTimeMillis();
        ImageListener imageListener = this.listener;
        if (imageListener != null) {
            long elapsed = currentTimeMillis - this.startTimeMillis;
            a_2 timedDrawable = (a_2) imageListener;
            timedDrawable.s = elapsed;
            timedDrawable.invalidateSelf();
        }
    }

    @Override
    public final void j(Object callerContext, String id) {
        this.startTimeMillis = System.currentTimeMillis();
    }
}
