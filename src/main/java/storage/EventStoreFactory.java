/*
 * Supplies a database name through the provider-factory interface. Each get() call fetches a fresh
 * Context from the injected provider and derives the name via StorageModule.databaseName. The
 * result passes through Checks.checkNotNull before it is returned.
 */
package storage;

import android.content.Context;

public final class EventStoreFactory implements binding.ProviderFactory<String> {
    private final provision.InstanceProvider<Context> contextProvider;

    public EventStoreFactory(provision.InstanceProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static EventStoreFactory create(provision.InstanceProvider<Context> contextProvider) {
        return new EventStoreFactory(contextProvider);
    }

    /**
     * Static, so callers that already hold a Context can obtain the name without building a
     * factory.
     */
    public static String provideDatabaseName(Context context) {
        return binding.Checks.checkNotNull(StorageModule.databaseName(context));
    }

    @Override
    public String get() {
        return provideDatabaseName(this.contextProvider.get());
    }
}
