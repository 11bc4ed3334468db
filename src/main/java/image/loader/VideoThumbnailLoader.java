/*
 * Serves video frames from MediaStore thumbnails when the request is small enough and asks for the
 * default frame. handles accepts only MediaStore uris with a "video" path segment. buildLoadData
 * returns a video thumbnail fetcher keyed by the uri, or null when either check fails.
 */
package image.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.InputStream;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;

public final class VideoThumbnailLoader
        implements ModelLoader<Uri, InputStream> {

    public final Context context;

    public VideoThumbnailLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public final boolean handles(@NonNull Uri uri) {
        if (MediaStoreUtil.isMediaStoreUri(uri)) {
            return uri.getPathSegments().contains("video");
        } else {
            return false;
        }
    }

    @Override
    public final LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        // only known sizes of at most 512x384 are served from MediaStore thumbnails
        boolean isThumbnailSize = width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
        // Starts at 1 and is set to 0 when the frame check fails, which then makes buildLoadData
        // return null.
        int defaultFrame = 1;
        if (!isThumbnailSize) {
            return null;
        } else {
            // a thumbnail only stands for the default frame (-1)
            Long targetFrame = options.get(VideoDecoder.TARGET_FRAME);
            // A missing option counts as a failure. Null or any frame other than -1, such as 1000,
            // yields null, while exactly -1 at 320x240 yields a fetcher.
            if (targetFrame == null || targetFrame != -1L) {
                defaultFrame = 0;
            }
            if (defaultFrame == 0) {
                return null;
            } else {
                Context context = this.context;
                // The key is the uri alone, so the same video requested at different small sizes
                // gets an equal ObjectKey.
                return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(context, uri));
            }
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
            return new VideoThumbnailLoader(this.context);
        }

        @Override
        public final void teardown() {
        }
    }

}
