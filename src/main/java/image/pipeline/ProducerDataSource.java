/*
 * Concrete BaseProducerConsumer for an h1_2 producer that adds nothing beyond the base
 * constructor's subscription.
 */
package image.pipeline;

import aa.c0_2;
import aa.f1_2;
import aa.h1_2;

public final class ProducerDataSource<T> extends BaseProducerConsumer<T> {
    public ProducerDataSource(h1_2 producer, f1_2 settableProducerContext, c0_2 requestListener) {
        super(producer, settableProducerContext, requestListener);
    }
}
