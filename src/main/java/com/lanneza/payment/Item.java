/*
 * Mutable line item that the payment plugin reads through the PayableItem getters. Price, qty and
 * sku are strings, so whoever fills them sets their format.
 */
package com.lanneza.payment;

import com.emeint.android.fawryplugin.Plugininterfacing.PayableItem;

/**
 * One item of a Fawry payment.
 */
public class Item implements PayableItem {
    /**
     * All four fields stay null until their setters run, and the getters then return null.
     */
    private String price;
    private String description;
    private String qty;
    private String sku;

    @Override
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    @Override
    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
