/*
 * Holds one shared placeholder load path, a map from multi-class keys to load paths and an atomic
 * slot for a pending key. The class has no methods, so every lookup, store and key swap goes
 * straight through these public fields.
 */
package app.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class ComponentRegistry {

    /**
     * A single static instance whose class parameters are all Object. Its one decode path has an
     * empty decoder list and a unit transcoder, and both null arguments are passed as written.
     */
    public static final LoadPath<?, ?, ?> EMPTY_ENTRY =
            new LoadPath<>(
                    Object.class, Object.class, Object.class,
                    Collections.singletonList(
                            new DecodePath<>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new UnitTranscoder<>(),
                                    null
                            )
                    ),
                    null
            );

    /**
     * As an AtomicReference, this slot can be set, swapped or cleared with compare-and-set from
     * several threads without a lock.
     */
    public final AtomicReference<MultiClassKey> pendingKey = new AtomicReference<>();
    /**
     * ArrayMap does no locking of its own, so callers must synchronize around this map whenever
     * more than one thread touches it.
     */
    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> typeMap = new ArrayMap<>();
}
