/*
 * Keeps one process-wide pair of Rx PublishSubjects, one for requests and one for results, so
 * publishers and listeners meet without holding references to each other. Subscribers only get
 * items published after they subscribe.
 */
package com.bralanor.pgpayment.comm.internal;

import android.util.Log;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.Observable;

public class RxBusJuspay
{
    private static RxBusJuspay mInstance;
    private PublishSubject<RxBusData> requestPublisher;
    private PublishSubject<RxBusData> resultPublisher;

    private RxBusJuspay(){
        resultPublisher = PublishSubject.create();
        requestPublisher = PublishSubject.create();
    }

    public static RxBusJuspay getInstance(){
        if(mInstance == null){
            mInstance = new RxBusJuspay();
        }

        return mInstance;
    }

    /**
     * Completing the old subjects ends current subscriptions; anyone still holding an old
     * Observable sees nothing more, so listeners must call listenRequest or listenResult again.
     */
    public void fullReset()
    {
        requestPublisher.onComplete();
        resultPublisher.onComplete();
        requestPublisher = PublishSubject.create();
        resultPublisher = PublishSubject.create();
    }

    public Observable<RxBusData> listenRequest(){
        return requestPublisher;
    }

    public Observable<RxBusData> listenResult(){
        return resultPublisher;
    }

    /**
     * data.toString() runs before onNext, so a null item throws here and is never published.
     */
    public void publishRequest(RxBusData data){
        Log.e("Acr", "Bus publish" + data.toString());
        requestPublisher.onNext(data);
    }

    public void publishResult(RxBusData result){
        Log.e("Acr", "Bus publish" + result.toString());
        resultPublisher.onNext(result);
    }

    /**
     * Only the request stream is replaced; result subscribers stay attached.
     */
    public void resetRequest()
    {
        this.requestPublisher.onComplete();
        this.requestPublisher = PublishSubject.create();
    }
}
