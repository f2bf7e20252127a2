// Stand-in for a Google Mobile Ads internal: the ad request builder's data (shrunk name
// app.ads.render.sj2). Empty.
package app.ads.render;

public class sj2 {
}
