package app.di;

/**
 * The type accepted by ScopedProvider; it adds no methods of its own.
 */
public interface DependencyProvider<T> extends h9.a_2<T> {
}
