/*
 * Lets the user enter or discover a server address and pick a plane, then checks the server over
 * UDP before launching FlightMapActivity with those choices. onCreate restores the saved address,
 * plane and indicator setting from shared preferences and wires up the gallery, the discovery
 * button, the toggle and the launch button. startFlightMap runs an AsyncTask whose background step
 * tries discovery, validates the typed address, sends an FM_CONNECT query and checks the reported
 * version. Any failure is recorded in connectionError, which onPostExecute turns into a dialog.
 * The static serverAddress and discoveredServer are shared by the task, the dialogs and the
 * mismatch retry.
 */
package com.zenvilia.flightmap.trial;

import crash.reporting.sdk.core.CrashReporter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.crash.logging.Logger;
import com.zenvilia.flightmap.trial.c.ServerDiscovery;
import com.zenvilia.flightmap.trial.c.UdpQuery;
import com.zenvilia.flightmap.trial.util.EventTracker;
import com.zenvilia.flightmap.trial.util.NetworkCheck;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Serves as the plane gallery's selection listener and as the factory that builds the image
 * switcher's views.
 */
public class LoginActivity extends Activity implements AdapterView.OnItemSelectedListener,
        ViewSwitcher.ViewFactory {

    private ImageSwitcher imageSwitcher;
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;
    private Context context;

    /**
     * A reply reporting a lower version is refused. A version that cannot be read counts as 1, so
     * it is refused too.
     */
    private final double minServerVersion = 2.7;
    /**
     * Set by the background task when a step fails and read by onPostExecute and the dialog
     * buttons. It is never cleared, so it keeps its value from one attempt to the next.
     */
    private ConnectionError connectionError;
    /**
     * Written on the background thread and read in onPostExecute. Each launch resets it to false
     * first.
     */
    private boolean connected = false;

    /**
     * Preference keys for the last server, port, plane index and indicator setting, all kept in
     * one preferences file.
     */
    private final String serverKey = "com.zenvilia.flightmap.trial.server";
    private final String portKey = "com.zenvilia.flightmap.trial.server.port";
    private final String planeKey = "com.zenvilia.flightmap.trial.plane";
    private final String gaKey = "com.zenvilia.flightmap.trial.option.ga";

    /**
     * These are static, so they outlive this activity instance. discoveredServer holds the latest
     * discovery result and is compared with serverAddress to spot a server whose address has
     * changed.
     */
    private static String discoveredServer;
    private static String serverAddress;
    private static int serverPort;
    private static double serverVersion;
    /**
     * Sent to the server inside the FM_CONNECT query.
     */
    private String localIpAddress;
    private boolean gaIndicatorEnabled;
    /**
     * Index into both smallImages and largeImages.
     */
    private int selectedPlane;

    private AutoCompleteTextView serverInput;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window's features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_server);

        // Init crash Reporter
        CrashReporter.init(this, new Logger());

        context = this;

        // Get local IP address for connection
        localIpAddress = getLocalIpAddress();

        // Get shared preferences
        prefs = getSharedPreferences("com.zenvilia.flightmap", Context.MODE_PRIVATE);
        // When nothing is saved, the defaults are an empty address, port 8004, the first plane and
        // the indicator off.
        serverAddress = prefs.getString(serverKey, "");
        serverPort = prefs.getInt(portKey, 8004);
        selectedPlane = prefs.getInt(planeKey, 0);
        gaIndicatorEnabled = prefs.getBoolean(gaKey, false);

        // Populate previous texts
        serverInput = findViewById(R.id.txtServer);
        // An empty saved address leaves the field blank for the user to fill in.
        if (!serverAddress.equals("")) {
            serverInput.setText(serverAddress);
        }

        // Display the version number
        try {
            // If the package lookup throws, the error is only logged and the version label keeps
            // its layout text.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            TextView txtVersion = findViewById(R.id.txtVersion);
            String text = getResources().getText(R.string.flightmap_version) + " "
                    + pinfo.versionName;
            txtVersion.setText(text);
        } catch (Exception e) {
            Logger.log("Login Package Error: " + e.toString());
        }

        // Image selection gallery
        imageSwitcher = findViewById(R.id.switcher);
        // The switcher gets its child views from makeView, so the factory must be set before any
        // image is shown.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        Gallery gallery = findViewById(R.id.gallery);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        gallery.setSelection(selectedPlane);

        // Server Discovery
        Button btnDiscover = findViewById(R.id.btnDiscover);
        btnDiscover.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Runs on the UI thread and blocks for up to five seconds. On failure
                // discoverServer shows the connect-failure dialog itself, so only success needs
                // handling here.
                String foundServer = discoverServer(5, true);
                if (foundServer != null) {
                    serverAddress = foundServer;
                    serverInput.setText(serverAddress);
                    Toast.makeText(getApplicationContext(), "FlightConnect Address: " + serverAddress, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // GA Indicator
        ToggleButton tbGA = findViewById(R.id.tbGAIndicator);
        tbGA.setChecked(gaIndicatorEnabled);
        tbGA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new state is saved at once, so it survives even if the user never launches.
                gaIndicatorEnabled = ((ToggleButton) v).isChecked();
                prefs.edit().putBoolean(gaKey, gaIndicatorEnabled).apply();
            }
        });

        // Start Button
        ImageButton btnLaunch = findViewById(R.id.btnLaunch);
        btnLaunch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startFlightMap();
            }
        });

        NetworkCheck network = new NetworkCheck(this);
        if (!network.isConnected()) {
            AlertDialog networkAlert = network.createDialog();
            networkAlert.show();
        }

    }

    /**
     * Runs ServerDiscovery on a new single-thread executor and waits at most timeout seconds for
     * the answer. A timeout, an interrupt or an exception in the task is logged and gives null.
     * Clearing discoveredServer first means a failed discovery never leaves an older address
     * behind.
     */
    private String discoverServer(int timeout, boolean displayError) {
        discoveredServer = null;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> future = executor.submit(new ServerDiscovery());
        String foundServer = null;
        try {
            foundServer = future.get(timeout, TimeUnit.SECONDS);

        } catch (TimeoutException e) {
            // shutdownNow interrupts the worker so a stalled discovery is asked to stop after the
            // wait gives up.
            executor.shutdownNow();
            Logger.log("Discovery - Timeout Exception: " + e.toString());
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Logger.log("Discovery - Interupted Exception: " + e.toString());
        } catch (ExecutionException e) {
            executor.shutdownNow();
            Logger.log("Discovery - Execution Exception: " + e.toString());
        }
        if (foundServer == null) {
            // The launch task passes false, which leaves error reporting to onPostExecute.
            if (displayError) {
                showConnectFailDialog();
            }
        } else {
            executor.shutdownNow();
        }
        return foundServer;
    }

    /**
     * onPreExecute shows the progress dialog and reads the typed text on the UI thread,
     * doInBackground does the network work, and onPostExecute either starts the map or shows the
     * dialog for connectionError.
     */
    private void startFlightMap() {
        // Create a background task to do the connecting
        connected = false;
        AsyncTask<Void, Void, Void> connectionTask = new AsyncTask<Void, Void, Void>() {

            boolean connectFailed = false;
            // Copied in onPreExecute, because the text field must be read on the UI thread.
            String serverText;

            @Override
            protected Void doInBackground(Void... params) {
                // Server Discovery
                discoveredServer = discoverServer(1, false);

                // Check proper ip address
                try {
                    checkAddress(serverText);
                    serverAddress = serverText;
                } catch (Exception e) {
                    if (discoveredServer == null) {
                        connectionError = ConnectionError.INVALID_SERVER;
                        return null;
                    }

                    serverAddress = discoveredServer;
                }

                // Check connection to server
                InetSocketAddress destHost = new InetSocketAddress(serverAddress,
                        serverPort);
                UdpQuery udpMessage = new UdpQuery(destHost, "0:" + localIpAddress,
                        "FM_CONNECT");
                if (udpMessage != null) {
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    Future<String> future = executor.submit(udpMessage);
                    String result = null;
                    try {
                        // If there is no reply within five seconds, the same query is sent once
                        // more on a fresh executor with another five seconds. A silent server
                        // therefore costs about ten seconds before UNABLE_TO_CONNECT is set.
                        result = future.get(5, TimeUnit.SECONDS);
                    } catch (TimeoutException e) {
                        ExecutorService retryExecutor = Executors.newSingleThreadExecutor();
                        try {
                            result = retryExecutor.submit(udpMessage).get(5, TimeUnit.SECONDS);
                            connectFailed = false;
                        } catch (TimeoutException e1) {
                            connectFailed = true;
                        } catch (InterruptedException e1) {
                            connectFailed = true;
                        } catch (ExecutionException e1) {
                            connectFailed = true;
                        }
                        // Stops the retry worker whether or not the second attempt succeeded.
                        retryExecutor.shutdownNow();
                    } catch (InterruptedException e) {
                        connectFailed = true;
                    } catch (ExecutionException e) {
                        connectFailed = true;
                    }

                    if (connectFailed) {
                        connectionError = ConnectionError.UNABLE_TO_CONNECT;
                    }
                    executor.shutdownNow();
                    if (result != null) {
                        // The version is read from the second colon-separated field. For example,
                        // "a:2.8" gives 2.8 and is accepted, while "a" alone or an unreadable
                        // version such as "a:2.8.1" gives 1 and is refused.
                        String[] parts = result.split(":");
                        if (parts.length < 2) {
                            serverVersion = 1;
                        } else {
                            try {
                                serverVersion = Double.parseDouble(parts[1]);
                            } catch (NumberFormatException e) {
                                serverVersion = 1;
                            }
                        }
                        if (serverVersion < minServerVersion) {
                            connectionError = ConnectionError.INVALID_SERVER_VERSION;
                        } else {
                            connected = true;
                        }
                    } else {
                        // With no reply and a discovered address different from the one tried,
                        // SERVER_MISMATCH replaces UNABLE_TO_CONNECT, so the user is offered the
                        // discovered server instead. With the same address, UNABLE_TO_CONNECT
                        // stays.
                        if (discoveredServer == null) {
                            // The connection failure will have already been dealt
                            // with
                        } else if (!serverAddress.equals(discoveredServer)) {
                            connectionError = ConnectionError.SERVER_MISMATCH;
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground starts.
                showProgressDialog();
                serverText = serverInput.getText().toString();
            }

            @Override
            protected void onPostExecute(Void result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (connected) {
                    // If successful, save the new server address then start
                    // FlightMap
                    prefs.edit().putString(serverKey, serverAddress).apply();

                    Intent flightMap = new Intent(LoginActivity.this,
                            FlightMapActivity.class);
                    // The chosen server, port, plane index and indicator setting are passed as
                    // extras under these keys.
                    flightMap.putExtra("server", serverAddress);
                    flightMap.putExtra("port", serverPort);
                    flightMap.putExtra("plane", selectedPlane);
                    flightMap.putExtra("useGaIndicator", gaIndicatorEnabled);
                    EventTracker.sendEvent("login_action", "plane_selection", "plane_" + String.valueOf(selectedPlane));
                    startActivity(flightMap);
                    // finish closes this screen, so pressing Back from the map does not return to
                    // it.
                    finish();

                } else {
                    // Each kind of failure gets its own dialog.
                    switch (connectionError) {
                        case INVALID_SERVER:
                            showInvalidAddressDialog();
                            break;
                        case INVALID_SERVER_VERSION:
                            showVersionDialog();
                            break;
                        case UNABLE_TO_CONNECT:
                            showConnectFailDialog();
                            break;
                        case SERVER_MISMATCH:
                            showServerMismatchDialog();
                            break;
                        default:
                    }
                }
            }
        };
        connectionTask.execute((Void[]) null);
    }

    /**
     * Throws for any text that isValidIpAddress rejects, including host names.
     */
    private void checkAddress(String serverText) throws Exception {
        if (!isValidIpAddress(serverText))
            throw new Exception("Invalid IP Address");
    }

    private boolean isValidIpAddress(String ip) {
        try {
            if (ip == null || ip.isEmpty()) {
                return false;
            }

            String[] parts = ip.split("\\.");
            if (parts.length != 4) {
                return false;
            }

            for (String s : parts) {
                int i = Integer.parseInt(s);
                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    @SuppressLint("DefaultLocale")
    private String getLocalIpAddress() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        // For example 0x0501A8C0 formats as 192.168.1.5. The 0xff masks also remove the sign
        // extension that >> adds when the top octet is 128 or more.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        // The Wi-Fi address is stored with the first octet in the lowest byte
        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
    }

    private void showProgressDialog() {
        // A new dialog is built for each launch. It cannot be cancelled, so it stays until
        // onPostExecute dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Launching FlightMap");
        progressDialog.setMessage("Please wait... Contacting FlightConnect.");
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void showInvalidAddressDialog() {
        showDialog(getResources().getText(R.string.login_invalid_address).toString(),
                getResources().getText(R.string.login_invalid_address_message)
                        .toString(),
                getResources().getText(R.string.generic_positive_button).toString());
    }

    private void showConnectFailDialog() {
        showDialog(getResources().getText(R.string.login_connect_fail).toString(),
                getResources().getText(R.string.login_connect_fail_message_1)
                        .toString(),
                getResources().getText(R.string.generic_positive_button).toString());
    }

    private void showVersionDialog() {
        // With a server reporting 1, the message reads part1, then "2.7", then part2, then "1.0",
        // then part3, joined by single spaces.
        String message1 = getResources().getText(R.string.login_server_update_message_part1) + " " +
                String.valueOf(minServerVersion) + " " +
                getResources().getText(R.string.login_server_update_message_part2) + " " +
                String.valueOf(serverVersion) + " " +
                getResources().getText(R.string.login_server_update_message_part3);
        showDialog(getResources().getText(R.string.login_server_update_required).toString(), message1,
                getResources().getText(R.string.generic_positive_button).toString());
    }

    private void showServerMismatchDialog() {
        // The addresses are joined to the text parts with no added spaces, so any spacing must
        // come from the string resources.
        String message = getResources().getText(R.string.login_server_change_message_part1) + serverAddress +
                getResources().getText(R.string.login_server_change_message_part2) + discoveredServer +
                getResources().getText(R.string.login_server_change_message_part3);
        showDialog(getResources().getText(R.string.login_server_change_detected).toString(), message,
                getResources().getText(R.string.generic_positive_button).toString());
    }

    /**
     * connectionError is checked both when the dialog is built and when its button is pressed.
     * Only a server mismatch gets a Cancel button, and only there does OK adopt the discovered
     * address and start the launch again.
     */
    private void showDialog(String title, String message, String buttonText) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(R.drawable.ic_launcher);

        dialogBuilder.setPositiveButton(buttonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if (connectionError == ConnectionError.SERVER_MISMATCH) {
                            serverAddress = discoveredServer;
                            serverInput.setText(serverAddress);
                            startFlightMap();
                        }
                    }
                });
        if (connectionError == ConnectionError.SERVER_MISMATCH) {
            dialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
        }

        AlertDialog infoDialog = dialogBuilder.create();

        infoDialog.show();
    }

    /**
     * smallImages and largeImages are parallel arrays of 35 entries, so one index names the same
     * plane in both. The gallery's item count comes from smallImages, and the saved plane index
     * points into both, so both arrays must keep the same length and order.
     */
    private final Integer[] smallImages = {R.drawable.baron_small,
            R.drawable.beaver_small, R.drawable.bell_small,
            R.drawable.bombardier_small, R.drawable.b747_small,
            R.drawable.cessna_172_small, R.drawable.challenger_small,
            R.drawable.extra_small, R.drawable.goose_small,
            R.drawable.learjet_small, R.drawable.maule_small,
            R.drawable.mooney_small, R.drawable.piper_cub_small,
            R.drawable.piper_pa28_small, R.drawable.robinson_small,
            R.drawable.airbus_small, R.drawable.c208_small, R.drawable.b737_small,
            R.drawable.dc3_small, R.drawable.acclaim_small,
            R.drawable.learjet2_small, R.drawable.piper_cub2_small,
            R.drawable.dash8_small, R.drawable.aeroprakt_small,
            R.drawable.c152_small, R.drawable.king_small,
            R.drawable.piper_arrow_small, R.drawable.ultralite_small,
            R.drawable.mil_2_small, R.drawable.mil_3_small,
            R.drawable.mil_5_small, R.drawable.mil_7_small,
            R.drawable.ga_1_small, R.drawable.ga_2_small,
            R.drawable.jet_1_small};

    private final Integer[] largeImages = {R.drawable.baron_big,
            R.drawable.beaver_big, R.drawable.bell_big,
            R.drawable.bombardier_big, R.drawable.b747_big,
            R.drawable.cessna_172_big, R.drawable.challenger_big,
            R.drawable.extra_big, R.drawable.goose_big, R.drawable.learjet_big,
            R.drawable.maule_big, R.drawable.mooney_big, R.drawable.piper_cub_big,
            R.drawable.piper_pa28_big, R.drawable.robinson_big,
            R.drawable.airbus_big, R.drawable.c208_big, R.drawable.b737_big,
            R.drawable.dc3_big, R.drawable.acclaim_big, R.drawable.learjet2_big,
            R.drawable.piper_cub2_big, R.drawable.dash8_big,
            R.drawable.aeroprakt_big, R.drawable.c152_big, R.drawable.king_big,
            R.drawable.piper_arrow_big, R.drawable.ultralite_big,
            R.drawable.mil_2_big, R.drawable.mil_3_big, R.drawable.mil_5_big,
            R.drawable.mil_7_big, R.drawable.ga_1_big, R.drawable.ga_2_big,
            R.drawable.jet_1_big};

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // position comes from the gallery, whose items are counted from smallImages, and it picks
        // the matching large image.
        imageSwitcher.setImageResource(largeImages[position]);
        selectedPlane = position;
        // Each selection is saved at once, so it is restored the next time the screen opens.
        prefs.edit().putInt(planeKey, selectedPlane).apply();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public View makeView() {
        // Called by the image switcher for each child view it needs. Each view fills the switcher
        // and scales the plane image to fit.
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return i;
    }

    /**
     * An inner, non-static class, so it reads the activity's smallImages array directly.
     */
    public class ImageAdapter extends BaseAdapter {

        private final Context context;

        public ImageAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            return smallImages.length;
        }

        public Object getItem(int position) {
            // Returns the position itself rather than a drawable.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is built on every call, and convertView is not reused.
            ImageView i = new ImageView(context);
            i.setImageResource(smallImages[position]);
            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
                    Gallery.LayoutParams.WRAP_CONTENT));
            return i;
        }
    }

    /**
     * Each kind of launch failure maps to one dialog in onPostExecute.
     */
    private enum ConnectionError {
        INVALID_SERVER,
        INVALID_SERVER_VERSION,
        UNABLE_TO_CONNECT,
        SERVER_MISMATCH
    }
}
