/*
 * Builds an AnimatedBackend from a decoded result and its bounds. It lazily stores a BackendHelper
 * in the factory's g field and passes along the factory's d flag, with the same code as
 * DefaultBackendProvider.
 */
package app.animation;

import android.graphics.Rect;

import animated.AnimatedImageResult;

import backend.AnimatedBackend;
import backend.AnimatedBackendProvider;

import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;

import helpers.BackendHelper;

public final class CachedBackendProvider implements AnimatedBackendProvider {
    public final AnimatedFactoryV2Impl factory;

    public CachedBackendProvider(AnimatedFactoryV2Impl factory) {
        this.factory = factory;
    }

    @Override
    public AnimatedBackend get(AnimatedImageResult animatedImageResult, Rect rect) {
        AnimatedFactoryV2Impl afi = this.factory;
        // Created only on first use; later calls reuse the stored helper.
        if (afi.g == null) {
            afi.g = new BackendHelper();
        }
        BackendHelper cache = afi.g;
        boolean prefetch = afi.d;
        return new AnimatedBackend(cache, animatedImageResult, rect, prefetch);
    }
}
