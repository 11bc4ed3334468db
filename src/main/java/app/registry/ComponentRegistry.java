package app.registry;

import factory.ObjectFactory;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import keys.KeyType;

import loading.LoadPathResult;
import loading.ModelLoaderEntry;

/**
 * Holds one shared placeholder LoadPathResult plus a per-instance pending key and a map keyed by
 * KeyType.
 */
public final class ComponentRegistry {

    /**
     * Built only from Object classes, an empty list and nulls. This single static instance is
     * shared by every registry.
     */
    public static final LoadPathResult<?, ?, ?> EMPTY_ENTRY =
            new LoadPathResult<>(
                    Object.class, Object.class, Object.class,
                    Collections.singletonList(
                            new ModelLoaderEntry<>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new ObjectFactory<>(),
                                    null
                            )
                    ),
                    null
            );

    /**
     * Starts null until a key is set.
     */
    public final AtomicReference<KeyType> pendingKey = new AtomicReference<>();
    public final z.b_2<KeyType, LoadPathResult<?, ?, ?>> typeMap = new z.b_2<>();
}
