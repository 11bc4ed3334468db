/*
 * Dispatches a click by kind. Kind 0 forwards to NetBankingView.a, and any other kind treats the
 * target as a list item holder whose adapter position selects an action on its enclosing
 * StyledPlayerControlView.
 */
package app.views;

import android.view.View;

import com.cashfree.pg.ui.hidden.checkout.subview.payment.NetBankingView;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;

public final class NetBankingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public NetBankingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> NetBankingView.a((NetBankingView) target, view);
            default -> {
                StyledPlayerControlView.f_2 holder = (StyledPlayerControlView.f_2) target;
                StyledPlayerControlView view1 = holder.this$0;
                // Any position other than 0 or 1, including a negative one, falls through to
                // dismissing A0.
                int index = holder.getAdapterPosition();
                // Position 0 passes z0 to e and position 1 passes F0; for example, a click on the
                // second row calls e(F0).
                if (index == 0) {
                    view1.e(view1.z0);
                } else {
                    if (index == 1) {
                        view1.e(view1.F0);
                    } else {
                        view1.A0.dismiss();
                    }
                }
            }
        }
    }
}
