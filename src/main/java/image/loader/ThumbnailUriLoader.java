/*
 * Serves still images from MediaStore thumbnails for small requested sizes. handles accepts
 * MediaStore uris that have no video path segment. buildLoadData returns a thumbnail fetcher keyed
 * only by the uri, or null when the size is too large or unknown.
 */
package image.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;

public final class ThumbnailUriLoader
        implements ModelLoader<Uri, InputStream> {

    public final Context context;

    public ThumbnailUriLoader(@NonNull Context context) {
        // The application context is kept so that the loader does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public final boolean handles(@NonNull Uri uri) {
        if (MediaStoreUtil.isMediaStoreUri(uri)) {
            // Any path segment equal to "video" rejects the uri, which is the case
            // VideoThumbnailLoader accepts.
            return !uri.getPathSegments().contains("video");
        } else {
            return false;
        }
    }

    @Override
    public final LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        // only known sizes of at most 512x384 are served from MediaStore thumbnails
        boolean isThumbnailSize = width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
        if (!isThumbnailSize) {
            // Integer.MIN_VALUE marks an unknown size and is also rejected. For example, 512x384
            // passes, while 600x300 or MIN_VALUE by 200 yields null.
            return null;
        } else {
            Context context = this.context;
            return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(context, uri));
        }
    }

    public static final class Factory
            implements ModelLoaderFactory<Uri, InputStream> {
        public final Context context;

        public Factory(@NonNull Context context) {
            this.context = context;
        }

        @Override
        @NonNull
        public final ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ThumbnailUriLoader(this.context);
        }

        @Override
        public final void teardown() {
        }
    }

}
