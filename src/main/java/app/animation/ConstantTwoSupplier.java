/*
 * Supplier whose get always returns the boxed Integer 2.
 */
package app.animation;

import com.facebook.common.internal.Supplier;

public final class ConstantTwoSupplier implements Supplier {
    @Override
    public Object get() {
        return 2;
    }
}
