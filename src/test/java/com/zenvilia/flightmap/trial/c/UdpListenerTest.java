/*
 * Runs a UdpListener on port 8005 with two main-looper handlers, one collecting each FlightData it
 * parses and one counting plan-loaded signals. The tests feed it datagrams and check field mapping
 * and rejection; each test starts once the socket is bound and ends only when the thread has died
 * and the port is free.
 */
package com.zenvilia.flightmap.trial.c;

import static com.zenvilia.flightmap.trial.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.zenvilia.flightmap.trial.b.FlightData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UdpListenerTest {

    /**
     * Degrees per radian: the angle fields arrive in radians and are expected in degrees.
     */
    private static final double R = 57.2957795;
    private final List<FlightData> data = new ArrayList<>();
    private int plans;
    private UdpListener listener;

    @Before
    public void start() {
        Looper main = Looper.getMainLooper();
        // The plan callback's ++plans > 0 is always true, which marks the message handled.
        listener = new UdpListener(new Handler(main, m -> data.add((FlightData) m.obj)), new Handler(main, m -> ++plans > 0));
        listener.start();
        await(listener::isActive);
    }

    @After
    public void stop() throws Exception {
        listener.stopListening();
        // stopListening alone does not end a thread blocked in receive; STOP datagrams wake it,
        // with 20 ms joins between them.
        while (listener.isAlive()) {
            send("STOP");
            listener.join(20);
        }
        assertFalse(dataPortBusy());
    }

    private FlightData receive(String[] f) throws Exception {
        int n = data.size();
        sendGps(f);
        await(() -> data.size() > n);
        assertEquals(n + 1, data.size());
        return data.get(n);
    }

    @Test
    public void mapsEveryFieldByItsRule() throws Exception {
        String[] f = gps();
        f[4] = "4.5";
        f[7] = "0.1";
        f[8] = "-0.2";
        f[9] = "3";
        f[10] = "2";
        f[23] = "0.5";
        f[24] = "1.5";
        f[26] = "2";
        f[28] = "1";
        for (int i = 29; i <= 40; i++) {
            f[i] = i + ".5";
        }
        FlightData d = receive(f);
        // The fuel values agree with f[10]/f[9] and f[12]/f[11] as rounded percentages: 2/3 gives
        // 67 and 25/50 gives 50.
        assertArrayEquals(new double[] {37.7, -122.2, 1500, 4.5, 115, 0.1 * R, -0.2 * R, 67, 50, 0.5 * R, 1.5 * R, 2 * R},
                new double[] {d.latitude, d.longitude, d.altitudeFt, d.trackRadians, d.indicatedAirSpeed, d.pitch, d.roll,
                        d.leftFuel, d.rightFuel, d.magneticHeading, d.relativeBearing, d.windDirection}, 1e-9);
        assertEquals("SFO", d.waypointId);
        assertEquals(1, d.flightPlanState);
        double[] tail = {d.airSpeed, d.heading, d.headingBug, d.verticalSpeed, d.gpsHeading, d.eteSeconds,
                d.distanceMeters, d.waypointAltMeters, d.desiredTrack, d.courseToSteer, d.waypointLat, d.waypointLon};
        for (int i = 0; i < tail.length; i++) {
            // Fields 29 to 40 carry 29.5 to 40.5 and pass through unconverted, in the order of
            // tail.
            assertEquals(29.5 + i, tail[i], 0);
        }
        f = gps();
        // Zero fuel fields must give 0 for both tanks.
        f[9] = f[10] = f[11] = f[12] = "0";
        d = receive(f);
        assertEquals(0, d.leftFuel, 0);
        assertEquals(0, d.rightFuel, 0);
    }

    @Test
    public void dropsMalformedGpsAndSignalsPlanLoaded() throws Exception {
        send("FM_FP_LOADED");
        await(() -> plans == 1);
        String[] f = gps();
        f[7] = "x";
        sendGps(f);
        // The malformed f[7] went first, so the exact count in receive shows it produced no
        // FlightData, and plans at 1 shows it sent no plan signal.
        receive(gps());
        assertEquals(1, plans);
    }
}
