package app.animation;

import base.Supplier;

/**
 * Always supplies 3. As frames-to-prepare, any positive value enables preparation.
 */
public final class ConstantThreeSupplier implements Supplier {
    @Override
    public Object get() {
        return 3;
    }
}
