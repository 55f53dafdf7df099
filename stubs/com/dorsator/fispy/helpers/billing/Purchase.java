// Stand-in for the in-app billing helper (billing services are not rebuilt): a purchase.
package com.dorsator.fispy.helpers.billing;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
