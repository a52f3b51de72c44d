/*
 * onCreate wraps the subscriber set in a MessengerNotifier registered with ResultPublisher, and
 * onDestroy takes that same notifier out. Clients reach the handler through the binder that onBind
 * returns.
 */
package com.opensignal.datacollection.measurements;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ResultPublisher;
import unnamed.MessengerNotifier;

/**
 * Bound clients send MSG_REGISTER (1) or MSG_UNREGISTER (2) with replyTo; each registered
 * Messenger is told of every measurement result.
 */
public class CoreMeasurementListenerService extends Service {
    /**
     * A concurrent set, because the handler adds on the main thread while send can drop dead
     * clients; a client that registers twice is kept once.
     */
    public final Set<Messenger> subscribers = ConcurrentHashMap.newKeySet();
    public MessengerNotifier notifier;

    /**
     * Runs on the main looper; a message without replyTo, or with any other code, is ignored.
     */
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && msg.replyTo != null) {
                subscribers.add(msg.replyTo);
            } else if (msg.what == 2 && msg.replyTo != null) {
                subscribers.remove(msg.replyTo);
            }
        }
    });

    public static void send(CoreMeasurementListenerService service, Messenger messenger, int code) {
        try {
            messenger.send(Message.obtain(null, code));
        } catch (RemoteException e) {
            service.subscribers.remove(messenger);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new MessengerNotifier(this, subscribers);
        ResultPublisher.resultListeners.add(notifier);
    }

    @Override
    public void onDestroy() {
        ResultPublisher.resultListeners.remove(notifier);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
