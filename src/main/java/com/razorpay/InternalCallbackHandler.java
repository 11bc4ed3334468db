/*
 * Reports each payment outcome to analytics, then passes one result string to the held Razorpay
 * object's oncomplete; error results carry the SDK code inside the response JSON.
 */
package com.razorpay;

import collections.AssetPackStatesBase;

import java.util.HashMap;

import org.json.JSONObject;

// Tracks the payment result and hands it on to the Razorpay instance
final class InternalCallbackHandler implements RzpInternalCallback {

    /**
     * Must be non-null, since both callbacks call oncomplete on it.
     */
    private Razorpay razorpay;

    public InternalCallbackHandler(Razorpay razorpay) {
        this.razorpay = razorpay;
    }

    @Override
    public final void onPaymentError(int code, String response) {

        HashMap<String, Object> eventMap = AssetPackStatesBase.of("response", response);
        eventMap.put("code", code);

        AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOMUI_INTERNAL_CALLBACK_ERROR, AnalyticsUtil.getJSONResponse(eventMap));

        try {
            // Text that is not a JSON object throws here, so the catch forwards it raw without
            // sdk_error_code; e.g. {"a":1} with code 3 becomes {"a":1,"sdk_error_code":3}.
            JSONObject errorJSON = new JSONObject(response);
            errorJSON.put("sdk_error_code", code);
            razorpay.oncomplete(errorJSON.toString());
        } catch (Exception e) {
            AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOMUI_INTERNAL_CALLBACK_ERROR_EXCEPTION);
            e.printStackTrace();
            razorpay.oncomplete(response);
        }
    }

    @Override
    public final void onPaymentSuccess(String razorpayPaymentId) {

        AnalyticsUtil.trackEvent(AnalyticsEvent.CUSTOMUI_INTERNAL_CALLBACK_SUCCESS, AnalyticsUtil.getJSONResponse(razorpayPaymentId));
        // The payment id is passed on as-is, not wrapped in JSON.
        razorpay.oncomplete(razorpayPaymentId);
    }
}
