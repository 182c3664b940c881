/*
 * Declares scheduling of a callback for an event category and access to a summary.
 */
package storage;

public interface EventScheduler {

     void scheduleCallback(long events, records.EventRecord.Category event,String s ) ;

     records.Summary getSchemaHelper();

    void clearPending();
}
