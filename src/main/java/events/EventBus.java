/*
 * Declares listener registration by event type, optionally paired with an Executor, and removal of
 * a listener for an event type.
 */
package events;

import java.util.concurrent.Executor;

public interface EventBus {

    <T> void register(Class<T> eventType, EventListener<? super T> eventSubscriber);

    <T> void registerWithExecutor(Class<T> eventType, Executor executor, EventListener<? super T> eventSubscriber);

    <T> void unregister(Class<T> eventType, EventListener<? super T> eventSubscriber);
}
