// Stand-in for the billing library's SkuDetails, with the shrunk field names the app reads
// (ads/BillingHandler.kt skuDetailsToJson). Only a test creates one (b.d.a.a.a.c.testSkuDetails).
package com.anjlab.android.iab.v3;

public class SkuDetails {
    /** productId */
    public String l;
    /** title */
    public String m;
    /** description */
    public String n;
    /** currency */
    public String p;
    public double priceValue;
    /** priceLong */
    public long y;
    /** priceText */
    public String z;
    /** introductoryPriceLong */
    public long A;
    /** introductoryPriceText */
    public String B;
    /** subscriptionPeriod */
    public String r;
    /** subscriptionFreeTrialPeriod */
    public String s;
    /** haveTrialPeriod */
    public boolean t;
    /** introductoryPriceValue */
    public double u;
    /** introductoryPricePeriod */
    public String v;
    /** haveIntroductoryPeriod */
    public boolean w;
}
