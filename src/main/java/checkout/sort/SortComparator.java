/*
 * Orders checkout items in one of two modes fixed at construction. Mode 0 compares PaymentOption
 * objects through NativeCheckoutDAO.a, and any other mode compares boxed Integers numerically.
 * Because the Comparator is raw, passing elements of the wrong type for the mode throws
 * ClassCastException at the cast.
 */
package checkout.sort;

import com.cashfree.pg.core.hidden.network.response.models.config.PaymentOption;
import com.cashfree.pg.ui.hidden.dao.NativeCheckoutDAO;

import java.util.Comparator;

import ph.e_2;

public final class SortComparator implements Comparator {
    public final int type;

    public SortComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (this.type) {
            case 0:
                return NativeCheckoutDAO.a(((PaymentOption) o1), ((PaymentOption) o2));
            default:
                Integer num1 = (Integer) o1;
                Integer num2 = (Integer) o2;
                int[] values = e_2.f;
                int intValue = num1.intValue();
                // -1 marks a missing value and sorts before any present one.
                int i = -1;
                if (intValue != -1) {
                    if (num2.intValue() != -1) {
                        // With both values present the result is their difference, so 3 against 7
                        // gives -4 and 7 against 3 gives 4.
                        i = num1.intValue() - num2.intValue();
                    } else {
                        // A present first value against a missing second sorts after it, so 5
                        // against -1 returns 1.
                        return 1;
                    }
                } else if (num2.intValue() == -1) {
                    return 0;
                }
                // Returns the difference from above, or the initial -1 when only the first value
                // is missing, so -1 against 5 sorts first.
                return i;
        }
    }
}
