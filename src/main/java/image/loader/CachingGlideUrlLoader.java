/*
 * Turns a GlideUrl into load data backed by an HTTP fetcher. The url first passes through an
 * optional shared model cache, so equal urls resolve to one stored instance. The factory creates
 * one cache and hands it to every loader it builds, so all of those loaders share the same
 * lookups.
 */
package image.loader;

import androidx.annotation.NonNull;

import model.GlideUrl;
import model.ModelCache;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.ArrayDeque;

import data.HttpUrlFetcher;

import load.Option;
import load.Options;

public final class CachingGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Read from each request's Options in buildLoadData and passed to the fetcher as its timeout.
     */
    public static final Option<Integer> TIMEOUT = Option.a(2500, "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");
    public final ModelCache<GlideUrl, GlideUrl> modelCache;

    public CachingGlideUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public final boolean handles(@NonNull GlideUrl url) {
        return true;
    }

    @Override
    public final LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        GlideUrl url = model;
        ModelCache<GlideUrl, GlideUrl> cache = this.modelCache;
        // With a null cache, deduplication is skipped and the url is used as given.
        if (cache != null) {
            ModelCache.ModelKey key = ModelCache.ModelKey.a(url);
            Object cached = cache.cache.get(key);
            // hand the lookup key back to the shared key pool
            ArrayDeque keyQueue = ModelCache.ModelKey.KEY_QUEUE;
            synchronized (keyQueue) {
                keyQueue.offer(key);
            }
            GlideUrl cachedUrl = (GlideUrl) cached;
            // A new key is built for the put because the lookup key has already gone back to the
            // pool. On a miss the url maps to itself, so a later equal url reuses this instance.
            if (cachedUrl == null) {
                ModelCache.ModelKey newKey = ModelCache.ModelKey.a(url);
                this.modelCache.cache.put(newKey, url);
            } else {
                url = cachedUrl;
            }
        }
        int timeout = options.get(TIMEOUT).intValue();
        return new LoadData<>(url, new HttpUrlFetcher(url, timeout));
    }

    public static final class Factory
            implements ModelLoaderFactory<GlideUrl, InputStream> {
        public final ModelCache<GlideUrl, GlideUrl> modelCache;

        public Factory() {
            this.modelCache = new ModelCache<GlideUrl, GlideUrl>();
        }

        @Override
        @NonNull
        public final ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new CachingGlideUrlLoader(this.modelCache);
        }

        @Override
        public final void teardown() {
        }
    }

}
