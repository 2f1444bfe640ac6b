/*
 * Reports connectivity as a constant false, independent of device state.
 */
package com.belvotia.app.item;

public class NetworkManager {
    public static boolean isNetworkConnected() {
        return false;
    }
}
