package app.di;

import javax.inject.Provider;

/**
 * A wrapping {@link Provider} which implements double-check locking to guarantee that only one instance
 * of T will be created per provider instance.
 *
 * @param <T> The type of object to provider
 */
public final class ScopedProvider<T> implements Provider<T> {

    /**
     * This sentinel can never equal a provided value, so even a null result counts as initialized
     * and is cached.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider<T> provider;
    public volatile Object instance = UNINITIALIZED;

    public ScopedProvider(DependencyProvider provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    public static Provider of(DependencyProvider provider) {
        // An already scoped provider is returned as it is, so it is never wrapped twice.
        if ((Object) provider instanceof ScopedProvider) {
            return provider;
        }
        return new ScopedProvider<>(provider);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // The volatile field is read once into a local, so the fast path needs only one read after
        // initialization.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // provider.get() can re-enter get() on the same thread, because the lock is
                    // reentrant, and may store an instance first. Only the same object is accepted
                    // in that case.
                    checkNotRecursive(instance, result);
                    instance = result;
                    // The provider is dropped once the instance is stored; it is never used again.
                    provider = null;
                }
            }
        }
        return (T) result;
    }

    // Fails if a recursive call already stored an instance different from the new one.
    public static void checkNotRecursive(Object sameInstance, Object otherInstance) {
        boolean initialized = sameInstance != UNINITIALIZED;
        if (initialized && sameInstance != otherInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + sameInstance
                            + " & "
                            + otherInstance
                            + ". This is likely due to a "
                            + "circular dependency.");
        }
    }
}
