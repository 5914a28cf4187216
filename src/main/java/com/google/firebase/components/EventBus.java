/*
 * Delivers each event to the handlers registered for its exact type, each on the executor given
 * when it subscribed, or the default one. Events published before drainPendingEvents are held in a
 * queue. Draining replays them once and switches publish to immediate delivery for good.
 * Subscription changes and the queue swap happen under the object's lock, while handler calls
 * happen outside it.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    private final Executor defaultExecutor;
    @GuardedBy(value="this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers = new HashMap<>();
    @GuardedBy(value="this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> concurrentHashMap = this.subscribers.get(event.getType());
        // Returns the live entry set of the concurrent map. Iterating it after the lock is
        // released still works while other threads subscribe or unsubscribe.
        if (concurrentHashMap != null) return concurrentHashMap.entrySet();
        return Collections.emptySet();
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            Queue<Event<?>> queue = this.pendingEvents;
            if (queue != null) {
                // events published before draining are kept for later delivery
                queue.add(event);
                return;
            }
        }
        // Dispatch runs outside the lock, so a handler may subscribe or publish without
        // deadlocking, and each handler runs on its own executor.
        for (Map.Entry<EventHandler<Object>, Executor> entry : this.getSubscribers(event)) {
            entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        this.subscribe(type, this.defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        if (!this.subscribers.containsKey(type)) {
            this.subscribers.put(type, new ConcurrentHashMap<>());
        }
        this.subscribers.get(type).put((EventHandler<Object>)eventHandler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(eventHandler);
        if (!this.subscribers.containsKey(type)) {
            return;
        }
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.subscribers.get(type);
        handlers.remove(eventHandler);
        // A type with no handlers left is removed, so a key exists in subscribers only while it
        // has handlers.
        if (!handlers.isEmpty()) return;
        this.subscribers.remove(type);
    }

    final void drainPendingEvents() {
        Queue<Event<?>> queue;
        synchronized (this) {
            // Taking and nulling the queue under the lock means only one caller replays it. An
            // event published concurrently after the swap goes out immediately and may reach
            // handlers before older queued events.
            queue = this.pendingEvents;
            if (queue != null) {
                this.pendingEvents = null;
            }
        }
        if (queue == null) return;
        for (Event<?> event : queue) {
            this.publish(event);
        }
    }
}
