// Stand-in for a Google Mobile Ads internal: the client-API broker (shrunk name app.ads.render.hh2).
// Holds nothing.
package app.ads.render;

public class hh2 {
}
