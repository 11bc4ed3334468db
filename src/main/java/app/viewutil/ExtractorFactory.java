/*
 * Provider that assembles an ExtractionSession from three other providers: the AppContext, the
 * VersionCache and the extraction options. Each get call asks all three for their current values
 * and returns a new session built from them.
 */
package app.viewutil;

public final class ExtractorFactory implements core.DependencyProvider<ExtractionSession> {
    public final core.DependencyProvider<AppContext> sessionStateProvider;
    public final core.DependencyProvider<VersionCache> packageStateProvider;
    public final core.DependencyProvider<config.ExtractionOptions> configProvider;

    public ExtractorFactory(
            core.DependencyProvider<AppContext> sessionStateProvider,
            core.DependencyProvider<VersionCache> packageStateProvider,
            core.DependencyProvider<config.ExtractionOptions> configProvider
    ) {
        this.sessionStateProvider = sessionStateProvider;
        this.packageStateProvider = packageStateProvider;
        this.configProvider = configProvider;
    }

    @Override
    public ExtractionSession get() {
        // The three providers are queried in this order on every call; any caching happens inside
        // them.
        final AppContext sessionState = sessionStateProvider.get();
        final VersionCache packageState = packageStateProvider.get();
        final config.ExtractionOptions options = configProvider.get();
        return new ExtractionSession(sessionState, packageState, options);
    }
}
