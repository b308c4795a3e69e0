/* Stand-in for the billing helper's record of a purchase (see BillingHelper). */
package com.zaldatra.billing;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
