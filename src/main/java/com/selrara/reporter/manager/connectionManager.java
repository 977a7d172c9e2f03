/*
 * Answers whether a network is usable by asking the ConnectivityManager service for the active
 * network; getActiveNetworkInfo returns null when there is none, and that counts as offline.
 */
package com.selrara.reporter.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class connectionManager {

    /*
        Dsc: true while the device has a connected network
    */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
