/*
 * Stand-in for eWAY Rapid's encryption response (a payment service, not served): the encrypted
 * items, or the errors that stopped the encryption.
 */
package com.ewaypayments.sdk.android.entities;

import com.ewaypayments.sdk.android.beans.NVPair;
import java.util.ArrayList;

public class EncryptItemsResponse {
    private final ArrayList<NVPair> items;
    private final String errors;

    public EncryptItemsResponse(ArrayList<NVPair> items, String errors) {
        this.items = items;
        this.errors = errors;
    }

    public ArrayList<NVPair> getItems() {
        return items;
    }

    public String getErrors() {
        return errors;
    }
}
