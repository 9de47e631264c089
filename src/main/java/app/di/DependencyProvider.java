/*
 * Provider subtype that ScopedProvider accepts and wraps for single-instance caching.
 */
package app.di;

import javax.inject.Provider;

public interface DependencyProvider<T> extends Provider<T> {
}
