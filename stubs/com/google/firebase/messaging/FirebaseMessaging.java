// Stand-in for Firebase messaging's token source: written from the app's calls only. The token is
// random and made once per process; work runs on one daemon thread.
package com.google.firebase.messaging;

import app.core.DefaultApp;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseMessaging {
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
    private static FirebaseMessaging instance;

    public final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "messaging");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance(DefaultApp app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public String blockingGetToken() {
        return TOKEN;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        executor.execute(() -> source.setResult(blockingGetToken()));
        return source.getTask();
    }
}
