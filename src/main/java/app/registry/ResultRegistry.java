/*
 * Pairs a map from multi-class keys to lists of classes with an atomic slot for a pending key,
 * both exposed as bare public fields.
 */
package app.registry;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

public final class ResultRegistry {
    /**
     * ArrayMap is unsynchronized, so concurrent callers need their own lock.
     */
    public final ArrayMap<MultiClassKey, List<Class<?>>> resultMap = new ArrayMap<>();
    public final AtomicReference<MultiClassKey> pendingKey = new AtomicReference<>();
}
