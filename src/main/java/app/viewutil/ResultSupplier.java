/*
 * Single-method interface that produces a TResult value on demand.
 */
package app.viewutil;

public interface ResultSupplier<TResult> {
    TResult get();
}
