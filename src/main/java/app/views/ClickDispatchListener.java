/*
 * Routes a click to one of two handlers chosen by kind, and passes the clicked view along only for
 * kind 0.
 */
package app.views;

import android.view.View;

import com.cashfree.pg.ui.hidden.checkout.subview.payment.EMIView;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;

public final class ClickDispatchListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View clickedView) {
        // Kind 0 hands the target and the view to EMIView.a. Every other kind calls
        // StyledPlayerControlView.a with the target alone.
        switch (kind) {
            case 0 -> EMIView.a((EMIView) target, clickedView);
            default ->
                    StyledPlayerControlView.a((StyledPlayerControlView) target);
        }
    }
}
