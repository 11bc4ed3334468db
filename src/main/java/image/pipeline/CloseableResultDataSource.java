/*
 * Base producer data source whose results are x7.a_2 handles. Every incoming and returned result
 * passes through a_2.g, and c hands discarded results to a_2.m.
 */
package image.pipeline;

import aa.c0_2;
import aa.f1_2;
import aa.y0_2;

import x7.a_2;

public final class CloseableResultDataSource<T> extends BaseProducerConsumer {
    public CloseableResultDataSource(y0_2 producer, f1_2 settableProducerContext, c0_2 requestListener) {
        super(producer, settableProducerContext, requestListener);
    }

    @Override
    public final void c(Object result) {
        a_2.m((a_2) result);
    }

    @Override
    public final Object getResult() {
        return a_2.g((a_2) super.getResult());
    }

    @Override
    public final void onNewResult(Object result, int status, f1_2 producerContext) {
        super.onNewResult(a_2.g((a_2) result), status, producerContext);
    }
}
