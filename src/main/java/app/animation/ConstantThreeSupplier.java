/*
 * Supplier whose get always returns the boxed Integer 3.
 */
package app.animation;

import com.facebook.common.internal.Supplier;

public final class ConstantThreeSupplier implements Supplier {
    @Override
    public Object get() {
        return 3;
    }
}
