/*
 * Robolectric tests that drive FlightMapActivity end to end. Every test starts from the map that
 * open() builds. Tests push GPS field arrays through apply, click buttons and send touch events to
 * the map fragment's view, then check labels, colours, visibility, needle rotations, markers,
 * polylines and the camera. Tests that need overlay data or a plan call serve() first, and close()
 * shuts the map before that server. Overlay markers appear asynchronously, so steps after an
 * overlay change wait in shown().
 */
package com.zenvilia.flightmap.trial;

import static com.zenvilia.flightmap.trial.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.slidinglayer.SlidingLayer;
import com.zenvilia.flightmap.trial.util.ScaleBarView;
import com.zenvilia.instrumentation.Resources;

import flightconnect.FlightConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FlightMapActivityTest {

    /**
     * Gives each test a fresh directory for serve(), so plan and airport files written by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so that a test can close and resume the same activity, as the resume test does.
     */
    private ActivityController<FlightMapActivity> controller;
    private FlightMapActivity activity;
    private GoogleMap map;

    @Before
    public void open() {
        controller = openMap(0);
        activity = controller.get();
        map = map(activity);
    }

    @After
    public void close() throws Exception {
        closeMap(controller);
        if (server != null) {
            server.close();
        }
    }

    private FlightConnect server;

    private File serve() throws Exception {
        // The folder is returned so that a test can later write plan.txt or airports.txt into the
        // directory the server was started on.
        File dir = folder.newFolder();
        server = startServer(null, dir);
        return dir;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private int active() {
        return activity.getResources().getColor(R.color.active_text_color);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so the assertions that follow see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Six messages: the screen does its heavier work on one in six. */
    private void heavy(String[] f) throws Exception {
        // Six in a row always include one heavy pass, whatever count the screen had reached
        // before.
        for (int i = 0; i < 6; i++) {
            apply(f);
        }
    }

    private View mapView() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private LatLng longPress(int x, int y) {
        long t = SystemClock.uptimeMillis();
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of looper time between down and up makes the gesture a long press rather than
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The map point under the pixel is read after the gesture, so callers can compare it with
        // markers and the leg line.
        return map.getProjection().fromScreenLocation(new Point(x, y));
    }

    private void tap(LatLng at) {
        // The pixel comes from the current projection, so the tap lands on the point only if the
        // camera has not moved since the position was read.
        Point p = map.getProjection().toScreenLocation(at);
        long t = SystemClock.uptimeMillis();
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the condition and for the overlay render task to finish, so the next one runs. */
    private void shown(BooleanSupplier condition) {
        await(() -> {
            try {
                // The flag is private, so it is read by reflection; if the field is renamed, the
                // test fails with an AssertionError instead of passing.
                Field rendering = FlightMapActivity.class.getDeclaredField("rendering");
                rendering.setAccessible(true);
                // Both must hold in the same poll, so shown(() -> true) only waits for a render in
                // progress to end.
                return condition.getAsBoolean() && !rendering.getBoolean(activity);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    private Marker marker(LatLng at) {
        // Matches on exact LatLng equality, so a test's coordinates must match the activity's to
        // every digit; null means there is no marker there, which tests use to check removal.
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().equals(at)) {
                return m;
            }
        }
        return null;
    }

    private Marker titled(String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        return null;
    }

    /** The cyan line from the plane to the active waypoint. */
    private LatLng activeLegEnd() {
        for (Polyline line : map.getPolylines()) {
            // Only the two-point cyan line counts; point 1 is its waypoint end, and null means no
            // active leg is drawn.
            if (line.getColor() == Color.CYAN && line.getPoints().size() == 2) {
                return line.getPoints().get(1);
            }
        }
        return null;
    }

    private float rotation(int fragmentId, int viewId) {
        return activity.getSupportFragmentManager().findFragmentById(fragmentId).getView().findViewById(viewId).getRotation();
    }

    @Test
    public void liveDataMovesGaugesPlaneAndCamera() throws Exception {
        String[] f = gps();
        f[23] = "0.5";
        f[29] = "118";
        f[30] = "30";
        f[31] = "10";
        f[32] = "10";
        f[33] = "90";
        apply(f);
        // Mag28 is 0.5 radians in degrees, about 28.6, with the fraction dropped.
        assertEquals("ALT: 1500FT   Mag28   115 KIAS", text(R.id.txtPlaneInfo));
        assertEquals("05:00 remaining", text(R.id.TrialCountdown));
        assertEquals(176.4f, rotation(R.id.asiFragment, Resources.Id.imgBarberHand), 0.01f);
        assertEquals(171f, rotation(R.id.asiFragment, Resources.Id.imgAsiHand), 0.01f);
        assertEquals(180f, rotation(R.id.altFragment, Resources.Id.imgAltHand1), 0.01f);
        assertEquals(330f, rotation(R.id.dirFragment, Resources.Id.imgDirectionCard), 0.01f);
        assertEquals(340f, rotation(R.id.dirFragment, Resources.Id.imgDirectionBug), 0.01f);
        assertEquals(43.2f, rotation(R.id.vsiFragment, Resources.Id.imgVsiHand), 0.01f);
        assertEquals(270f, rotation(R.id.gpsDirFragment, Resources.Id.imgGpsDirectionCard), 0.01f);
        // Fuel needles turn 0.74 degrees per unit from a 53 degree start, so 80 gives 112.2 and 50
        // gives 90.
        assertEquals(80 * 0.74f + 53, rotation(R.id.leftFuelFragment, Resources.Id.imgFuelNeedle), 0.01f);
        assertEquals(50 * 0.74f + 53, rotation(R.id.rightFuelFragment, Resources.Id.imgFuelNeedle), 0.01f);
        assertEquals(new LatLng(37.7, -122.2), map.getCameraPosition().target);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgTrack).getVisibility());
    }

    @Test
    public void modeButtonsSwitchAndGpsNeedsTheServersPlan() throws Exception {
        serve();
        apply(gps());
        // After btnTwo, option 2's label takes the active colour and the track image hides.
        click(R.id.btnTwo);
        assertEquals(active(), color(R.id.txt_opt_2));
        assertEquals(View.INVISIBLE, visibility(R.id.imgTrack));
        // btnThree does nothing while txt_opt_3 is hidden; mode two stays active until a message
        // sets f[28] to 1.
        click(R.id.btnThree);
        assertEquals(active(), color(R.id.txt_opt_2));
        assertEquals(View.INVISIBLE, visibility(R.id.txt_opt_3));
        String[] f = gps();
        f[28] = "1";
        apply(f);
        assertEquals(View.VISIBLE, visibility(R.id.txt_opt_3));
        click(R.id.btnThree);
        assertEquals(active(), color(R.id.txt_opt_3));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_bar));
        // A message without that flag ends GPS mode: the screen falls back to mode one, hides the
        // bottom bar and shows the flightplan_closed toast.
        apply(gps());
        assertEquals(active(), color(R.id.txt_opt_1));
        assertEquals(View.INVISIBLE, visibility(R.id.bottom_bar));
        assertEquals(activity.getString(R.string.flightplan_closed), ShadowToast.getTextOfLatestToast());
        click(R.id.btnTwo);
        click(R.id.btnOne);
        assertEquals(active(), color(R.id.txt_opt_1));
        assertEquals(View.VISIBLE, visibility(R.id.imgTrack));
    }

    @Test
    public void longPressInPlanModeAddsAWaypointAndItsRoute() throws Exception {
        apply(gps());
        // In the starting mode a long press adds no waypoint, so txt_opt_5 stays hidden.
        longPress(30, 30);
        assertEquals(View.INVISIBLE, visibility(R.id.txt_opt_5));
        click(R.id.btnTwo);
        LatLng at = longPress(30, 30);
        assertNotNull(marker(at));
        assertEquals(at, activeLegEnd());
        assertEquals(View.VISIBLE, visibility(R.id.txt_opt_5));
        assertTrue(text(R.id.txt_dist).startsWith(activity.getString(R.string.wp_dis) + " 0."));
        // btnSeven removes the waypoint; with none left, the marker, txt_opt_6 and the distance
        // text all clear.
        click(R.id.btnSeven);
        assertNull(marker(at));
        assertEquals(View.INVISIBLE, visibility(R.id.txt_opt_6));
        assertEquals("", text(R.id.txt_dist));
    }

    @Test
    public void aResumeEndsTheActiveLegWithTheWaypoints() throws Exception {
        apply(gps());
        click(R.id.btnTwo);
        longPress(30, 30);
        closeMap(controller);
        resumeMap(controller);
        // After the overlay choice, the test expects no cyan leg and an empty distance, even
        // though a waypoint was added before the close.
        click(R.id.rLargeAirports);
        assertNull(activeLegEnd());
        assertEquals("", text(R.id.txt_dist));
    }

    @Test
    public void routeDistanceAdvancesWithinOneMileAndStepsRoundTheEnds() throws Exception {
        String[] f = gps();
        f[6] = "120";
        apply(f);
        click(R.id.btnTwo);
        // 36.7 puts the plane one degree, roughly 60 NM, south of 37.7.
        f[1] = "36.7";
        heavy(f);
        View v = mapView();
        LatLng first = longPress(v.getWidth() / 2, v.getHeight() / 2);
        LatLng second = longPress(10, 10);
        assertEquals("DIS 60.11 NM", text(R.id.txt_dist));
        // At 120 knots, 60.11 NM takes 60.11 / 120 × 3600 ≈ 1803 s, which the label shows as
        // 00:30:03.
        assertEquals("ETE 00:30:03", text(R.id.txt_ete));
        assertEquals(first, activeLegEnd());
        // Back at 37.7 the plane is within one mile of the first waypoint, so the active leg
        // advances to the second.
        f[1] = "37.7";
        heavy(f);
        assertEquals(second, activeLegEnd());
        heavy(f);
        assertEquals(second, activeLegEnd());
        f[1] = "36.7";
        heavy(f);
        LatLng third = longPress(10, 300);
        // btnSix steps forward from the second waypoint to the third, then wraps from the last
        // back to the first; btnFive steps back, wrapping from the first to the last.
        click(R.id.btnSix);
        assertEquals(third, activeLegEnd());
        click(R.id.btnSix);
        assertEquals(first, activeLegEnd());
        click(R.id.btnFive);
        assertEquals(third, activeLegEnd());
    }

    @Test
    public void markerTapsAddAndRemoveAirportsAndStations() throws Exception {
        serve();
        apply(gps());
        // Five zoom-out clicks, one level each, widen the view so that the stations checked below
        // fall inside it.
        for (int i = 0; i < 5; i++) {
            click(R.id.btnFourteen);
        }
        click(R.id.rVOR);
        shown(() -> titled("ICAO: OAK") != null);
        Marker vor = titled("ICAO: OAK");
        // The first tap on a station only opens its info window; the second adds it as the active
        // waypoint, and the third removes it.
        tap(vor.getPosition());
        assertTrue(vor.isInfoWindowShown());
        tap(vor.getPosition());
        assertEquals(activity.getString(R.string.added_station_waypoint), ShadowToast.getTextOfLatestToast());
        assertEquals(vor.getPosition(), activeLegEnd());
        tap(vor.getPosition());
        assertEquals(activity.getString(R.string.waypoint_removed), ShadowToast.getTextOfLatestToast());
        apply(gps());
        assertEquals(View.INVISIBLE, visibility(R.id.txt_opt_7));
        shown(() -> true);
        LatLng koak = new LatLng(37.72129, -122.22072);
        click(R.id.rRegionalAirports);
        // The wait is needed because a tap before the render finishes would hit no marker.
        shown(() -> marker(koak) != null);
        tap(koak);
        assertEquals(activity.getString(R.string.airport_added_active_waypoint), ShadowToast.getTextOfLatestToast());
        assertEquals(koak, activeLegEnd());
        click(R.id.btnTwo);
        shown(() -> true);
        // In plan mode, a tap on an airport that is already a waypoint removes it; a tap after the
        // redraw adds it back as a plain, not active, waypoint.
        tap(koak);
        assertEquals(activity.getString(R.string.waypoint_removed), ShadowToast.getTextOfLatestToast());
        shown(() -> marker(koak) != null);
        tap(koak);
        assertEquals(activity.getString(R.string.airport_added_waypoint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsModeDrawsTheServersPlanAndReloadsIt() throws Exception {
        File dir = serve();
        String[] f = gps();
        f[28] = "1";
        f[34] = "273";
        f[35] = "15541";
        f[36] = "762";
        f[37] = "3.983";
        f[38] = "3.961";
        f[39] = "37.61948";
        f[40] = "-122.37389";
        apply(f);
        click(R.id.btnThree);
        assertNotNull(marker(new LatLng(37.72129, -122.22072)));
        assertNotNull(marker(new LatLng(37.61897, -122.37489)));
        // The labels are the message values converted: 273 s is 4 min 33 s, 15541 / 1852 ≈ 8.39
        // NM, 762 × 3.28084 ≈ 2500 ft, and 3.983 and 3.961 radians are about 228.2 and 226.95
        // degrees, rounded to 228 and 227.
        assertEquals("ETE 00:04:33", text(R.id.txt_ete));
        assertEquals("DIS 8.4 NM", text(R.id.txt_dist));
        assertEquals("ALT 2500 ft", text(R.id.txt_wp_alt));
        assertEquals("DTK 228", text(R.id.txt_wp_dtk));
        assertEquals("CTS 227", text(R.id.txt_wp_cts));
        assertEquals("ID SFO", text(R.id.txt_wp_id));
        // Replaces the served plan with KOAK and KHAF, and FM_FP_LOADED makes the activity load it
        // again; the old plan's marker must then disappear.
        Files.write(new File(dir, "plan.txt").toPath(), "KOAK;0;37.72129;-122.22072\nKHAF;0;37.5134;-122.50117\n".getBytes());
        send("FM_FP_LOADED");
        shown(() -> marker(new LatLng(37.5134, -122.50117)) != null);
        assertNull(marker(new LatLng(37.61897, -122.37489)));
    }

    @Test
    public void overlaysDrawBundledAndServerPointsInView() throws Exception {
        File dir = serve();
        apply(gps());
        for (int i = 0; i < 5; i++) {
            click(R.id.btnFourteen);
        }
        click(R.id.btnNine);
        assertEquals(View.VISIBLE, visibility(R.id.OverlayMenu));
        click(R.id.rLargeAirports);
        assertEquals(View.INVISIBLE, visibility(R.id.OverlayMenu));
        // This KOAK has four decimals while the regional overlay's has five, and marker() needs
        // exact equality, so each overlay is checked with its own coordinates.
        LatLng koak = new LatLng(37.7213, -122.2208);
        shown(() -> marker(koak) != null);
        // A point far outside the view must get no marker, and every marker drawn must lie inside
        // the visible bounds.
        assertNull(marker(new LatLng(51.4700, -0.4543)));
        for (Marker m : map.getMarkers()) {
            assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(m.getPosition()));
        }
        click(R.id.rVOR);
        shown(() -> titled("ICAO: OAK") != null);
        assertEquals("Frequency: 116.8", titled("ICAO: OAK").getSnippet());
        assertNull(marker(koak));
        click(R.id.rNDB);
        shown(() -> titled("ICAO: OA") != null);
        assertEquals("Frequency: 362.0", titled("ICAO: OA").getSnippet());
        click(R.id.rRegionalAirports);
        shown(() -> marker(new LatLng(37.72129, -122.22072)) != null);
        // The rewritten airports file is only picked up after the long press on btnNine, so the
        // point at 37.7, -122.3 appears only then.
        Files.write(new File(dir, "airports.txt").toPath(), "KTST;37.7;-122.3\n".getBytes());
        click(R.id.btnTwo);
        shown(() -> true);
        activity.findViewById(R.id.btnNine).performLongClick();
        assertEquals("Updating Airports from FlightConnect", ShadowToast.getTextOfLatestToast());
        shown(() -> marker(new LatLng(37.7, -122.3)) != null);
        click(R.id.rNoOverlay);
        assertNull(marker(new LatLng(37.7, -122.3)));
    }

    @Test
    public void mapTypeMenuSetsTheTypeAndSatelliteDarkensTheCompass() throws Exception {
        View dark = activity.getSupportFragmentManager().findFragmentById(R.id.gpsDirFragment).getView()
                .findViewById(Resources.Id.imgGpsDirectionCardDark);
        click(R.id.btnTwelve);
        assertEquals(View.VISIBLE, visibility(R.id.MapMenu));
        click(R.id.rMapSat);
        assertEquals(View.INVISIBLE, visibility(R.id.MapMenu));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(View.VISIBLE, dark.getVisibility());
        click(R.id.rMapHybrid);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(View.INVISIBLE, dark.getVisibility());
        click(R.id.rMapTerrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        click(R.id.rMapNormal);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void viewButtonsToggleCompassTrackUpAndZoom() throws Exception {
        String[] f = gps();
        f[4] = "90";
        f[6] = "120";
        apply(f);
        click(R.id.btnTen);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.gpsDirFragment).isHidden());
        click(R.id.btnTen);
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.gpsDirFragment).isHidden());
        assertEquals(90f, map.getCameraPosition().bearing, 0f);
        // btnEleven switches to north-up: the camera bearing drops to 0 and the track image turns
        // to the 90 degree track instead; a second press restores track-up.
        click(R.id.btnEleven);
        assertEquals(0f, map.getCameraPosition().bearing, 0f);
        assertEquals(90f, activity.findViewById(R.id.imgTrack).getRotation(), 0f);
        click(R.id.btnEleven);
        assertEquals(90f, map.getCameraPosition().bearing, 0f);
        // btnThirteen turns on auto zoom; 120 knots falls in the band up to 150, giving zoom 14
        // and a plane scale of 0.8.
        click(R.id.btnThirteen);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        assertEquals(0.8f, activity.findViewById(R.id.imgTrack).getScaleX(), 0f);
        // A manual zoom switches auto zoom off, so its label loses the active colour and later
        // heavy passes leave the manual zoom alone.
        click(R.id.btnFourteen);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        assertNotEquals(active(), color(R.id.txt_opt_13));
        click(R.id.btnFifteen);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        heavy(f);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void autoZoomBandsFollowAirspeedAndScaleThePlane() throws Exception {
        // Each row is airspeed, expected zoom and expected plane scale; the speeds are the bands'
        // upper bounds, and 301 lands above the last bound, at zoom 6.
        float[][] bands = {{25, 20, 1f}, {50, 18, 0.9f}, {100, 16, 0.85f}, {150, 14, 0.8f},
                {200, 12, 0.75f}, {250, 10, 0.7f}, {300, 8, 0.65f}, {301, 6, 0.6f}};
        String[] f = gps();
        for (float[] band : bands) {
            f[6] = String.valueOf(band[0]);
            apply(f);
            click(R.id.btnThirteen);
            assertEquals(band[1], map.getCameraPosition().zoom, 0f);
            assertEquals(band[2], activity.findViewById(R.id.imgTrack).getScaleX(), 0f);
            // The second click turns auto zoom off again, so the next row starts from the same
            // state.
            click(R.id.btnThirteen);
        }
    }

    @Test
    public void zoomButtonsStopAtTheMapsLimits() {
        // From the opening zoom of 15, eight steps in would reach 23 but stop at 21; twenty steps
        // out from 21 would reach 1 but stop at 2.
        for (int i = 0; i < 8; i++) {
            click(R.id.btnFifteen);
        }
        assertEquals(21f, map.getCameraPosition().zoom, 0f);
        for (int i = 0; i < 20; i++) {
            click(R.id.btnFourteen);
        }
        assertEquals(2f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void scaleBarLabelsTheGroundDistanceOfOneInch() throws Exception {
        apply(gps());
        ViewGroup middle = activity.findViewById(R.id.mainMiddle);
        ScaleBarView bar = (ScaleBarView) middle.getChildAt(middle.getChildCount() - 1);
        List<String> labels = new ArrayList<>();
        // The canvas only records the strings drawn, so each draw adds its label to the list in
        // order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        };
        float inch = activity.getResources().getDisplayMetrics().xdpi;
        float density = activity.getResources().getDisplayMetrics().density;
        // Ground metres per inch: the inch in pixels over density, times 156543.034 metres per
        // unit at zoom 0 on the equator, times cos 37.7°, over 2^15 for zoom 15.
        double metres = inch / density * 156543.034 * Math.cos(Math.toRadians(37.7)) / Math.pow(2, 15);
        bar.draw(canvas);
        // At zoom 15 the label is in feet, within 3%; after five zoom-outs one inch covers 2^5 =
        // 32 times more ground and the label switches to nautical miles, within 1%.
        assertEquals(metres * 3.28084, Double.parseDouble(labels.get(0).replace(" ft", "")), metres * 0.03);
        for (int i = 0; i < 5; i++) {
            click(R.id.btnFourteen);
        }
        bar.draw(canvas);
        assertEquals(metres * 32 / 1852, Double.parseDouble(labels.get(1).replace(" nm", "")), metres * 32 / 1852 * 0.01);
    }

    @Test
    public void gaugePanelOpensOnATapAndClosesOnTheNext() {
        SlidingLayer layer = activity.findViewById(R.id.GaugeLayer);
        int offset = activity.getResources().getDimensionPixelOffset(R.dimen.offset_width);
        // While closed, the panel is shifted up by its height less offset_width.
        assertEquals(offset - layer.getHeight(), layer.getTranslationY(), 0f);
        // Clearing the log first makes entry 0 the one that the click writes.
        ShadowLog.clear();
        layer.performClick();
        assertEquals(0f, layer.getTranslationY(), 0f);
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("show_gauges"));
        layer.performClick();
        assertEquals(offset - layer.getHeight(), layer.getTranslationY(), 0f);
    }

    @Test
    public void trialCountsDownAndThenStopsApplyingData() throws Exception {
        String[] f = gps();
        for (int i = 0; i < 13; i++) {
            apply(f);
        }
        assertEquals("04:59 remaining", text(R.id.TrialCountdown));
        String expired = activity.getString(R.string.trial_expired);
        // Sends batches of six with sendGps, sleeping 2 ms and idling the looper between batches,
        // for up to 4000 rounds or until the label reads trial_expired.
        for (int i = 0; i < 4000 && !text(R.id.TrialCountdown).equals(expired); i++) {
            for (int j = 0; j < 6; j++) {
                sendGps(f);
            }
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expired, text(R.id.TrialCountdown));
        // Once the trial has expired, a message with a different altitude leaves the info line
        // unchanged, showing that data is no longer applied.
        f[3] = "9000";
        apply(f);
        assertEquals("ALT: 1500FT   Mag0   115 KIAS", text(R.id.txtPlaneInfo));
    }
}
