// Stand-in for the billing library's purchase data: r = purchase token.
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public final String r;

    public PurchaseData(String purchaseToken) {
        this.r = purchaseToken;
    }
}
