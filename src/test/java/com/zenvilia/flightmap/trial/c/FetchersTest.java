package com.zenvilia.flightmap.trial.c;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;
import com.zenvilia.flightmap.trial.TestSupport;
import com.zenvilia.flightmap.trial.b.Airport;
import com.zenvilia.flightmap.trial.b.Ndb;
import com.zenvilia.flightmap.trial.b.Vor;

import flightconnect.FlightConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FetchersTest {

    private static final String HOST = "127.0.0.1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FlightConnect server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer(null, folder.getRoot());
    }

    @After
    public void stop() {
        server.close();
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes());
    }

    @Test
    public void airportsKeepEntriesBeforeAFaultAndAreEmptyWithoutData() throws Exception {
        // The untouched sample set holds 8 airports, KOAK first.
        List<Airport> a = new AirportListFetcher(HOST).call();
        assertEquals(8, a.size());
        assertEquals("KOAK", a.get(0).name);
        assertEquals(new LatLng(37.72129, -122.22072), a.get(0).location);
        // B's latitude "x" is not a number, so A before it is kept and C after it is dropped as
        // well.
        write("airports.txt", "A;1;2\nB;x;3\nC;4;5");
        a = new AirportListFetcher(HOST).call();
        assertEquals(1, a.size());
        assertEquals("A", a.get(0).name);
        // A missing file yields an empty list, not an error.
        new File(folder.getRoot(), "airports.txt").delete();
        assertTrue(new AirportListFetcher(HOST).call().isEmpty());
    }

    @Test
    public void navaidsCarryFrequencyLocationAndDme() throws Exception {
        // Frequencies pass through unscaled (116800000 stays 116800000), and "TRUE" reads as true
        // just as "false" reads as false.
        write("vors.txt", "OAK;116800000;37.5;-122.5;false\nSFO;115.8;1;2;TRUE");
        List<Vor> v = new VorListFetcher(HOST).call();
        assertEquals(2, v.size());
        assertEquals("OAK", v.get(0).name);
        assertEquals(116800000, v.get(0).frequency, 0);
        assertEquals(new LatLng(37.5, -122.5), v.get(0).location);
        assertFalse(v.get(0).dme);
        assertTrue(v.get(1).dme);
        // NDBs still come from the sample file: 3 of them, with OA at 362000 first.
        List<Ndb> n = new NdbListFetcher(HOST).call();
        assertEquals(3, n.size());
        assertEquals("OA", n.get(0).name);
        assertEquals(362000, n.get(0).frequency, 0);
        assertEquals(new LatLng(37.668, -122.11), n.get(0).location);
    }

    @Test
    public void flightPlanWholeOrNone() throws Exception {
        write("plan.txt", "A;0;1;2\nB;100;3;4");
        // Plan lines come back joined by ':' after ACTIVE_FP; an empty file gives NO_FP_LOADED
        // instead.
        assertEquals("ACTIVE_FP:A;0;1;2:B;100;3;4", new FlightPlanFetcher(HOST).fetch());
        write("plan.txt", "");
        assertEquals("NO_FP_LOADED", new FlightPlanFetcher(HOST).fetch());
    }

    @Test
    public void fetchesAndDiscoveryEndWhenNothingAnswers() throws Exception {
        server.close();
        // A cached pool runs all three at once, so their waits overlap within the 15 s limits;
        // with no server the plan fetch gives "", not NO_FP_LOADED.
        ExecutorService pool = Executors.newCachedThreadPool();
        Future<?> airports = pool.submit(new AirportListFetcher(HOST));
        Future<?> plan = pool.submit(new FlightPlanFetcher(HOST));
        Future<?> discovery = pool.submit(new ServerDiscovery());
        assertTrue(((List<?>) airports.get(15, TimeUnit.SECONDS)).isEmpty());
        assertEquals("", plan.get(15, TimeUnit.SECONDS));
        assertNull(discovery.get(15, TimeUnit.SECONDS));
        pool.shutdownNow();
    }

    @Test(timeout = 20000)
    public void discoveryReturnsTheHostTheServerNames() throws Exception {
        server.close();
        server = new FlightConnect(folder.getRoot(), null, "192.0.2.7");
        server.start();
        assertEquals("192.0.2.7", new ServerDiscovery().discover());
    }
}
