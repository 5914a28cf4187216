/*
 * Checks EventBus's hold-then-deliver order using executors the test controls. Handler executors
 * only queue their tasks, so a delivery shows in received only once runTasks runs that queue.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class EventBusTest {

    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Queues each task instead of running it.
     */
    private final Executor executor = tasks::add;
    private final List<Object> received = new ArrayList<>();
    private final EventHandler<String> stringHandler = event -> received.add(event.getPayload());

    private void runTasks() {
        for (Runnable task : tasks) task.run();
        tasks.clear();
    }

    @Test
    public void deliversOnTheHandlersExecutorOnceDrainedAndStopsAfterUnsubscribe() {
        EventBus bus = new EventBus(Runnable::run);
        bus.subscribe(String.class, executor, stringHandler);
        bus.subscribe(Integer.class, executor, (EventHandler<Integer>) event -> received.add(event.getPayload()));

        // Before drainPendingEvents the bus keeps the event, so running the queue delivers
        // nothing.
        bus.publish(new Event<>(String.class, "early"));
        runTasks();
        assertTrue("held until drained", received.isEmpty());

        // Draining hands the held event to the handler's executor rather than to the handler
        // itself.
        bus.drainPendingEvents();
        assertTrue("handed to the handler's executor", received.isEmpty());
        runTasks();
        assertEquals(List.of("early"), received);

        // After draining, publish goes straight to the executor.
        bus.publish(new Event<>(String.class, "late"));
        runTasks();
        assertEquals(List.of("early", "late"), received);

        bus.unsubscribe(String.class, stringHandler);
        bus.publish(new Event<>(String.class, "gone"));
        runTasks();
        assertEquals(List.of("early", "late"), received);
    }
}
