/*
 * Stand-in for eWAY Rapid's name-value pair (a payment service, not served). Written in Java so
 * that Kotlin callers see its values with platform types.
 */
package com.ewaypayments.sdk.android.beans;

public class NVPair {
    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
