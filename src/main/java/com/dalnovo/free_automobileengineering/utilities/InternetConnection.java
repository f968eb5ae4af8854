/*
 * Reports whether the device currently has a connected active network, using the platform's
 * ConnectivityManager. It says nothing about whether any particular server is reachable.
 */
package com.dalnovo.free_automobileengineering.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

    /**
     * True when the active network is connected.
     */
    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
