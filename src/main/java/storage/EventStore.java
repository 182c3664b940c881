/*
 * Declares persistence for queued events grouped by context. It covers storing, listing, counting,
 * marking sent and deleting events, plus a next-call timestamp for each context. Extending
 * Closeable means holders are expected to close it when finished.
 */
package storage;

import java.io.Closeable;

import events.Event;
import events.EventContext;

public interface EventStore extends Closeable {

    public Iterable<StoredEvent> getEventsForContext(EventContext context);

    public boolean hasPendingEvents(EventContext context);

    public Iterable<EventContext> getContexts();

    public int getPendingEventCount();

    public long getNextCallTime(EventContext context);

    public void markSent(Iterable<StoredEvent> events);

    public void deleteEvents(Iterable<StoredEvent> events);

    public void setNextCallTime(EventContext context, long timestamp);

    public StoredEvent persist(EventContext context, Event events);
}
