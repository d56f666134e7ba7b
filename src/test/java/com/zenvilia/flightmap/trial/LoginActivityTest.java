/*
 * Robolectric tests for LoginActivity: restoring saved choices, the Wi-Fi warning, the plane
 * gallery, server discovery and each launch path into FlightMapActivity. Each test builds the
 * activity through open(), which first fakes the active network. Tests that need a FlightConnect
 * server start one on the temporary folder, and stop() closes it. Dialogs and started activities
 * come from background work, so dialog() and started() poll for them rather than reading them at
 * once.
 */
package com.zenvilia.flightmap.trial;

import static com.zenvilia.flightmap.trial.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import flightconnect.FlightConnect;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Prefix of every key the app stores in the com.zenvilia.flightmap preferences file, such as
     * server, plane and option.ga.
     */
    private static final String KEY = "com.zenvilia.flightmap.trial.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FlightConnect server;
    private LoginActivity activity;

    @After
    public void stop() {
        if (server != null) {
            server.close();
        }
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.zenvilia.flightmap", Context.MODE_PRIVATE);
    }

    private void open(boolean wifi) {
        // The network is faked before the activity is built, so the Wi-Fi check made during
        // startup sees this state; TYPE_MOBILE makes it show the network warning.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // setup() runs the activity up to resumed; calling open again builds a new instance and
        // replaces the field.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void launch(String address) {
        ((TextView) activity.findViewById(R.id.txtServer)).setText(address);
        activity.findViewById(R.id.btnLaunch).performClick();
    }

    /** The latest dialog once it is no progress dialog and has the title; the code's own waits reach 11 s. */
    private AlertDialog dialog(int title) {
        String expected = activity.getString(title);
        BooleanSupplier shown = () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && expected.equals(String.valueOf(shadowOf(d).getTitle()));
        };
        long start = System.currentTimeMillis();
        // The first wait ends when the dialog shows or after 9 s, and the second then starts its
        // own wait, so together they can outlast the 11 s the code may take.
        await(() -> shown.getAsBoolean() || System.currentTimeMillis() - start > 9000);
        await(shown);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent started() {
        // peek leaves the intent queued, so the get after the wait still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginScreenRestoresChoicesAndWarnsWithoutWifi() {
        prefs().edit().putString(KEY + "server", "192.168.1.20").putInt(KEY + "plane", 7)
                .putBoolean(KEY + "option.ga", true).commit();
        open(true);
        assertEquals("192.168.1.20", text(R.id.txtServer));
        assertEquals(7, ((Gallery) activity.findViewById(R.id.gallery)).getSelectedItemPosition());
        assertTrue(((ToggleButton) activity.findViewById(R.id.tbGAIndicator)).isChecked());
        assertEquals("Version 1.0", text(R.id.txtVersion));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        open(false);
        assertEquals(activity.getString(R.string.network_check_title),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void choosingAPlaneShowsItsBigImageAndSavesIt() {
        open(true);
        Gallery gallery = activity.findViewById(R.id.gallery);
        // There are 35 planes, so position 34 is the last one; its big image is jet_1_big.
        assertEquals(35, gallery.getCount());
        gallery.setSelection(34);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's ViewAnimator shadow keeps its own current child, so both views are looked at.
        ImageSwitcher switcher = activity.findViewById(R.id.switcher);
        boolean shown = false;
        for (int i = 0; i < switcher.getChildCount(); i++) {
            Drawable d = ((ImageView) switcher.getChildAt(i)).getDrawable();
            shown |= d != null && shadowOf(d).getCreatedFromResId() == R.drawable.jet_1_big;
        }
        assertTrue(shown);
        // Selecting a plane saves its position at once, with no launch needed.
        assertEquals(34, prefs().getInt(KEY + "plane", 0));
    }

    @Test
    public void discoverFillsTheAddressOrShowsConnectFail() throws Exception {
        open(true);
        View discover = activity.findViewById(R.id.btnDiscover);
        discover.performClick();
        // With no server running, discovery ends in the connect-fail dialog.
        dialog(R.string.login_connect_fail);
        server = startServer(null, tmp.getRoot());
        discover.performClick();
        String host = text(R.id.txtServer);
        InetAddress address = InetAddress.getByName(host);
        // The discovered address must belong to a local interface and must not be loopback, so it
        // cannot be a default value.
        assertTrue(host, !address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) != null);
        assertEquals("FlightConnect Address: " + host, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchOpensTheMapWithTheServersFlight() throws Exception {
        server = startServer(null, tmp.getRoot());
        prefs().edit().putInt(KEY + "plane", 3).commit();
        open(true);
        activity.findViewById(R.id.tbGAIndicator).performClick();
        assertTrue(prefs().getBoolean(KEY + "option.ga", false));
        // Launching saves the address and starts FlightMapActivity with the server, port 8004, the
        // plane and the GA flag as extras.
        launch("127.0.0.1");
        Intent intent = started();
        assertEquals(FlightMapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("127.0.0.1", intent.getStringExtra("server"));
        assertEquals(8004, intent.getIntExtra("port", 0));
        assertEquals(3, intent.getIntExtra("plane", 0));
        assertTrue(intent.getBooleanExtra("useGaIndicator", false));
        assertEquals("127.0.0.1", prefs().getString(KEY + "server", ""));
        ActivityController<FlightMapActivity> screen = openMap(intent);
        TextView info = screen.get().findViewById(R.id.txtPlaneInfo);
        // Each colon-separated line of the sample flight holds the altitude at index 2 and the
        // airspeed at index 5.
        List<String> flight = Files.readAllLines(Paths.get("stubs/flightconnect/sample/flight.txt"));
        // The label is matched against any line of the sample flight, since which line has arrived
        // by then varies, and the camera must lie inside the box the flight covers.
        await(() -> {
            String s = info.getText().toString();
            LatLng t = map(screen.get()).getCameraPosition().target;
            return t.latitude > 37.6 && t.latitude < 37.72 && t.longitude > -122.36 && t.longitude < -122.24
                    && flight.stream().map(l -> l.split(":")).anyMatch(f -> s.startsWith("ALT: " + (int) Double.parseDouble(f[2]) + "FT")
                    && s.endsWith(" " + (int) Double.parseDouble(f[5]) + " KIAS"));
        });
        closeMap(screen);
    }

    @Test
    public void launchShowsInvalidUnreachableAndOldServerDialogs() throws Exception {
        open(true);
        // Unparsable text gives the invalid-address dialog; a valid address with no server behind
        // it gives connect-fail.
        launch("not an address");
        dialog(R.string.login_invalid_address);
        launch("127.0.0.1");
        dialog(R.string.login_connect_fail);
        server = startServer("2.5", tmp.getRoot());
        launch("127.0.0.1");
        String message = String.valueOf(shadowOf(dialog(R.string.login_server_update_required)).getMessage());
        // The update dialog names both the required version, 2.7, and the server's version, 2.5.
        assertTrue(message, message.contains("2.7") && message.contains("2.5"));
    }

    @Test
    public void launchFallsBackToTheDiscoveredServerOrOffersIt() throws Exception {
        server = new FlightConnect(tmp.getRoot(), null, "127.0.0.1");
        server.start();
        open(true);
        launch("256.1.1.1");
        assertEquals("127.0.0.1", started().getStringExtra("server"));
        open(true);
        // A documentation address (RFC 5737): nothing ever answers it.
        launch("192.0.2.1");
        // A well-formed address that never answers gets the change-detected dialog instead;
        // accepting it launches with the discovered address and writes that address into the
        // server field.
        AlertDialog mismatch = dialog(R.string.login_server_change_detected);
        assertEquals("Cancel", mismatch.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        mismatch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("127.0.0.1", started().getStringExtra("server"));
        assertEquals("127.0.0.1", text(R.id.txtServer));
    }
}
