// Stand-in for the billing library's purchase info: n = purchase data.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final PurchaseData n;

    public PurchaseInfo(PurchaseData purchaseData) {
        this.n = purchaseData;
    }
}
