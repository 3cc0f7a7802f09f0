// Stand-in for Play Billing's response codes: written from the app's calls only.
package com.android.billingclient.api;

public interface BillingClient {
    interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }
}
