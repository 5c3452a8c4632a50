/*
 * Holds the platform version number that the pay page request sends as its "version" parameter.
 */
package com.valmelor.plugin.pay;

public class PayPlatform {
    public static final int VERSION_CODE = 3;
}
