// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-process broadcast bus, one per Application. Receivers register for action names; a
 * broadcast reaches every receiver registered for its action at delivery time, always later on
 * the main thread, with an Intent carrying the action and the extras.
 */
public class XiaoTianBroadcastManager {
    /**
     * Gets each broadcast of an action it registered for. The third argument is the broadcast's
     * data object; no sendBroadcast form carries one, so it is null.
     */
    public interface Receiver<T> {
        void onReceiveXiaoTianBroadcast(Context context, Intent intent, T data);
    }

    private static XiaoTianBroadcastManager instance;

    private final Context appContext;
    private final Map<Receiver<?>, List<String>> registrations = new LinkedHashMap<>();

    private XiaoTianBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized XiaoTianBroadcastManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (application == null) {
            application = context;
        }
        if (instance == null || instance.appContext != application) {
            instance = new XiaoTianBroadcastManager(application);
        }
        return instance;
    }

    /** Registers the receiver for the action; registering the same pair twice changes nothing. */
    public synchronized void registerReceiver(Receiver<?> receiver, String action) {
        List<String> actions = registrations.get(receiver);
        if (actions == null) {
            actions = new ArrayList<>();
            registrations.put(receiver, actions);
        }
        if (!actions.contains(action)) {
            actions.add(action);
        }
    }

    /** Removes the receiver from every action; broadcasts not yet delivered skip it. */
    public synchronized void unregisterReceiver(Receiver<?> receiver) {
        registrations.remove(receiver);
    }

    public void sendBroadcast(String action) {
        sendBroadcast(action, null);
    }

    /** Queues the broadcast on the main thread; callable from any thread. */
    public void sendBroadcast(String action, Bundle extras) {
        final Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(intent);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) {
        List<Receiver<?>> targets = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Receiver<?>, List<String>> entry : registrations.entrySet()) {
                if (entry.getValue().contains(intent.getAction())) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (Receiver<?> receiver : targets) {
            synchronized (this) {
                if (!registrations.containsKey(receiver)) {
                    continue;
                }
            }
            ((Receiver<Object>) receiver).onReceiveXiaoTianBroadcast(appContext, intent, null);
        }
    }
}
