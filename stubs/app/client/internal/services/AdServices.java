// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.client.internal.services;

import app.common.time.Clock;

public final class AdServices {
    /** The wall clock. */
    public static Clock clock = System::currentTimeMillis;
}
