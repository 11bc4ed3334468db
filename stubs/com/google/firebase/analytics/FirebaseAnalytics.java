// Stand-in for Firebase Analytics (not served here): nothing leaves the process. Logged events and the
// user id are kept in memory, where a test can read them; user properties are dropped; the app
// instance id is made on the device once and kept in the app's preferences.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The measurement instance behind the API; the app reaches it as {@code a} to set user properties. */
    public final Measurement a = new Measurement();
    /** Every event logged, in order. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public volatile String userId;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics(context.getApplicationContext());
        return instance;
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences preferences = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
        synchronized (this) {
            String id = preferences.getString("app_instance_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("app_instance_id", id).apply();
            }
            return Tasks.forResult(id);
        }
    }

    /** logEvent, under the name and argument order the app calls it by. */
    public void a(Bundle params, String name) {
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** Logs a screen_view event, as the SDK does for a screen change. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName());
        a(params, "screen_view");
    }

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final class Measurement {
        /** Runs a measurement task (such as {@code xi.d2_2}). */
        public void b(Runnable task) {
            task.run();
        }
    }
}
