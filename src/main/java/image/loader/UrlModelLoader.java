/*
 * Loads a java.net.URL by wrapping it in a GlideUrl and passing it to whichever
 * GlideUrl-to-InputStream loader the multi-factory supplies. Size and options go to that loader
 * unchanged, and its result is returned as is.
 */
package image.loader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.Options;

public final class UrlModelLoader
        implements ModelLoader<URL, InputStream> {
    public final ModelLoader<GlideUrl, InputStream> urlLoader;

    public UrlModelLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public final boolean handles(@NonNull URL uRL) {
        // Every URL is accepted, and whether it can actually load is left to the delegate.
        return true;
    }

    @Override
    public final LoadData<InputStream> buildLoadData(@NonNull URL url, int width, int height, @NonNull Options options) {
        return this.urlLoader.buildLoadData(new GlideUrl(url), width, height, options);
    }

    public static final class Factory
            implements ModelLoaderFactory<URL, InputStream> {
        @Override
        @NonNull
        public final ModelLoader<URL, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The delegate is looked up each time build is called.
            return new UrlModelLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public final void teardown() {
        }
    }

}
