package com.zenvilia.flightmap.trial;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zenvilia.flightmap.trial.c.UdpListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import flightconnect.FlightConnect;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Shared by the tests: FM_GPS datagrams to port 8005, the map screen, the FlightConnect stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** An FM_GPS message's fields (index 0 is the marker), level flight near KOAK. */
    public static String[] gps() {
        // Forty-one slots, 0 to 40, all "0" so unset fields still read as numbers; the values
        // below are what UdpListenerTest and the screen tests read back as position, speed, fuel
        // and waypoint.
        String[] f = new String[41];
        Arrays.fill(f, "0");
        f[0] = "FM_GPS";
        f[1] = "37.7";
        f[2] = "-122.2";
        f[3] = "1500";
        f[6] = "115";
        f[9] = "50";
        f[10] = "40";
        f[11] = "50";
        f[12] = "25";
        f[25] = "SFO";
        return f;
    }

    /**
     * A throwaway socket sends one datagram to loopback 8005, where the listener under test is
     * bound; the text uses the platform default charset.
     */
    public static void send(String message) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] bytes = message.getBytes();
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 8005));
        }
    }

    public static void sendGps(String[] fields) throws IOException {
        send(String.join(":", fields));
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void await(BooleanSupplier condition) {
        // The looper is idled before every check so that posts from the listener thread get
        // delivered; the loop ends only on success or through fail, which throws AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends one FM_GPS message and runs the main looper once the listener has handed it on. */
    public static void apply(String[] fields) throws IOException {
        // Draining first matters, because the wait below ends as soon as anything is queued, and a
        // message left from earlier would end it before this datagram is handled.
        shadowOf(Looper.getMainLooper()).idle();
        sendGps(fields);
        long end = System.currentTimeMillis() + 5000;
        // Spins until the listener posts something; after 5 s it gives up without failing, and the
        // final idle runs whatever is there.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean dataPortBusy() {
        // Binding 8005 here succeeds only when no listener holds it, and the socket closes at
        // once.
        try (DatagramSocket socket = new DatagramSocket(8005)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /** Opens the map screen as LoginActivity starts it, with its data listener bound. */
    public static ActivityController<FlightMapActivity> openMap(int plane) {
        Intent intent = new Intent().putExtra("server", "127.0.0.1").putExtra("port", 8004)
                .putExtra("plane", plane).putExtra("useGaIndicator", false);
        return openMap(intent);
    }

    public static ActivityController<FlightMapActivity> openMap(Intent intent) {
        // setup() runs create, start and resume; the listener thread binds its socket afterwards,
        // hence the wait.
        ActivityController<FlightMapActivity> controller = Robolectric.buildActivity(FlightMapActivity.class, intent).setup();
        await(() -> listener(controller.get()).isActive());
        return controller;
    }

    /** Resumes the screen and waits for its new data listener. */
    public static void resumeMap(ActivityController<FlightMapActivity> controller) {
        controller.resume();
        await(() -> listener(controller.get()).isActive());
    }

    /** The screen's data listener; its socket is bound while it is active. */
    private static UdpListener listener(FlightMapActivity activity) {
        try {
            Field field = FlightMapActivity.class.getDeclaredField("dataThread");
            field.setAccessible(true);
            return (UdpListener) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses the screen and wakes its listener so that it lets port 8005 go. */
    public static void closeMap(ActivityController<FlightMapActivity> controller) throws IOException {
        controller.pause();
        // The listener is read after pause, so the one waited on is the one stopping; it only
        // notices the stop once something arrives, so STOP is resent until it is inactive, giving
        // up silently after 10 s.
        UdpListener listener = listener(controller.get());
        long end = System.currentTimeMillis() + 10000;
        while (listener.isActive() && System.currentTimeMillis() < end) {
            send("STOP");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static GoogleMap map(FlightMapActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Starts the FlightConnect stand-in on a copy of the sample set, which a test may change. */
    public static FlightConnect startServer(String version, File dir) throws IOException {
        // The path is relative to the working directory, and if that folder is absent, listFiles
        // gives null and the loop throws NullPointerException; REPLACE_EXISTING lets dir be
        // reused.
        File sample = new File("stubs/flightconnect/sample");
        for (File file : sample.listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FlightConnect server = new FlightConnect(dir, version, null);
        server.start();
        return server;
    }
}
