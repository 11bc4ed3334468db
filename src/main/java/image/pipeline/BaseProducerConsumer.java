/*
 * Data source that starts work as soon as it is built. It stores the context's g into the
 * inherited field a and calls the request listener's b. It then subscribes to the producer through
 * a ConsumerListener, which routes results, failures and progress back here. The listener is
 * called before the subscription so that its b precedes any callback the producer raises.
 */
package image.pipeline;

import aa.c0_2;
import aa.f1_2;
import aa.y0_2;

public abstract class BaseProducerConsumer<T> extends d8.c_2<T> {
    public final f1_2 producerContext;
    public final v9.d_2 requestListener;

    public BaseProducerConsumer(y0_2 producer, f1_2 settableProducerContext, c0_2 requestListener) {
        ca.b_2.b();
        this.producerContext = settableProducerContext;
        this.requestListener = requestListener;
        a = settableProducerContext.g;
        ca.b_2.b();
        requestListener.b(settableProducerContext);
        ca.b_2.b();
        ca.b_2.b();
        producer.b(new ConsumerListener(this), this.producerContext);
        ca.b_2.b();
        ca.b_2.b();
    }

    @Override
    public final boolean close() {
        if (!super.close()) {
            return false;
        }
        // Listener f and context t run only when super.close() reports true and f() is false.
        if (!f()) {
            this.requestListener.f(this.producerContext);
            this.producerContext.t();
        }
        return true;
    }

    public void onNewResult(Object result, int status, f1_2 producerContext) {
        boolean isLast = aa.b_2.d(status);
        // Listener e fires only when j accepts the result and aa.b_2.d marks the status as last.
        if (this.j(producerContext.g, result, isLast) && isLast) {
            this.requestListener.e(this.producerContext);
        }
    }
}
