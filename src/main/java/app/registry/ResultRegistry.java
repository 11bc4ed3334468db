package app.registry;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import keys.KeyType;

public final class ResultRegistry {
    public final z.b_2<KeyType, List<Class<?>>> resultMap = new z.b_2<>();
    /**
     * Starts null. AtomicReference allows compare-and-set without locking.
     */
    public final AtomicReference<KeyType> pendingKey = new AtomicReference<>();
}
