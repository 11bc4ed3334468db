/*
 * Bridges producer callbacks to the owning BaseProducerConsumer. h forwards each result together
 * with the owner's producer context, and i forwards progress. g reports a failure to the request
 * listener only when owner.h accepts it. f reads the owner's c flag while holding the owner's lock
 * and passes it to i_2.d.
 */
package image.pipeline;

import aa.b_2;

import t7.i_2;

public final class ConsumerListener extends b_2<Object> {
    public final BaseProducerConsumer owner;

    public ConsumerListener(BaseProducerConsumer producerConsumerWrapper) {
        this.owner = producerConsumerWrapper;
    }

    @Override
    public final void f() {
        BaseProducerConsumer producerConsumer = this.owner;
        synchronized (producerConsumer) {
            boolean closed;
            // Locks the same owner again, which Java allows because monitors are reentrant.
            synchronized (producerConsumer) {
                closed = producerConsumer.c;
            }
            i_2.d(closed);
        }
    }

    @Override
    public final void g(Throwable throwable) {
        if (this.owner.h(throwable, this.owner.producerContext.g)) {
            this.owner.requestListener.j(this.owner.producerContext, throwable);
        }
    }

    @Override
    public final void h(int status, Object result) {
        BaseProducerConsumer baseProducerConsumer = this.owner;
        baseProducerConsumer.onNewResult(result, status, baseProducerConsumer.producerContext);
    }

    @Override
    public final void i(float progress) {
        this.owner.i(progress);
    }
}
