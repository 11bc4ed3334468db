/*
 * Dispatches a click by kind. Kinds 0 and 1 forward to payment view handlers. Any other kind
 * rebuilds D0's snapshot with the holder's indices, writes a label into y0.b[1] and dismisses A0.
 */
package app.views;

import android.view.View;

import com.cashfree.pg.ui.hidden.checkout.subview.payment.NetBankingView;
import com.cashfree.pg.ui.hidden.seamless.dialog.UPISeamlessBottomSheetDialog;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;

import playerui.ResourceIds;

import tracks.ConstantsHolder;

public final class PaymentClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PaymentClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> NetBankingView.b((NetBankingView) target, view);
            case 1 -> UPISeamlessBottomSheetDialog.g((UPISeamlessBottomSheetDialog) target, view);
            default -> {
                StyledPlayerControlView.a_2 holder = (StyledPlayerControlView.a_2) target;

                // When D0 is null the snapshot step is skipped, but the label update and the
                // dismiss still run.
                if (holder.this$0$.D0 != null) {
                    // The builder starts from D0's current snapshot, and each entry of holder.a is
                    // passed to withIndex in list order. For example, a list of [2, 5] calls
                    // withIndex(2) and then withIndex(5) before applySnapshot.
                    ConstantsHolder.Builder constantsHolderCopied =
                            new ConstantsHolder.Builder(holder.this$0$.D0.getSnapshot());

                    for (int i = 0; i < holder.a.size(); i++) {
                        constantsHolderCopied.withIndex(holder.a.get(i));
                    }

                    holder.this$0$.D0.applySnapshot(constantsHolderCopied.build());
                }

                // Slot 1 of y0.b receives the localized exo_track_selection_auto string, read
                // through the view's resources.
                holder.this$0$.y0.b[1] =
                        holder.this$0$.getResources().getString(ResourceIds.exo_track_selection_auto);
                holder.this$0$.A0.dismiss();
            }
        }
    }
}
