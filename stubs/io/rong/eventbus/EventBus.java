// Stand-in for the event bus inside RongCloud IMKit (io.rong.eventbus), which the registry doesn't
// serve. Subscribers are found by method name (EventBus 2 style): a public one-argument method
// onEvent(X) runs on the posting thread, onEventMainThread(X) on the main thread, for every posted
// event that is an X. The kit posts a Message when one is received or sent, and the Event classes.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final boolean mainThread;

        Subscription(Object subscriber, Method method, boolean mainThread) {
            this.subscriber = subscriber;
            this.method = method;
            this.mainThread = mainThread;
        }
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        // A second register is ignored here; EventBus 2 throws an EventBusException for a
        // subscriber that is already registered.
        if (isRegistered(subscriber)) {
            return;
        }
        // A subscriber with no matching method is taken silently, where EventBus 2 throws; the
        // BackgroundThread and Async modes are not looked for.
        for (Method m : subscriber.getClass().getMethods()) {
            boolean onMain = m.getName().equals("onEventMainThread");
            if ((onMain || m.getName().equals("onEvent")) && m.getParameterTypes().length == 1) {
                try {
                    m.setAccessible(true);
                } catch (RuntimeException ignored) {
                    // a public method of a public class needs no access change
                }
                subscriptions.add(new Subscription(subscriber, m, onMain));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscriptions.removeIf(s -> s.subscriber == subscriber);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    public void post(Object event) {
        List<Subscription> targets = new ArrayList<>();
        synchronized (this) {
            for (Subscription s : subscriptions) {
                if (s.method.getParameterTypes()[0].isInstance(event)) {
                    targets.add(s);
                }
            }
        }
        for (Subscription s : targets) {
            if (s.mainThread && Looper.myLooper() != Looper.getMainLooper()) {
                main.post(() -> invoke(s, event));
            } else {
                invoke(s, event);
            }
        }
    }

    private void invoke(Subscription s, Object event) {
        synchronized (this) {
            if (!subscriptions.contains(s)) {
                return;
            }
        }
        try {
            s.method.invoke(s.subscriber, event);
        } catch (IllegalAccessException e) {
            Log.w("EventBus", "cannot call " + s.method + ": " + e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A subscriber's exception reaches the poster here; EventBus 2 by default logs it and
            // posts a SubscriberExceptionEvent.
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        }
    }
}
