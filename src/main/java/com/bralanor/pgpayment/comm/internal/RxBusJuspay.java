package com.bralanor.pgpayment.comm.internal;

import android.util.Log;

import bt.a_2;

import gs.k_2;

public class RxBusJuspay
{
    private static RxBusJuspay mInstance;
    private a_2<RxBusData> requestPublisher;
    private a_2<RxBusData> resultPublisher;

    private RxBusJuspay(){
        resultPublisher = new a_2<>();
        requestPublisher = new a_2<>();
    }

    public static RxBusJuspay getInstance(){
        if(mInstance == null){
            mInstance = new RxBusJuspay();
        }

        return mInstance;
    }

    /**
     * Listeners got earlier from listenRequest or listenResult stay on the old, completed
     * publishers. They must call listen again to receive later publishes.
     */
    public void fullReset()
    {
        requestPublisher.onComplete();
        resultPublisher.onComplete();
        requestPublisher = new a_2<>();
        resultPublisher = new a_2<>();
    }

    public k_2<RxBusData> listenRequest(){
        return requestPublisher;
    }

    public k_2<RxBusData> listenResult(){
        return resultPublisher;
    }

    public void publishRequest(RxBusData data){
        Log.e("Acr", "Bus publish" + data.toString());
        requestPublisher.onNext(data);
    }

    public void publishResult(RxBusData result){
        Log.e("Acr", "Bus publish" + result.toString());
        resultPublisher.onNext(result);
    }

    /**
     * Only the request side is replaced, so result listeners stay attached.
     */
    public void resetRequest()
    {
        this.requestPublisher.onComplete();
        this.requestPublisher = new a_2<>();
    }
}
