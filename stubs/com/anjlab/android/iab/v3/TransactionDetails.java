// Stand-in for the billing library's TransactionDetails: p = purchase info (read as p.n.r, the token).
package com.anjlab.android.iab.v3;

public class TransactionDetails {
    public final PurchaseInfo p;

    public TransactionDetails(PurchaseInfo purchaseInfo) {
        this.p = purchaseInfo;
    }
}
