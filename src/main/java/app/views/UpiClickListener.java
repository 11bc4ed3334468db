/*
 * Forwards a click, together with the clicked view, to one of two static handlers chosen by kind.
 */
package app.views;

import android.view.View;

import com.cashfree.pg.ui.hidden.checkout.subview.payment.UPIView;

import playerui.SubviewClickHandler;

public final class UpiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public UpiClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View clickedView) {
        // Kind 0 needs a UPIView target and every other kind needs a SubviewClickHandler; a
        // mismatch throws ClassCastException when the click arrives.
        switch (kind) {
            case 0 -> UPIView.d((UPIView) target, clickedView);
            default -> SubviewClickHandler.handleClick((SubviewClickHandler) target, clickedView);
        }
    }
}
