/*
 * Lets one listener class serve three click targets. The constructor stores the target and a
 * selector, and onClick casts the target to the class that the selector names.
 */
package app.callbacks;

import android.view.View;

import com.cashfree.pg.core.api.ui.dialog.PVBottomSheetDialog;
import com.cashfree.pg.ui.hidden.checkout.dialog.ExitDialog;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.PayLaterView;

/**
 * Forwards a click to the handler of the target selected by {@code kind}.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                PVBottomSheetDialog.b((PVBottomSheetDialog) this.target, view);
                return;
            case 1:
                ExitDialog.b((ExitDialog) this.target, view);
                return;
            // Every kind other than 0 and 1 lands here, so the target must be a PayLaterView or
            // the cast fails.
            default:
                PayLaterView.c((PayLaterView) this.target, view);
                return;
        }
    }
}
