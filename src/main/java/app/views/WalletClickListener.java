/*
 * Sends a click and its view to WalletView.d for kind 0 and to TestActivity.handleModuleTestClick
 * for any other kind.
 */
package app.views;

import android.view.View;

import com.cashfree.pg.ui.hidden.checkout.subview.payment.WalletView;
import com.bralanor.coregame.TestActivity;

public final class WalletClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public WalletClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (kind) {
            // The target is cast only when a click arrives, so a target type that does not match
            // the kind fails at click time, not at construction.
            case 0 -> WalletView.d((WalletView) target, clickedView);
            default -> TestActivity.handleModuleTestClick((TestActivity) target, clickedView);
        }
    }
}
