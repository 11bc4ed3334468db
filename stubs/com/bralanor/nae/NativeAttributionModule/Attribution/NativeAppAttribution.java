// Stand-in for the maker's native attribution library (NAE; not in this tree, and its attribution
// server is not reached): it sends nothing. It keeps the params the app sets (the persistent ones in
// the app's preferences). No server answers initialisation, so it reports the attribution as failed
// and has no attribution data; the AppsFlyer data the app hands it is given back.
package com.bralanor.nae.NativeAttributionModule.Attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class NativeAppAttribution {
    private static NativeAppAttribution instance;

    private final SharedPreferences persistentParams;
    private final Bundle params = new Bundle();
    private volatile JSONObject appsflyerData;

    private NativeAppAttribution(Context context) {
        persistentParams = context.getSharedPreferences("nae_persistent_params", Context.MODE_PRIVATE);
    }

    public static synchronized NativeAppAttribution getInstance(Context context) {
        if (instance == null) instance = new NativeAppAttribution(context.getApplicationContext());
        return instance;
    }

    public void initialize(String hostUrl, NativeAppAttributionCallback callback, boolean isOemStore) {
        callback.onAttributionFailed();
    }

    public void initialize(String hostUrl, NativeAppAttributionCallback callback, Bundle launchParams) {
        synchronized (params) {
            params.putAll(launchParams);
        }
        callback.onAttributionFailed();
    }

    public void setUrlStr(String url, Bundle data) {
        synchronized (params) {
            params.putAll(data);
        }
    }

    public void setEnabled(boolean enabled) {
    }

    /** The attribution the server answered: none, as no server is reached. */
    public JSONObject getNAEData() {
        return null;
    }

    public void onAppsflyerAttributionDataAvailable(JSONObject data) {
        appsflyerData = data;
    }

    /** A copy of the AppsFlyer data handed in, or null before any. */
    public JSONObject fetchAppsflyerData() {
        JSONObject data = appsflyerData;
        if (data == null) return null;
        try {
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void setParam(String key, String value) {
        synchronized (params) {
            params.putString(key, value);
        }
    }

    public void setPersistantParam(String key, String value) {
        persistentParams.edit().putString(key, value).apply();
    }

    public void removeParam(String key) {
        synchronized (params) {
            params.remove(key);
        }
        persistentParams.edit().remove(key).apply();
    }

    public void clearParams() {
        synchronized (params) {
            params.clear();
        }
        persistentParams.edit().clear().apply();
    }

    /** The persistent params, then the others over them. */
    public Bundle getParams() {
        Bundle all = new Bundle();
        for (Map.Entry<String, ?> entry : persistentParams.getAll().entrySet()) {
            all.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        synchronized (params) {
            all.putAll(params);
        }
        return all;
    }

    public void sendEvent(String name) {
    }

    public void sendEvent(String name, Bundle data) {
    }
}
