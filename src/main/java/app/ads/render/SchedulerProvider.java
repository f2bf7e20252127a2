/*
 * Builds a new ScheduledTaskRunner on each get call from the scheduled executor and clock resolved
 * from their providers at that moment.
 */
package app.ads.render;

import app.common.time.Clock;

import java.util.concurrent.ScheduledExecutorService;

public final class SchedulerProvider implements DependencyFactory {
    public final DependencyProvider<Clock> clockProvider;
    public final DependencyProvider<ScheduledExecutorService> executorProvider;

    public SchedulerProvider(DependencyProvider<ScheduledExecutorService> executorProvider, DependencyProvider<Clock> clockProvider) {
        this.executorProvider = executorProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public final Object get() {
        // The runner takes the executor first and the clock second.
        return new ScheduledTaskRunner(this.executorProvider.get(), this.clockProvider.get());
    }
}
