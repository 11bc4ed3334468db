/*
 * Provider that builds a new ExtractionSessionHandle on each get call, pairing the current
 * AppContext with a service provider made from the package provider.
 */
package app.viewutil;

public final class ExtractionSessionFactory implements core.DependencyProvider<ExtractionSessionHandle> {
    public final core.DependencyProvider<AppContext> sessionProvider;
    public final core.DependencyProvider packageProvider;

    public ExtractionSessionFactory(
            final core.DependencyProvider<AppContext> sessionProvider,
            final core.PackageProvider packageProvider
    ) {
        this.sessionProvider = sessionProvider;
        this.packageProvider = packageProvider;
    }

    @Override
    public ExtractionSessionHandle get() {
        final AppContext sessionState = sessionProvider.get();
        // A new service provider is created on each call, so handles do not share one.
        final core.ServiceProvider serviceProvider = core.ProviderFactory.create(packageProvider);
        return new ExtractionSessionHandle(sessionState, serviceProvider);
    }
}
