/*
 * Tells whether the device's active network is a connected Wi-Fi link, and builds the alert for
 * when it is not. Both methods use the Context passed at construction, and createDialog only
 * builds the dialog, so the caller decides whether to show it.
 */
package com.zenvilia.flightmap.trial.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvilia.flightmap.trial.R;

/**
 * FlightConnect is reached over the local network, so the app needs Wi-Fi.
 */
public class NetworkCheck {

    private final Context context;

    public NetworkCheck(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and reads as false; a connected mobile link also reads as
        // false because of the type check.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.network_check_title);
        builder.setMessage(R.string.network_check_message);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(R.string.generic_positive_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

}
