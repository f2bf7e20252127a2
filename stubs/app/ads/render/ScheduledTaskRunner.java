// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import java.util.concurrent.ScheduledExecutorService;

import app.common.time.Clock;

public class ScheduledTaskRunner {
    public final ScheduledExecutorService executor;
    public final Clock clock;

    public ScheduledTaskRunner(ScheduledExecutorService executor, Clock clock) {
        this.executor = executor;
        this.clock = clock;
    }
}
