// Stand-in for a Google Mobile Ads internal: the mediation adapter creator (shrunk name
// app.ads.render.va). Holds nothing.
package app.ads.render;

public class va {
}
