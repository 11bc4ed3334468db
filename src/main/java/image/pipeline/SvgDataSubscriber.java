/*
 * Handles a finished image data source only when f() is true. It calls m on a u9.b_2 payload,
 * clears flag j on the enclosing mp.j_2, and invalidates its SvgView.
 */
package image.pipeline;

import com.horcrux.svg.SvgView;

import mp.j_2;

public abstract class SvgDataSubscriber extends d8.d_2<x7.a_2<u9.c_2>> {
    @Override
    public final void f(d8.c_2 dataSource) {
        if (!dataSource.f()) {
            return;
        }
        x7.a_2 result = (x7.a_2) dataSource.getResult();
        if (result != null && (result.n() instanceof u9.b_2)) {
            ((u9.b_2) result.n()).m();
        }
        // The finally block hands the result to x7.a_2.m even if the invalidation throws.
        try {
            j_2 subscriber = (j_2) this;
            subscriber.a.j.set(false);
            SvgView svgView = subscriber.a.getSvgView();
            if (svgView != null) {
                svgView.invalidate();
            }
        } finally {
            x7.a_2.m(result);
        }
    }
}
