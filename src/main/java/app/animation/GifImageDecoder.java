/*
 * Decodes an encoded animated image into an ImageInfo through the static
 * AnimatedImageFactory.gifDecoder. The AnimatedImageFactory kept in the shared
 * AnimatedFactoryV2Impl is created on first use with a DefaultBackendProvider. The buffer
 * reference is held only while decoding and is closed afterwards. When no gifDecoder is set, the
 * call throws UnsupportedOperationException.
 */
package app.animation;

import android.graphics.Bitmap;

import backend.AnimatedBackendProvider;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;

import decoder.ImageDecoder;

import image.EncodedImage;
import image.ImageInfo;
import image.QualityInfo;

import imagefactory.AnimatedImageFactory;

import options.DecodeOptions;

import references.CloseableReference;

public final class GifImageDecoder implements ImageDecoder {
    public final AnimatedFactoryV2Impl factory;

    public GifImageDecoder(AnimatedFactoryV2Impl factory) {
        this.factory = factory;
    }

    @Override
    public ImageInfo decode(EncodedImage encodedImage, int i, QualityInfo qualityInfo, DecodeOptions options) {
        AnimatedFactoryV2Impl afi = this.factory;
        // Both image decoders fill the same e field, so on a shared factory whichever decoder runs
        // first creates it.
        if (afi.e == null) {
            AnimatedBackendProvider backendProvider = new DefaultBackendProvider(afi);
            afi.e = new AnimatedImageFactory(backendProvider, afi.a);
        }
        AnimatedImageFactory decoder = afi.e;
        Bitmap.Config config = options.bitmapConfig;
        decoder.getClass();
        if (AnimatedImageFactory.gifDecoder != null) {
            CloseableReference<PooledByteBuffer> closeableReference = encodedImage.getBufferRef();
            closeableReference.getClass();
            try {
                PooledByteBuffer buffer = closeableReference.get();
                // A non-null q() goes straight to decodeBuffer; otherwise t() and the byte count
                // go to decodeNative.
                if (buffer.q() != null) {
                    return AnimatedImageFactory.toImage(options, AnimatedImageFactory.gifDecoder.decodeBuffer(buffer.q(), options));
                }
                return AnimatedImageFactory.toImage(options, AnimatedImageFactory.gifDecoder.decodeNative(buffer.t(), buffer.size(), options));
            } finally {
                // Runs on both return paths and on exceptions, so the reference is released
                // however decoding ends.
                CloseableReference.closeSafely(closeableReference);
            }
        }
        throw new UnsupportedOperationException("To encode animated gif please add the dependency to the animated-gif module");
    }
}
