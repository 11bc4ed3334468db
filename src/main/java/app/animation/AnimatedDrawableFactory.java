/*
 * Turns an AnimatedImageInfo into a Drawable that plays its frames. create reads the decoded
 * result, asks the backend provider for an AnimatedBackend sized to the full image, chooses a
 * frame cache from the caching-strategy supplier, and wraps cache and backend in a FrameRenderer.
 * It then optionally adds background frame preparation and hands everything to an
 * AnimationCoordinator driven by the monotonic clock and the UI scheduler. supports is the gate
 * for create, which casts without checking.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import animated.AnimatedImage;
import animated.AnimatedImageResult;

import backend.AnimatedBackend;
import backend.AnimatedBackendProvider;
import backend.CachedFrames;

import base.Supplier;

import bitmaps.PlatformBitmapFactory;

import cache.CountingMemoryCache;

import caching.DefaultFrameCache;
import caching.FrameKeyFactory;
import caching.MemoryFrameCache;
import caching.StandaloneFrameCache;

import com.facebook.common.time.RealtimeSinceBootClock;

import coordination.AnimationCoordinator;

import drawables.AnimatedDrawable;

import executors.FramePreparingExecutor;
import executors.UiThreadExecutor;

import factories.DrawableFactory;

import frames.FrameAnimationBackend;
import frames.FrameCache;

import image.AnimatedImageInfo;
import image.ImageInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import keys.CacheKey;

import preparation.FramePreparer;
import preparation.PreparationStrategy;

import rendering.FrameInfoSource;
import rendering.FrameRenderer;

import time.MonotonicClock;

public final class AnimatedDrawableFactory implements DrawableFactory {
    public final PlatformBitmapFactory bitmapFactory;
    public final MonotonicClock clock;
    public final AnimatedBackendProvider backendProvider;
    public final ScheduledExecutorService uiScheduler;
    public final ExecutorService frameExecutor;
    public final CountingMemoryCache<CacheKey, ImageInfo> backingCache;
    /**
     * Set only from the constructor's ConstantThreeSupplier, so create always sees 3 frames to
     * prepare.
     */
    public final Supplier<Integer> framesToPrepareSupplier;
    /**
     * Set only from the constructor's ConstantTwoSupplier, so create always takes the strategy-2
     * branch.
     */
    public final Supplier<Integer> cachingStrategySupplier;

    public AnimatedDrawableFactory(CachedBackendProvider backendProvider, UiThreadExecutor uiScheduler, FramePreparingExecutor frameExecutor, RealtimeSinceBootClock clock, PlatformBitmapFactory bitmapFactory, CountingMemoryCache backingCache, ConstantTwoSupplier cachingStrategySupplier, ConstantThreeSupplier framesToPrepareSupplier) {
        this.backendProvider = backendProvider;
        this.uiScheduler = uiScheduler;
        this.frameExecutor = frameExecutor;
        this.clock = clock;
        this.bitmapFactory = bitmapFactory;
        this.backingCache = backingCache;
        this.cachingStrategySupplier = cachingStrategySupplier;
        this.framesToPrepareSupplier = framesToPrepareSupplier;
    }

    @Override
    public boolean supports(ImageInfo image) {
        return image instanceof AnimatedImageInfo;
    }

    @Override
    public Drawable create(ImageInfo image) {
        // Throws ClassCastException for any other ImageInfo subtype, so callers must check
        // supports first.
        AnimatedImageInfo animated = (AnimatedImageInfo) image;
        AnimatedImage firstBitmap;
        // Reads under the info's own lock; firstBitmap stays null when no result is attached yet.
        synchronized (animated) {
            AnimatedImageResult c = animated.result;
            firstBitmap = c == null ? null : c.image;
        }
        AnimatedImageResult result;
        synchronized (animated) {
            result = animated.result;
        }
        // getClass() throws NullPointerException when result is null, so create fails here before
        // any backend is built.
        result.getClass();
        Bitmap.Config config = firstBitmap != null ? firstBitmap.getBitmapConfig() : null;
        AnimatedImage bitmap = result.image;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Bounds cover the whole image: a 120 by 80 image gives Rect(0, 0, 120, 80).
        Rect rect = new Rect(0, 0, width, height);
        AnimatedBackend animationBackend = backendProvider.get(result, rect);
        // strategies 1 and 2 cache frames in the backing cache, 3 and others use a local frame cache
        int cachingStrategy = cachingStrategySupplier.get();
        FrameCache backend;
        // Example: strategy 2 reaches the inner else and gets a MemoryFrameCache with flag false,
        // strategy 1 differs only by passing true, and strategy 5 falls through to
        // DefaultFrameCache.
        if (cachingStrategy != 1) {
            if (cachingStrategy != 2) {
                if (cachingStrategy != 3) {
                    backend = new DefaultFrameCache();
                } else {
                    backend = new StandaloneFrameCache();
                }
            } else {
                int hashCode = result.hashCode();
                FrameKeyFactory cacheKeyFactory = new FrameKeyFactory(hashCode, false);
                CountingMemoryCache<CacheKey, ImageInfo> backing = this.backingCache;
                CachedFrames cacheBackend = new CachedFrames(cacheKeyFactory, backing);
                backend = new MemoryFrameCache(cacheBackend, false);
            }
        } else {
            int hashCode = result.hashCode();
            FrameKeyFactory cacheKeyFactory = new FrameKeyFactory(hashCode, false);
            CountingMemoryCache<CacheKey, ImageInfo> backing = this.backingCache;
            CachedFrames cacheBackend = new CachedFrames(cacheKeyFactory, backing);
            backend = new MemoryFrameCache(cacheBackend, true);
        }
        // The same FrameCache instance goes into this renderer and into the FrameAnimationBackend
        // below, so both work on one cache.
        FrameRenderer cachingBackend = new FrameRenderer(backend, animationBackend);
        int framesToPrepare = framesToPrepareSupplier.get();
        PreparationStrategy frameCache;
        FramePreparer framePreparer;
        // A zero or negative count turns preparation off and passes nulls to the backend; with the
        // constant 3, a PreparationStrategy of 3 and a FramePreparer on frameExecutor are built.
        if (framesToPrepare > 0) {
            frameCache = new PreparationStrategy(framesToPrepare);
            PlatformBitmapFactory factory = bitmapFactory;
            // Falls back to ARGB_8888 when the first read found no result and config stayed null.
            Bitmap.Config resolvedConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
            ExecutorService executor = frameExecutor;
            framePreparer = new FramePreparer(factory, cachingBackend, resolvedConfig, executor);
        } else {
            frameCache = null;
            framePreparer = null;
        }
        PlatformBitmapFactory factory = bitmapFactory;
        FrameInfoSource frameSource = new FrameInfoSource(animationBackend);
        FrameAnimationBackend drawableBackend = new FrameAnimationBackend(factory, backend, frameSource, cachingBackend, frameCache, framePreparer);
        MonotonicClock monotonic = this.clock;
        ScheduledExecutorService scheduler = uiScheduler;
        // drawableBackend fills two of the coordinator's constructor parameters.
        AnimationCoordinator coordinator = new AnimationCoordinator<>(drawableBackend, drawableBackend, monotonic, scheduler);
        return new AnimatedDrawable(coordinator);
    }
}
