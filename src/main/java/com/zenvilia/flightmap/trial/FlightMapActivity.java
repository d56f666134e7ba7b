/*
 * Drives a moving-map screen for simulator flight data. A listener thread posts FlightData objects
 * to dataHandler, and updateFlightData feeds them to the gauge fragments, the plane image or
 * marker, the camera and the route lines. The field mode selects the behaviour: 0 follows the
 * plane with the camera, 1 leaves the map free for building waypoints by taps, and 2 follows the
 * flight plan fetched from the server. AsyncTasks draw the airport, VOR and NDB overlays, adding
 * markers only inside visibleBounds and skipping points already in renderedPoints. So every
 * map.clear() is paired with emptying that list and redrawing waypoints, route and plane marker,
 * and most handlers need map, planeMarker and trackImage, which onMapReady first sets.
 */
package com.zenvilia.flightmap.trial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crash.logging.Logger;
import crash.reporting.sdk.core.CrashReporter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.slidinglayer.SlidingLayer;
import com.zenvilia.flightmap.trial.a.AirportFileLoader;
import com.zenvilia.flightmap.trial.b.Airport;
import com.zenvilia.flightmap.trial.b.FlightData;
import com.zenvilia.flightmap.trial.b.LocationFlag;
import com.zenvilia.flightmap.trial.b.Ndb;
import com.zenvilia.flightmap.trial.b.Vor;
import com.zenvilia.flightmap.trial.c.AirportListFetcher;
import com.zenvilia.flightmap.trial.c.FlightPlanFetcher;
import com.zenvilia.flightmap.trial.c.NdbListFetcher;
import com.zenvilia.flightmap.trial.c.UdpListener;
import com.zenvilia.flightmap.trial.c.VorListFetcher;
import com.zenvilia.flightmap.trial.util.EventTracker;
import com.zenvilia.flightmap.trial.util.ScaleBarView;
import com.zenvilia.flightmap.trial.util.TimeFormatter;
import com.zenvilia.instrumentation.AirSpeedIndicator;
import com.zenvilia.instrumentation.AltitudeIndicator;
import com.zenvilia.instrumentation.GpsDirectionIndicator;
import com.zenvilia.instrumentation.LeftFuelIndicator;
import com.zenvilia.instrumentation.RightFuelIndicator;
import com.zenvilia.instrumentation.SmallDirectionIndicator;
import com.zenvilia.instrumentation.SmallVerticalSpeedIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The activity is itself the camera, long-click, marker and info-window listener, and onMapReady
 * registers it with the map for each of these.
 */
public class FlightMapActivity extends FragmentActivity implements
        GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    /**
     * Sliding panel holding the gauge fragments; setupGaugeLayer configures it from both onResume
     * and onMapReady.
     */
    private SlidingLayer gaugeLayer;
    /**
     * Gauge fragments are looked up by id in onResume and onMapReady and fed on every data message
     * by updateFlightData, which null-checks all of them except the GPS compass.
     */
    private AirSpeedIndicator airSpeedIndicator;
    private SmallDirectionIndicator directionIndicator;
    private GpsDirectionIndicator gpsDirectionIndicator;
    private SmallVerticalSpeedIndicator verticalSpeedIndicator;
    private AltitudeIndicator altitudeIndicator;
    private LeftFuelIndicator leftFuelIndicator;
    private RightFuelIndicator rightFuelIndicator;
    /**
     * Mode button labels; the active mode's label gets active_text_color and the other two get
     * text_color.
     */
    private TextView trackModeText;
    private TextView planModeText;
    private TextView gpsModeText;
    /**
     * Previous, next and clear labels are visible only while updateWaypointButtons finds waypoints
     * and the server plan is not being followed in GPS mode.
     */
    private TextView previousWaypointText;
    private TextView nextWaypointText;
    private TextView clearPlanText;
    private TextView overlayText;
    private TextView compassText;
    private TextView trackUpText;
    private TextView autoZoomText;
    private TextView zoomOutText;
    private TextView zoomInText;
    /**
     * Bottom-bar readouts. updateDistance fills them in track and plan modes, drawGpsRoute fills
     * them in GPS mode, and drawRoute empties them when no waypoint is active.
     */
    private TextView eteText;
    private TextView distText;
    private TextView wpAltText;
    private TextView wpDtkText;
    private TextView wpCtsText;
    private TextView wpIdText;
    private TextView planeInfoText;
    /**
     * Shows the trial time left, or the expired text; it is rewritten on every data message.
     */
    private TextView trialCountdown;
    private LinearLayout bottomBar;
    /**
     * Base bitmaps drawn under the ICAO text by makeAirportIcon: airportIcon for the CSV overlay,
     * serverAirportIcon for the server airport overlay.
     */
    private Bitmap airportIcon;
    private Bitmap serverAirportIcon;
    /**
     * Map area captured on the main thread by renderOverlay and read by the background render
     * tasks, which do not query the projection themselves.
     */
    private LatLngBounds visibleBounds;
    private RadioGroup overlayGroup;
    private RadioGroup mapTypeGroup;
    /**
     * Listener thread that posts flight data to dataHandler and reload requests to fetchHandler;
     * onResume replaces it when it is missing or no longer active.
     */
    private UdpListener dataThread;
    /**
     * Lists returned by the server fetchers; each load call empties the previous list and then
     * replaces it with the fetch result.
     */
    private List<Airport> serverAirports;
    private List<Vor> vors;
    private List<Ndb> ndbs;
    /**
     * Cyan leg from the plane to the active waypoint; drawRoute rebuilds it and drawGpsRoute hides
     * it.
     */
    private Polyline flightPlanLine;
    /**
     * Options of the most recent route polyline. drawRoute rebuilds them in blue for user
     * waypoints; loadFlightPlan rebuilds them in cyan for the server plan.
     */
    private PolylineOptions routeOptions;
    /**
     * Polyline for the remaining user waypoints or the server plan; it is removed before each
     * replacement, so at most one is on the map.
     */
    private Polyline routeLine;
    private ScaleBarView scaleBar;
    /**
     * Waypoint position reported by the flight data in GPS mode; it is also the fallback marker
     * position when no server plan loads.
     */
    private LatLng approachPoint;
    /**
     * Magenta line from the plane to approachPoint; drawGpsRoute replaces it each call and
     * drawRoute hides it.
     */
    private Polyline gpsLine;
    /**
     * Server address from the "server" intent extra, passed to every fetcher and to nothing else.
     */
    private String server;
    private Context context;
    /**
     * Screen density, used to turn dp sizes into pixels for the label bitmaps and the plane image
     * pivot.
     */
    private float density;
    /**
     * Newest data message. onCreate creates an instance before any message arrives, so onMapReady
     * can read a position and track from it.
     */
    private FlightData flightData;
    private GoogleMap map;
    private Marker planeMarker;
    /**
     * Position last taken from flight data; it is refreshed only while suppressCameraUpdate is
     * false.
     */
    private LatLng planePosition;
    /**
     * CSV airports, added one at a time by loadHandler; the copy-on-write list lets a render task
     * iterate while entries keep arriving.
     */
    private List<Airport> airports;
    private final boolean trialActive = true;
    /**
     * Trial counter, lowered by one on every sixth unsuppressed data message; at zero
     * updateFlightData ignores all data. Half its value is passed to TimeFormatter.formatMs for
     * display, e.g. 600 passes 300.
     */
    private int trialSeconds = 10 * 60;
    /**
     * Request code handed to the Play Services error dialog in onCreate.
     */
    final int errorDialogRequest = 9000;
    /**
     * Counts down from 120 on each sixth data message; when it hits zero it resets to 120 and
     * sends a "server_minute_refresh" event.
     */
    private int refreshCountdown = 10 * 12;
    /**
     * Throttle for the heavy part of updateFlightData: 0 means do the work now, after which it is
     * set to 5 and counts down, so the work runs on every sixth unsuppressed message.
     */
    private int updateTick = 0;
    /**
     * Target zoom for camera moves; auto-zoom and the zoom buttons set it, and with auto-zoom off
     * updateAutoZoom copies it from the camera.
     */
    private float zoomLevel = 15;
    private boolean autoZoom = false;
    /**
     * While true, updateAutoZoom keeps the current zoom and counts autoZoomHoldCount down from 20
     * before choosing a new band.
     */
    private boolean autoZoomHold = false;
    private int autoZoomHoldCount = 20;
    /**
     * 0 is track, 1 is plan, 2 is GPS, as set by setTrackMode, setPlanMode and setGpsMode.
     */
    private int mode = 0;
    /**
     * True in track and GPS modes, where the camera follows the plane and trackImage is shown;
     * false in plan mode, where planeMarker is moved instead.
     */
    private boolean followPlane = true;
    /**
     * When true, updateFlightData skips position, camera, route and trial work; it is set before
     * camera animations and zoom steps and cleared by onCameraChange.
     */
    private boolean suppressCameraUpdate = false;
    private boolean compassVisible = true;
    /**
     * False turns the map to the track bearing; true keeps the map north-up and rotates trackImage
     * instead.
     */
    private boolean trackUp = false;
    /**
     * Index from the "plane" intent extra that picks the aircraft image in updatePlaneIcon; it is
     * 0 when the extra is absent.
     */
    private int planeIndex;
    /**
     * Makes updatePlaneIcon set and measure the aircraft image on its first call only.
     */
    private boolean iconReady = false;
    /**
     * Starts at -1, which matches no band value, so the first updatePlaneScaleForZoom call with a
     * positive zoom applies a scale.
     */
    private float planeScale = -1;
    /**
     * 0 is none, 1 CSV airports, 2 server airports, 3 VORs, 4 NDBs.
     */
    private int overlayType = 0;
    /**
     * User waypoints in route order; onMapReady replaces the list with an empty one.
     */
    private ArrayList<LocationFlag> waypoints = new ArrayList<>();
    /**
     * Index into waypoints of the current leg's target, or -1 when no waypoint is active.
     */
    private int activeWaypoint = -1;
    /**
     * True once loadFlightPlan has drawn the server route. Mode and overlay changes and
     * fetchHandler clear it, so the next drawGpsRoute fetches again.
     */
    private boolean routeLoaded = false;
    /**
     * Points of the loaded server plan; drawGpsRoute checks it before marking approachPoint.
     */
    private ArrayList<LatLng> routePoints = new ArrayList<>();
    /**
     * Approach points that already have a marker, so each one is marked a single time.
     */
    private ArrayList<LatLng> approachPoints = new ArrayList<>();
    /**
     * Locations that already have an overlay marker, which render tasks skip. It must be emptied
     * whenever the map is cleared, or those points never get markers again.
     */
    private ArrayList<LatLng> renderedPoints = new ArrayList<>();
    /**
     * Plane image view shown over the map in track and GPS modes.
     */
    private ImageView trackImage;
    /**
     * Image size in pixels (decoded bounds times density); half of each gives the rotation pivot.
     */
    private double imageWidth;
    private double imageHeight;
    /**
     * Shared by makeAirportIcon, which the render tasks call from background threads.
     */
    private final Paint paint = new Paint();
    private final Bitmap.Config bitmapConfig =Bitmap.Config.ARGB_8888;
    /**
     * While true, server overlay renders are skipped; each of the three load methods sets it false
     * after a successful fetch.
     */
    private boolean serverLoaded = false;
    /**
     * Time of the last overlay render from onCameraChange, used for a one-second throttle; -1 lets
     * the first camera change render.
     */
    private long lastCameraUpdate = -1;
    /**
     * True while a render task runs; render requests made during that time are dropped.
     */
    private boolean rendering = false;
    /**
     * Marker counts of the latest render task, used only in log lines.
     */
    private int airportCount = 0;
    private int serverAirportCount = 0;
    private int vorCount = 0;
    private int ndbCount = 0;
    /**
     * Whether the map-type and overlay menus are open; their buttons toggle them and a choice in a
     * menu clears them.
     */
    private boolean mapMenuOpen = false;
    private boolean overlayMenuOpen = false;


    public FlightMapActivity() {
        super();
    }


    /**
     * Sets up the window, reads intent extras, binds views and requests the map; most
     * map-dependent setup waits for onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity is in the foreground.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_flight_map);
        // Starts crash reporting before the rest of the setup runs.
        CrashReporter.init(this, new Logger());
        this.flightData = new FlightData();
        Intent intent = this.getIntent();
        // getStringExtra returns null when "server" is absent, and that value is what every
        // fetcher receives.
        this.server = intent.getStringExtra("server");
        this.planeIndex = intent.getIntExtra("plane", 0);
        this.density = this.getResources().getDisplayMetrics().density;
        this.context = this;
        this.trialCountdown = this.findViewById(R.id.TrialCountdown);
        // Initial label only; the first data message replaces it with the formatted countdown.
        this.trialCountdown.setText("5:00 " + getResources().getText(R.string.remaining));
        this.trialCountdown.setVisibility(View.VISIBLE);

        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The map fragment needs Play Services: a user-fixable problem shows the system dialog,
        // and any other failure ends the activity.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode, errorDialogRequest).show();
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
                // finish() does not return from onCreate, so the view binding below still runs.
                finish();
            }
        }

        this.bottomBar = this.findViewById(R.id.bottom_bar);
        this.planeInfoText = this.findViewById(R.id.txtPlaneInfo);
        this.eteText = this.findViewById(R.id.txt_ete);
        // Readouts start empty until a user route or the GPS plan fills them.
        this.eteText.setText("");
        this.distText = this.findViewById(R.id.txt_dist);
        this.distText.setText("");
        this.wpAltText = this.findViewById(R.id.txt_wp_alt);
        this.wpAltText.setText("");
        this.wpDtkText = this.findViewById(R.id.txt_wp_dtk);
        this.wpDtkText.setText("");
        this.wpCtsText = this.findViewById(R.id.txt_wp_cts);
        this.wpCtsText.setText("");
        this.wpIdText = this.findViewById(R.id.txt_wp_id);
        this.wpIdText.setText("");
        this.trackModeText = this.findViewById(R.id.txt_opt_1);
        this.planModeText = this.findViewById(R.id.txt_opt_2);
        this.gpsModeText = this.findViewById(R.id.txt_opt_3);
        this.previousWaypointText = this.findViewById(R.id.txt_opt_5);
        // Hidden until updateWaypointButtons sees at least one waypoint.
        this.previousWaypointText.setVisibility(View.INVISIBLE);
        this.nextWaypointText = this.findViewById(R.id.txt_opt_6);
        this.nextWaypointText.setVisibility(View.INVISIBLE);
        this.clearPlanText = this.findViewById(R.id.txt_opt_7);
        this.clearPlanText.setVisibility(View.INVISIBLE);
        this.overlayText = this.findViewById(R.id.txt_opt_9);
        this.compassText = this.findViewById(R.id.txt_opt_10);
        this.trackUpText = this.findViewById(R.id.txt_opt_11);
        this.autoZoomText = this.findViewById(R.id.txt_opt_13);
        this.zoomOutText = this.findViewById(R.id.txt_opt_14);
        this.zoomInText = this.findViewById(R.id.txt_opt_15);
        // Decoded once here and reused as the base of every airport label bitmap.
        this.airportIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.airport);
        this.serverAirportIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.airport2);
        this.overlayGroup = this.findViewById(R.id.rgOverlays);
        this.mapTypeGroup = this.findViewById(R.id.rgMap);
        ((SupportMapFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Stops the listener thread so no data arrives while paused; onResume starts a new one.
     * onResume sets dataThread, and the lifecycle runs it before any onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.dataThread.isActive()) {
            this.dataThread.stopListening();
        }
    }


    /**
     * Requests the map again, so onMapReady reruns on every resume and resets waypoints, route
     * lists and overlays. It also rebinds the gauge fragments and restarts the data thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((SupportMapFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);
        this.airSpeedIndicator = (AirSpeedIndicator) this.getSupportFragmentManager().findFragmentById(R.id.asiFragment);
        this.directionIndicator = (SmallDirectionIndicator) this.getSupportFragmentManager().findFragmentById(R.id.dirFragment);
        this.gpsDirectionIndicator = (GpsDirectionIndicator) this.getSupportFragmentManager().findFragmentById(R.id.gpsDirFragment);
        this.verticalSpeedIndicator = (SmallVerticalSpeedIndicator) this.getSupportFragmentManager().findFragmentById(R.id.vsiFragment);
        this.altitudeIndicator = (AltitudeIndicator) this.getSupportFragmentManager().findFragmentById(R.id.altFragment);
        this.leftFuelIndicator = (LeftFuelIndicator) this.getSupportFragmentManager().findFragmentById(R.id.leftFuelFragment);
        this.rightFuelIndicator = (RightFuelIndicator) this.getSupportFragmentManager().findFragmentById(R.id.rightFuelFragment);
        gaugeLayer = this.findViewById(R.id.GaugeLayer);
        if (gaugeLayer != null) {
            setupGaugeLayer();
        }
        // A new listener is made only when none exists or the old one stopped, so a resume with a
        // live thread keeps that thread.
        if (this.dataThread == null || !this.dataThread.isActive()) {
            this.dataThread = new UdpListener(this.dataHandler, this.fetchHandler);
            this.dataThread.start();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.isFinishing()) {
            this.finish();
        }
    }


    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    // Receives new flight data from the data thread
    private final Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be a FlightData. The handler was built on the main thread, so this runs
            // where the views and map may be touched.
            updateFlightData((FlightData) msg.obj);
            return true;
        }
    });


    // Reloads the server flight plan in GPS mode when the data thread asks for it
    private final Handler fetchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Clearing the flag also makes the next drawGpsRoute fetch the plan.
            routeLoaded = false;
            if (mode == 2) {
                // In GPS mode the plan is fetched right away, and this blocks the main thread for
                // up to three seconds.
                loadFlightPlan(approachPoint);
            }
            return true;
        }
    });


    // Collects airports read from the bundled CSV asset
    private final Handler loadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // airports is created in onMapReady before the loader thread starts, so it exists by
            // the first message. Each add copies the list, so a render task going through it
            // meanwhile is not disturbed.
            airports.add((Airport) msg.obj);
            return true;
        }
    });


    @Override
    public void onMapLongClick(LatLng latLng) {
        // Long-press adds a waypoint only when mode is 1, the one value set in this class besides
        // 0 and 2.
        if (this.mode != 2 && this.mode != 0) {
            if (this.activeWaypoint == -1) {
                // The first waypoint becomes the active one; later ones only extend the route.
                this.activeWaypoint = 0;
            }
            // fromMarker false marks a point pressed on the map, as opposed to the location of an
            // existing marker.
            LocationFlag waypoint = new LocationFlag(latLng, false);
            this.waypoints.add(waypoint);
            this.map.addMarker(
                    new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint_orange))
                            .anchor(0.2f, 1.0f));
            // Shows the waypoint buttons and redraws the lines including the new point.
            this.updateWaypointButtons();
            this.drawRoute();
            EventTracker.sendEvent("ui_action", "map_click", "map_add_waypoint");
        }
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        boolean isStation = false;
        if (this.mode != 0 && this.mode != 1) {
            return;
        }
        for (LocationFlag existing : this.waypoints) {
            // LatLng.equals compares exact coordinates, so only a waypoint created at this same
            // marker position matches.
            if (!marker.getPosition().equals(existing.location)) continue;
            isStation = true;
            break;
        }
        if (!isStation) {
            // fromMarker true records that the waypoint came from a marker.
            LocationFlag waypoint = new LocationFlag(marker.getPosition(), true);
            this.waypoints.add(waypoint);
            if (this.activeWaypoint == -1) {
                this.activeWaypoint = 0;
            }
            this.drawRoute();
            this.updateWaypointButtons();
            Toast.makeText(this.getApplicationContext(), this.getResources().getText(R.string.added_station_waypoint), Toast.LENGTH_LONG).show();
        } else {
            // Removal rebuilds the whole map: everything is cleared, then waypoints, route, plane
            // marker and overlay are drawn again in that order.
            this.activeWaypoint = -1;
            this.renderedPoints.clear();
            this.map.clear();
            LocationFlag delWaypoint = null;
            for (LocationFlag existing : this.waypoints) {
                if (!marker.getPosition().equals(existing.location)) continue;
                // No break here, so the last matching waypoint is the one removed.
                delWaypoint = existing;
            }
            if (delWaypoint != null) {
                this.waypoints.remove(this.waypoints.indexOf(delWaypoint));
                Toast.makeText(this.getApplicationContext(), this.getResources().getText(R.string.waypoint_removed), Toast.LENGTH_LONG).show();
            }
            this.redrawWaypoints();
            if (this.waypoints.size() > 0) {
                // With waypoints left, the first becomes active again; with none, activeWaypoint
                // stays -1.
                this.activeWaypoint = 0;
                this.drawRoute();
            }
            // map.clear() removed the plane marker, so updatePlaneIcon adds a fresh one.
            this.updatePlaneIcon(this.planeIndex);
            if (this.overlayType > 0) {
                this.renderedPoints.clear();
                this.renderOverlay();
            }
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getTitle() != null) {
            marker.showInfoWindow();
        } else {
            if (this.mode == 0) {
                // Track mode: clicking a known waypoint makes it active; otherwise its location is
                // appended and becomes the target at once.
                boolean alreadyAdded = false;
                for (int i = 0; i < this.waypoints.size(); ++i) {
                    LocationFlag existing = this.waypoints.get(i);
                    if (marker.getPosition().equals(existing.location)) {
                        this.activeWaypoint = i;
                        alreadyAdded = true;
                        break;
                    }
                }
                if (!alreadyAdded) {
                    LocationFlag waypoint = new LocationFlag(marker.getPosition(), true);
                    this.waypoints.add(waypoint);
                    // E.g. with two waypoints, a newly clicked airport goes to index 2 and
                    // activeWaypoint becomes 2.
                    this.activeWaypoint = this.waypoints.size() - 1;
                    this.updateWaypointButtons();
                    Toast.makeText(this.getApplicationContext(), this.getResources().getText(R.string.airport_added_active_waypoint), Toast.LENGTH_LONG).show();
                }
                this.drawRoute();
            } else if (this.mode == 1) {
                // Plan mode toggles instead: a new position is appended, and an existing one is
                // removed with a full map redraw, as in onInfoWindowClick.
                boolean existingWP = false;
                for (LocationFlag wp : this.waypoints) {
                    if (!marker.getPosition().equals(wp.location)) continue;
                    existingWP = true;
                    break;
                }
                if (!existingWP) {
                    LocationFlag waypoint = new LocationFlag(marker.getPosition(), true);
                    this.waypoints.add(waypoint);
                    // Only the very first waypoint becomes active automatically.
                    if (this.activeWaypoint == -1) {
                        this.activeWaypoint = 0;
                    }
                    this.drawRoute();
                    this.updateWaypointButtons();
                    Toast.makeText(this.getApplicationContext(), this.getResources().getText(R.string.airport_added_waypoint), Toast.LENGTH_LONG).show();
                } else {
                    this.activeWaypoint = -1;
                    this.renderedPoints.clear();
                    this.map.clear();
                    LocationFlag delWaypoint = null;
                    for (LocationFlag wp : this.waypoints) {
                        if (!marker.getPosition().equals(wp.location)) continue;
                        delWaypoint = wp;
                    }
                    if (delWaypoint != null) {
                        this.waypoints.remove(this.waypoints.indexOf(delWaypoint));
                        Toast.makeText(this.getApplicationContext(), this.getResources().getText(R.string.waypoint_removed), Toast.LENGTH_LONG).show();
                    }
                    this.redrawWaypoints();
                    if (this.waypoints.size() > 0) {
                        this.activeWaypoint = 0;
                        this.drawRoute();
                    }
                    this.updatePlaneIcon(this.planeIndex);
                    if (this.overlayType > 0) {
                        this.renderedPoints.clear();
                        this.renderOverlay();
                    }
                }
            }
            return true;
        }
        return true;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Clearing the flag lets data updates move the camera again once it has settled.
        this.suppressCameraUpdate = false;
        // Renders overlays for the new view at most once a second; e.g. changes at 0 ms and 400 ms
        // render once, and a change after 1000 ms renders again.
        if (System.currentTimeMillis() - this.lastCameraUpdate > 1000) {
            this.lastCameraUpdate = System.currentTimeMillis();
            this.renderOverlay();
            this.scaleBar.invalidate();
        }
    }


    // Shows view with given id
    private void showView(int viewId) {
        // The id must name a RelativeLayout because of this cast.
        RelativeLayout v = this.findViewById(viewId);
        v.setVisibility(View.VISIBLE);
    }


    // Hides view with given id
    private void hideView(int viewId) {
        RelativeLayout v = this.findViewById(viewId);
        v.setVisibility(View.INVISIBLE);
    }


    // Switches to Track mode (North-Up or Track Up)
    private void setTrackMode() {
        // Returns to following the plane with gestures off. routeLoaded is cleared even when track
        // mode is already on.
        this.routeLoaded = false;
        if (this.mode != 0) {
            boolean routeRedraw = false;
            // Leaving GPS mode means the server route's markers and lines are cleared and the user
            // route is redrawn.
            if (this.mode == 2) {
                routeRedraw = true;
            } else if (this.mode == 1 && !this.trackUp) {
                // Coming from north-up plan mode, data-driven camera moves pause until
                // onCameraChange reports the animated move.
                this.suppressCameraUpdate = true;
            }
            this.mode = 0;
            this.trackModeText.setTextColor(this.getResources().getColor(R.color.active_text_color));
            this.planModeText.setTextColor(this.getResources().getColor(R.color.text_color));
            this.gpsModeText.setTextColor(this.getResources().getColor(R.color.text_color));
            this.trackUpText.setVisibility(View.VISIBLE);
            this.autoZoomText.setVisibility(View.VISIBLE);
            this.compassText.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.INVISIBLE);
            if (routeRedraw) {
                this.renderedPoints.clear();
                this.map.clear();
            }
            // Gestures are off because updateFlightData moves the camera on every sixth message.
            this.map.getUiSettings().setZoomGesturesEnabled(false);
            this.map.getUiSettings().setRotateGesturesEnabled(false);
            this.map.getUiSettings().setCompassEnabled(false);
            // Track-up keeps bearing 0 and rotates trackImage; otherwise the map itself turns to
            // the track.
            if (this.trackUp) {
                CameraPosition cameraPosition = new CameraPosition.Builder().bearing(0.0f).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build();
                this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                CameraPosition cameraPosition = new CameraPosition.Builder().bearing((float) this.flightData.trackRadians).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build();
                this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            this.followPlane = true;
            if (this.compassVisible) {
                FragmentTransaction ft = this.gpsDirectionIndicator.getFragmentManager().beginTransaction();
                ft.show(this.gpsDirectionIndicator);
                ft.commit();
            }
            // The plane is shown as trackImage rather than as the position marker.
            this.planeMarker.setVisible(false);
            this.trackImage.setVisibility(View.VISIBLE);
            // After the clear: user waypoints and route, a new plane marker, then the overlay with
            // renderedPoints emptied.
            if (routeRedraw) {
                this.redrawWaypoints();
                this.updatePlaneIcon(this.planeIndex);
                if (this.overlayType > 0) {
                    this.renderedPoints.clear();
                    this.renderOverlay();
                }
            }
            EventTracker.sendEvent("ui_action", "button_click", "flight_track_mode");
        }
    }


    // Switches to flight plan mode
    private void setPlanMode() {
        // Frees the map for planning: gestures and the map's own compass are on, the plane becomes
        // a marker, and the camera stops following.
        if (this.mode != 1) {
            this.routeLoaded = false;
            // With followPlane off, updateFlightData moves planeMarker rather than the camera.
            this.followPlane = false;
            if (!this.trackUp) {
                this.suppressCameraUpdate = true;
            }
            boolean routeRedraw = false;
            if (this.mode == 2) {
                routeRedraw = true;
            }
            this.mode = 1;
            this.trackModeText.setTextColor(this.getResources().getColor(R.color.text_color));
            this.planModeText.setTextColor(this.getResources().getColor(R.color.active_text_color));
            this.gpsModeText.setTextColor(this.getResources().getColor(R.color.text_color));
            this.autoZoomText.setVisibility(View.INVISIBLE);
            this.compassText.setVisibility(View.INVISIBLE);
            this.trackUpText.setVisibility(View.INVISIBLE);
            this.bottomBar.setVisibility(View.INVISIBLE);
            this.zoomOutText.setVisibility(View.VISIBLE);
            this.zoomInText.setVisibility(View.VISIBLE);
            if (routeRedraw) {
                this.renderedPoints.clear();
                this.map.clear();
            }
            this.map.getUiSettings().setZoomGesturesEnabled(true);
            this.map.getUiSettings().setRotateGesturesEnabled(true);
            this.map.getUiSettings().setCompassEnabled(true);
            if (this.compassVisible) {
                FragmentTransaction ft = this.gpsDirectionIndicator.getFragmentManager().beginTransaction();
                // The gauge compass is hidden since the map can now be rotated freely.
                ft.hide(this.gpsDirectionIndicator);
                ft.commit();
            }
            // One north-up move to the plane; after that the user moves the map.
            CameraPosition cameraPosition = new CameraPosition.Builder().bearing(0.0f).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build();
            this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            this.planeMarker.setPosition(this.planePosition);
            this.trackImage.setVisibility(View.INVISIBLE);
            this.planeMarker.setVisible(true);
            if (routeRedraw) {
                this.redrawWaypoints();
                this.updatePlaneIcon(this.planeIndex);
                if (this.overlayType > 0) {
                    this.renderedPoints.clear();
                    this.renderOverlay();
                }
            }
            EventTracker.sendEvent("ui_action", "button_click", "flight_plan_mode");
        }
    }


    // Switches to GPS mode
    private void setGpsMode() {
        // GPS mode is entered only when the data reports flightPlanState 1; otherwise the press
        // only clears routeLoaded.
        if (this.mode != 2) {
            this.routeLoaded = false;
            if(this.flightData.flightPlanState == 1){
                if (this.mode == 1 && !this.trackUp) {
                    this.suppressCameraUpdate = true;
                }
                this.mode = 2;
                this.trackModeText.setTextColor(this.getResources().getColor(R.color.text_color));
                this.planModeText.setTextColor(this.getResources().getColor(R.color.text_color));
                this.gpsModeText.setTextColor(this.getResources().getColor(R.color.active_text_color));
                this.compassText.setVisibility(View.VISIBLE);
                this.trackUpText.setVisibility(View.VISIBLE);
                this.autoZoomText.setVisibility(View.VISIBLE);
                this.bottomBar.setVisibility(View.VISIBLE);
                this.renderedPoints.clear();
                // Every switch into GPS mode clears the map, making way for the server plan, which
                // drawGpsRoute fetches because routeLoaded was just cleared.
                this.map.clear();
                this.map.getUiSettings().setZoomGesturesEnabled(false);
                this.map.getUiSettings().setRotateGesturesEnabled(false);
                this.map.getUiSettings().setCompassEnabled(false);
                if (this.trackUp) {
                    CameraPosition cameraPosition = new CameraPosition.Builder().bearing(0.0f).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build();
                    this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                    CameraPosition cameraPosition = new CameraPosition.Builder().bearing((float) this.flightData.trackRadians).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build();
                    this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                this.followPlane = true;
                if (this.compassVisible) {
                    FragmentTransaction ft = this.gpsDirectionIndicator.getFragmentManager().beginTransaction();
                    ft.show(this.gpsDirectionIndicator);
                    ft.commit();
                }
                this.planeMarker.setVisible(false);
                this.trackImage.setVisibility(View.VISIBLE);
                // Draws the magenta leg, then a new plane marker, then the overlay after the
                // clear.
                this.drawGpsRoute();
                this.updatePlaneIcon(this.planeIndex);
                if (this.overlayType > 0) {
                    this.renderedPoints.clear();
                    this.renderOverlay();
                }
                EventTracker.sendEvent("ui_action", "button_click", "flight_gps_mode");
            }
        }
    }


    // Chose previous waypoint in flight plan
    private void previousWaypoint() {
        // Steps back with wrap-around, e.g. with 3 waypoints 1 goes to 0, 0 goes to 2, and -1 also
        // starts at 2. Ignored in GPS mode.
        if (this.mode != 2) {
            if (!this.waypoints.isEmpty()) {
                if (this.activeWaypoint == -1) {
                    this.activeWaypoint = this.waypoints.size() - 1;
                } else if (this.activeWaypoint > 0) {
                    --this.activeWaypoint;
                } else {
                    this.activeWaypoint = this.waypoints.size() - 1;
                }
                this.drawRoute();
            }
        }
    }


    // Chose next waypoint in flight plan
    private void nextWaypoint() {
        // Steps forward with wrap-around, e.g. with 3 waypoints 2 goes to 0 and -1 goes to 0.
        // Ignored in GPS mode.
        if (this.mode != 2 && this.waypoints != null) {
            if (!this.waypoints.isEmpty()) {
                if (this.activeWaypoint == -1) {
                    this.activeWaypoint = 0;
                } else if (this.activeWaypoint < this.waypoints.size() - 1) {
                    ++this.activeWaypoint;
                } else {
                    this.activeWaypoint = 0;
                }
                this.drawRoute();
            }
        }
    }


    // Clears current route
    private void clearPlan() {
        // Drops every user waypoint and rebuilds the map without them: a new plane marker and, if
        // one is selected, the overlay.
        if (this.mode != 2) {
            if (this.flightPlanLine != null) {
                this.flightPlanLine.remove();
            }
            this.activeWaypoint = -1;
            if (this.waypoints != null) {
                this.waypoints.clear();
            }
            this.previousWaypointText.setVisibility(View.INVISIBLE);
            this.nextWaypointText.setVisibility(View.INVISIBLE);
            this.clearPlanText.setVisibility(View.INVISIBLE);
            this.eteText.setText("");
            this.distText.setText("");
            // Clearing the map removes every marker and line, so renderedPoints is emptied for the
            // overlay to come back.
            this.map.clear();
            this.renderedPoints.clear();
            if (this.flightData.flightPlanState == 1 && this.mode == 2) {
                this.drawGpsRoute();
            }
            this.updatePlaneIcon(this.planeIndex);
            if (this.overlayType > 0) {
                this.renderedPoints.clear();
                this.renderOverlay();
            }
        }
    }


    // Update map type from menu option
    private void setMapType(int newMap) {
        // Menu indexes 0 to 3 select a map type; other values change nothing. Satellite turns
        // night mode on for the gauge compass, and the others turn it off.
        switch (newMap) {
            case 0: { // Normal
                // The check avoids reapplying the current type.
                if (this.map.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
                    this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    this.gpsDirectionIndicator.setNightMode(false);
                }
                break;
            }
            case 1: { // Satellite
                if (this.map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    this.map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    this.gpsDirectionIndicator.setNightMode(true);
                }
                break;
            }
            case 2: { // Hybrid
                if (this.map.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                    this.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    this.gpsDirectionIndicator.setNightMode(false);
                }
                break;
            }
            case 3: { // Terrain
                if (this.map.getMapType() != GoogleMap.MAP_TYPE_TERRAIN) {
                    this.map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    this.gpsDirectionIndicator.setNightMode(false);
                }
                break;
            }
        }
    }


    // Updates overlay type from menu option
    private void setOverlayType(int newOverlay) {
        // Clears the map, rebuilds the route layer and plane marker, then fetches and draws the
        // chosen overlay.
        this.routeLoaded = false;
        // Markers of the previous overlay disappear with the clear; routeLoaded is cleared so a
        // GPS route is fetched again.
        this.map.clear();
        switch (newOverlay) {
            case 0: { // None
                this.overlayType = 0;
                // For no overlay the label is reset here; the other types get their label in
                // refreshOverlay.
                this.overlayText.setText(this.getResources().getText(R.string.apts));
                this.overlayText.setTextColor(this.getResources().getColor(R.color.text_color));
                // The server route is drawn only when a plan is active and GPS mode is on; in
                // every other case the user waypoints are redrawn.
                if (this.flightData.flightPlanState != 1) {
                    this.redrawWaypoints();
                } else if (this.mode != 2) {
                    this.redrawWaypoints();
                } else {
                    this.drawGpsRoute();
                }
                this.updatePlaneIcon(this.planeIndex);
                break;
            }
            case 1: { // Large/World Airports
                this.overlayType = 1;
                this.overlayText.setTextColor(this.getResources().getColor(R.color.active_text_color));
                if (this.flightData.flightPlanState != 1) {
                    this.redrawWaypoints();
                } else if (this.mode != 2) {
                    this.redrawWaypoints();
                } else {
                    this.drawGpsRoute();
                }
                this.updatePlaneIcon(this.planeIndex);
                // fetchNew false makes server overlays fetch and draw at once; see the
                // triggeredFromUser test in the load methods.
                this.refreshOverlay(false);
                EventTracker.sendEvent("ui_action", "button_click", "show_overlay_world_airports");
                break;
            }
            case 2: { // Regional Airports
                this.overlayType = 2;
                this.overlayText.setTextColor(this.getResources().getColor(R.color.active_text_color));
                if (this.flightData.flightPlanState != 1) {
                    this.redrawWaypoints();
                } else if (this.mode != 2) {
                    this.redrawWaypoints();
                } else {
                    this.drawGpsRoute();
                }
                this.updatePlaneIcon(this.planeIndex);
                this.refreshOverlay(false);
                EventTracker.sendEvent("ui_action", "button_click", "show_overlay_local_airports");
                break;
            }
            case 3: { // VOR overlay
                this.overlayType = 3;
                this.overlayText.setTextColor(this.getResources().getColor(R.color.active_text_color));
                if (this.flightData.flightPlanState != 1) {
                    this.redrawWaypoints();
                } else if (this.mode != 2) {
                    this.redrawWaypoints();
                } else {
                    this.drawGpsRoute();
                }
                this.updatePlaneIcon(this.planeIndex);
                this.refreshOverlay(false);
                EventTracker.sendEvent("ui_action", "button_click", "show_overlay_local_vor");
                break;
            }
            case 4: { // NDB overlay
                this.overlayType = 4;
                this.overlayText.setTextColor(this.getResources().getColor(R.color.active_text_color));
                if (this.flightData.flightPlanState != 1) {
                    this.redrawWaypoints();
                } else if (this.mode != 2) {
                    this.redrawWaypoints();
                } else {
                    this.drawGpsRoute();
                }
                this.updatePlaneIcon(this.planeIndex);
                this.refreshOverlay(false);
                EventTracker.sendEvent("ui_action", "button_click", "show_overlay_local_ndb");
                break;
            }
        }
    }


    // Shows or hides compass
    private void toggleCompass() {
        // Ignored in plan mode, where the gauge compass stays hidden.
        if (this.mode != 1) {
            this.compassVisible = !this.compassVisible;
            if (this.compassVisible) {
                FragmentTransaction ft = this.gpsDirectionIndicator.getFragmentManager().beginTransaction();
                ft.show(this.gpsDirectionIndicator);
                ft.commit();
                this.compassText.setTextColor(this.getResources().getColor(R.color.active_text_color));
            } else {
                FragmentTransaction ft = this.gpsDirectionIndicator.getFragmentManager().beginTransaction();
                ft.hide(this.gpsDirectionIndicator);
                ft.commit();
                this.compassText.setTextColor(this.getResources().getColor(R.color.text_color));
            }
            EventTracker.sendEvent("ui_action", "button_click", "compass_toggle");
        }
    }


    // Toggles between the two map orientations
    private void toggleTrackUp() {

        // Both branches animate to the plane at the current zoom and set trackImage's pivot to the
        // image centre before setting its rotation.
        if (this.mode != 1) {
            this.trackUp = !this.trackUp;
            if (this.trackUp) {
                this.trackUpText.setTextColor(this.getResources().getColor(R.color.active_text_color));
                CameraPosition cameraPosition = new CameraPosition.Builder().bearing(0.0f).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build();
                this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                this.trackImage.setPivotX((float) (this.imageWidth / 2.0));
                this.trackImage.setPivotY((float) (this.imageHeight / 2.0));
                // The image turns to the track while the map stays north-up.
                this.trackImage.setRotation((float) this.flightData.trackRadians);
            } else {
                this.trackUpText.setTextColor(this.getResources().getColor(R.color.text_color));
                CameraPosition cameraPosition = new CameraPosition.Builder().bearing((float) this.flightData.trackRadians).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build();
                this.map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                this.trackImage.setPivotX((float) (this.imageWidth / 2.0));
                this.trackImage.setPivotY((float) (this.imageHeight / 2.0));
                // The image points up while the map bearing follows the track.
                this.trackImage.setRotation(0.0f);
            }
            EventTracker.sendEvent("ui_action", "button_click", "track_toggle");
        }
    }


    // Turns auto-zoom on or off
    private void toggleAutoZoom() {
        // Turning auto-zoom on clears the hold, picks a zoom from airspeed at once and animates to
        // it.
        if (this.mode != 1) {
            this.autoZoom = !this.autoZoom;
            if (this.autoZoom) {
                this.autoZoomText.setTextColor(this.getResources().getColor(R.color.active_text_color));
                this.autoZoomHold = false;
                this.updateAutoZoom();
                this.updatePlaneScaleForZoom();
                this.map.animateCamera(CameraUpdateFactory.zoomTo(this.zoomLevel));
            } else {
                this.autoZoomText.setTextColor(this.getResources().getColor(R.color.text_color));
            }
            EventTracker.sendEvent("ui_action", "button_click", "autozoom_" + String.valueOf(this.autoZoom));
        }
    }


    // Zooms out
    private void zoomOut() {
        // Turns auto-zoom off, then steps one level out from the camera's current zoom without
        // going below the map minimum; e.g. at 3.5 with minimum 2 the target is 2.5, and at 2.8 it
        // is 2.
        if (this.autoZoom) {
            this.autoZoom = false;
            this.autoZoomText.setTextColor(this.getResources().getColor(R.color.text_color));
        }
        // Pauses data-driven camera moves until onCameraChange reports the zoom change.
        this.suppressCameraUpdate = true;
        this.zoomLevel = this.map.getCameraPosition().zoom;
        float minZoom = this.map.getMinZoomLevel();
        if (this.zoomLevel - 1.0f > minZoom) {
            this.zoomLevel -= 1.0f;
        } else {
            this.zoomLevel = minZoom;
        }
        this.updatePlaneScaleForZoom();
        this.map.animateCamera(CameraUpdateFactory.zoomTo(this.zoomLevel));
    }


    // Zooms In
    private void zoomIn() {
        // Turns auto-zoom off and steps one level in, capped at the map maximum; e.g. at 15 the
        // target is 16, and at 20.5 with maximum 21 the test fails and the target is 21.
        if (this.autoZoom) {
            this.autoZoom = false;
            this.autoZoomText.setTextColor(this.getResources().getColor(R.color.text_color));
        }
        this.suppressCameraUpdate = true;
        this.zoomLevel = this.map.getCameraPosition().zoom;
        float maxZoom = this.map.getMaxZoomLevel();
        if (this.zoomLevel + 1.0f < maxZoom) {
            this.zoomLevel += 1.0f;
        } else {
            this.zoomLevel = maxZoom;
        }
        this.updatePlaneScaleForZoom();
        this.map.animateCamera(CameraUpdateFactory.zoomTo(this.zoomLevel));
    }


    // Sets the plane icon based on the given ID and calculates its size in pixels based on ratio of pixels to MDPI-density pixels
    private void updatePlaneIcon(int planeIndex) {
        // The image is chosen and measured once; after that each call only replaces planeMarker.
        // Indices 0 to 34 pick an image, and any other value falls back to the same image as 0.
        if (!this.iconReady) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills options.outWidth and outHeight without decoding pixels,
            // giving the size cheaply.
            options.inJustDecodeBounds = true;
            switch (planeIndex) {
                case 0: {
                    this.trackImage.setImageResource(R.drawable.baron_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.baron_small, options);
                    break;
                }
                case 1: {
                    this.trackImage.setImageResource(R.drawable.beaver_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.beaver_small, options);
                    break;
                }
                case 2: {
                    this.trackImage.setImageResource(R.drawable.bell_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.bell_small, options);
                    break;
                }
                case 3: {
                    this.trackImage.setImageResource(R.drawable.bombardier_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.bombardier_small, options);
                    break;
                }
                case 4: {
                    this.trackImage.setImageResource(R.drawable.b747_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.b747_small, options);
                    break;
                }
                case 5: {
                    this.trackImage.setImageResource(R.drawable.cessna_172_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.cessna_172_small, options);
                    break;
                }
                case 6: {
                    this.trackImage.setImageResource(R.drawable.challenger_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.challenger_small, options);
                    break;
                }
                case 7: {
                    this.trackImage.setImageResource(R.drawable.extra_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.extra_small, options);
                    break;
                }
                case 8: {
                    this.trackImage.setImageResource(R.drawable.goose_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.goose_small, options);
                    break;
                }
                case 9: {
                    this.trackImage.setImageResource(R.drawable.learjet_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.learjet_small, options);
                    break;
                }
                case 10: {
                    this.trackImage.setImageResource(R.drawable.maule_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.maule_small, options);
                    break;
                }
                case 11: {
                    this.trackImage.setImageResource(R.drawable.mooney_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.mooney_small, options);
                    break;
                }
                case 12: {
                    this.trackImage.setImageResource(R.drawable.piper_cub_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.piper_cub_small, options);
                    break;
                }
                case 13: {
                    this.trackImage.setImageResource(R.drawable.piper_pa28_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.piper_pa28_small, options);
                    break;
                }
                case 14: {
                    this.trackImage.setImageResource(R.drawable.robinson_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.robinson_small, options);
                    break;
                }
                case 15: {
                    this.trackImage.setImageResource(R.drawable.airbus_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.airbus_small, options);
                    break;
                }
                case 16: {
                    this.trackImage.setImageResource(R.drawable.c208_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.c208_small, options);
                    break;
                }
                case 17: {
                    this.trackImage.setImageResource(R.drawable.b737_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.b737_small, options);
                    break;
                }
                case 18: {
                    this.trackImage.setImageResource(R.drawable.dc3_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.dc3_small, options);
                    break;
                }
                case 19: {
                    this.trackImage.setImageResource(R.drawable.acclaim_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.acclaim_small, options);
                    break;
                }
                case 20: {
                    this.trackImage.setImageResource(R.drawable.learjet2_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.learjet2_small, options);
                    break;
                }
                case 21: {
                    this.trackImage.setImageResource(R.drawable.piper_cub2_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.piper_cub2_small, options);
                    break;
                }
                case 22: {
                    this.trackImage.setImageResource(R.drawable.dash8_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.dash8_small, options);
                    break;
                }
                case 23: {
                    this.trackImage.setImageResource(R.drawable.aeroprakt_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.aeroprakt_small, options);
                    break;
                }
                case 24: {
                    this.trackImage.setImageResource(R.drawable.c152_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.c152_small, options);
                    break;
                }
                case 25: {
                    this.trackImage.setImageResource(R.drawable.king_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.king_small, options);
                    break;
                }
                case 26: {
                    this.trackImage.setImageResource(R.drawable.piper_arrow_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.piper_arrow_small, options);
                    break;
                }
                case 27: {
                    this.trackImage.setImageResource(R.drawable.ultralite_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ultralite_small, options);
                    break;
                }
                case 28: {
                    this.trackImage.setImageResource(R.drawable.mil_2_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.mil_2_small, options);
                    break;
                }
                case 29: {
                    this.trackImage.setImageResource(R.drawable.mil_3_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.mil_3_small, options);
                    break;
                }
                case 30: {
                    this.trackImage.setImageResource(R.drawable.mil_5_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.mil_5_small, options);
                    break;
                }
                case 31: {
                    this.trackImage.setImageResource(R.drawable.mil_7_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.mil_7_small, options);
                    break;
                }
                case 32: {
                    this.trackImage.setImageResource(R.drawable.ga_1_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ga_1_small, options);
                    break;
                }
                case 33: {
                    this.trackImage.setImageResource(R.drawable.ga_2_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.ga_2_small, options);
                    break;
                }
                case 34: {
                    this.trackImage.setImageResource(R.drawable.jet_1_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.jet_1_small, options);
                    break;
                }
                default: {
                    this.trackImage.setImageResource(R.drawable.baron_small);
                    BitmapFactory.decodeResource(this.getResources(), R.drawable.baron_small, options);
                    break;
                }
            }
            // Pixel size for the pivot; e.g. 30 by 40 at density 2 gives 60 by 80 and a pivot of
            // 30, 40.
            this.imageWidth = (double) options.outWidth * this.density;
            this.imageHeight = (double) options.outHeight * this.density;
            this.trackImage.setPivotX((float) (this.imageWidth / 2.0));
            this.trackImage.setPivotY((float) (this.imageHeight / 2.0));
            this.iconReady = true;
        }
        if (this.planeMarker != null) {
            // The old marker is removed first, so only one position marker exists after a
            // map.clear() or without one.
            this.planeMarker.remove();
        }
        this.planeMarker = this.map.addMarker(
                new MarkerOptions().position(this.planePosition)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.position))
                        .anchor(0.5f, 0.5f));
        // followPlane decides which plane view is visible: trackImage while following, the marker
        // otherwise.
        if (this.followPlane) {
            this.planeMarker.setVisible(false);
            this.trackImage.setVisibility(View.VISIBLE);
        } else {
            this.trackImage.setVisibility(View.INVISIBLE);
            this.planeMarker.setVisible(true);
        }
    }


    // Sets plane icon scale to manage zoom
    private void setPlaneScale(float scale) {
        // Scaling both axes by the same value keeps the aspect ratio.
        this.trackImage.setScaleX(scale);
        this.trackImage.setScaleY(scale);
    }


    // Changes zoom level based on IAS while auto-zoom is on
    private void updateAutoZoom() {
        // Picks the zoom from indicated airspeed in bands, then holds it for a while so the view
        // does not jump. It is called on every sixth data message and from toggleAutoZoom.
        if (this.autoZoom && !this.autoZoomHold) {
            // Bands: up to 25 gives 20, up to 50 gives 18, up to 100 gives 16, up to 150 gives 14,
            // up to 200 gives 12, up to 250 gives 10, up to 300 gives 8, and above that 6. E.g.
            // IAS 120 gives 14.
            if (this.flightData.indicatedAirSpeed <= 25.0) {
                // A hold starts only when the zoom changes; an unchanged band leaves the hold off,
                // and the band is checked again next call.
                if (this.zoomLevel != 20.0f) {
                    this.zoomLevel = 20.0f;
                    this.autoZoomHold = true;
                }
            } else if (this.flightData.indicatedAirSpeed > 25.0 && this.flightData.indicatedAirSpeed <= 50.0) {
                if (this.zoomLevel != 18.0f) {
                    this.zoomLevel = 18.0f;
                    this.autoZoomHold = true;
                }
            } else if (this.flightData.indicatedAirSpeed > 50.0 && this.flightData.indicatedAirSpeed <= 100.0) {
                if (this.zoomLevel != 16.0f) {
                    this.zoomLevel = 16.0f;
                    this.autoZoomHold = true;
                }
            } else if (this.flightData.indicatedAirSpeed > 100.0 && this.flightData.indicatedAirSpeed <= 150.0) {
                if (this.zoomLevel != 14.0f) {
                    this.zoomLevel = 14.0f;
                    this.autoZoomHold = true;
                }
            } else if (this.flightData.indicatedAirSpeed > 150.0 && this.flightData.indicatedAirSpeed <= 200.0) {
                if (this.zoomLevel != 12.0f) {
                    this.zoomLevel = 12.0f;
                    this.autoZoomHold = true;
                }
            } else if (this.flightData.indicatedAirSpeed > 200.0 && this.flightData.indicatedAirSpeed <= 250.0) {
                if (this.zoomLevel != 10.0f) {
                    this.zoomLevel = 10.0f;
                    this.autoZoomHold = true;
                }
            } else if (this.flightData.indicatedAirSpeed > 200.0 && this.flightData.indicatedAirSpeed <= 300.0) {
                if (this.zoomLevel != 8.0f) {
                    this.zoomLevel = 8.0f;
                    this.autoZoomHold = true;
                }
            } else if (this.flightData.indicatedAirSpeed > 300.0) {
                if (this.zoomLevel != 6.0f) {
                    this.zoomLevel = 6.0f;
                    this.autoZoomHold = true;
                }
            }
        } else if (this.autoZoom && this.autoZoomHold) {
            // The hold lasts 21 calls: 20 that count down, then one that resets the count to 20
            // and ends the hold.
            if (this.autoZoomHoldCount > 0) {
                --this.autoZoomHoldCount;
            } else {
                this.autoZoomHoldCount = 20;
                this.autoZoomHold = false;
            }
        } else {
            // With auto-zoom off the target follows the camera, so zoom from gestures or the zoom
            // buttons is kept.
            this.zoomLevel = this.map.getCameraPosition().zoom;
        }
    }


    // Updates the scale of the plane icon based on the zoom level
    private void updatePlaneScaleForZoom() {
        // Maps zoom to plane image scale, rising 0.05 every two levels; e.g. zoom 15 gives 0.85
        // and 20 or more gives 1.0. Zoom 0 or below changes nothing, and the view is touched only
        // when the scale changes.
        if (this.zoomLevel > 0.0f && this.zoomLevel <= 6.0f) {
            if (this.planeScale != 0.6f) {
                this.planeScale = 0.6f;
                this.setPlaneScale(this.planeScale);
            }
        } else if (this.zoomLevel > 6.0f && this.zoomLevel <= 8.0f) {
            if (this.planeScale != 0.65f) {
                this.planeScale = 0.65f;
                this.setPlaneScale(this.planeScale);
            }
        } else if (this.zoomLevel > 8.0f && this.zoomLevel <= 10.0f) {
            if (this.planeScale != 0.7f) {
                this.planeScale = 0.7f;
                this.setPlaneScale(this.planeScale);
            }
        } else if (this.zoomLevel > 10.0f && this.zoomLevel <= 12.0f) {
            if (this.planeScale != 0.75f) {
                this.planeScale = 0.75f;
                this.setPlaneScale(this.planeScale);
            }
        } else if (this.zoomLevel > 12.0f && this.zoomLevel <= 14.0f) {
            if (this.planeScale != 0.8f) {
                this.planeScale = 0.8f;
                this.setPlaneScale(this.planeScale);
            }
        } else if (this.zoomLevel > 14.0f && this.zoomLevel <= 16.0f) {
            if (this.planeScale != 0.85f) {
                this.planeScale = 0.85f;
                this.setPlaneScale(this.planeScale);
            }
        } else if (this.zoomLevel > 16.0f && this.zoomLevel <= 18.0f) {
            if (this.planeScale != 0.9f) {
                this.planeScale = 0.9f;
                this.setPlaneScale(this.planeScale);
            }
        } else if (this.zoomLevel > 18.0f && this.zoomLevel < 20.0f) {
            if (this.planeScale != 0.95f) {
                this.planeScale = 0.95f;
                this.setPlaneScale(this.planeScale);
            }
        } else if (this.zoomLevel >= 20.0f) {
            if (this.planeScale != 1.0f) {
                this.planeScale = 1.0f;
                this.setPlaneScale(this.planeScale);
            }
        }
    }


    // Called when the activity gets new flight data from the data thread
    private void updateFlightData(FlightData newFlightData) {
        // Runs on the main thread through dataHandler. Gauges and text update on every message;
        // camera, route and trial work run only on every sixth unsuppressed message. Once the
        // trial reaches zero, every message is ignored except for showing the expired text.
        if (this.trialSeconds == 0) {
            this.trialCountdown.setText(this.getResources().getText(R.string.trial_expired));
        } else {
            this.trialCountdown.setText(TimeFormatter.formatMs(this.trialSeconds / 2) +" "+ this.getResources().getText(R.string.remaining));
            // flightData is replaced before any use, so everything below reads the new values.
            this.flightData = newFlightData;
            try {
                // State 1 means the data reports an active plan; losing it while in GPS mode drops
                // back to track mode with a toast.
                if (this.flightData.flightPlanState == 1) {
                    this.gpsModeText.setVisibility(View.VISIBLE);
                } else {
                    this.gpsModeText.setVisibility(View.INVISIBLE);
                    if (this.mode == 2) {
                        this.setTrackMode();
                        Toast.makeText(this.getApplicationContext(), this.getResources().getText(R.string.flightplan_closed), Toast.LENGTH_LONG).show();
                    }
                }
                if (this.airSpeedIndicator != null) {
                    this.airSpeedIndicator.setSpeed((float) this.flightData.airSpeed);
                    this.airSpeedIndicator.rotateHand((float) this.flightData.indicatedAirSpeed);
                }
                if (this.altitudeIndicator != null) {
                    this.altitudeIndicator.setAltitude((float) this.flightData.altitudeFt);
                }
                if (this.directionIndicator != null) {
                    this.directionIndicator.setHeadingAndBug(this.flightData.heading, this.flightData.headingBug);
                }
                if (this.verticalSpeedIndicator != null) {
                    this.verticalSpeedIndicator.setVerticalSpeed((float) this.flightData.verticalSpeed);
                }
                if (this.leftFuelIndicator != null) {
                    this.leftFuelIndicator.setFuelLevel((int) this.flightData.leftFuel);
                }
                if (this.rightFuelIndicator != null) {
                    this.rightFuelIndicator.setFuelLevel((int) this.flightData.rightFuel);
                }
                if (this.planeInfoText != null) {
                    // Casts cut values to whole numbers, e.g. 1234.9 ft shows as 1234.
                    int alt = (int) this.flightData.altitudeFt;
                    int heading = (int) this.flightData.magneticHeading;
                    int ias = (int) this.flightData.indicatedAirSpeed;
                    this.planeInfoText.setText("ALT: " + alt + "FT   Mag" + heading + "   " + ias + " KIAS");
                }
                // Skipped while a camera animation is pending, so position and camera stay put
                // until onCameraChange.
                if (!this.suppressCameraUpdate) {
                    this.planePosition = new LatLng(this.flightData.latitude, this.flightData.longitude);
                    if (this.mode != 1) {
                        // Track-up: the compass shows the negated relative bearing and the image
                        // turns to the track. Otherwise the compass shows the GPS heading while
                        // the map turns.
                        if (this.trackUp) {
                            if (this.gpsDirectionIndicator != null) {
                                this.gpsDirectionIndicator.setHeading(0.0 - this.flightData.relativeBearing);
                            }
                            this.trackImage.setRotation((float) this.flightData.trackRadians);
                        } else {
                            if (this.gpsDirectionIndicator != null) {
                                this.gpsDirectionIndicator.setHeading(this.flightData.gpsHeading);
                            }
                        }
                    }
                    // Runs when updateTick is 0 and then waits five messages; e.g. messages 1, 7
                    // and 13 do this work.
                    if (this.updateTick == 0) {
                        if (this.trialSeconds > 0) {
                            // Starting from 600, the trial ends after 3600 unsuppressed messages.
                            this.trialSeconds--;
                        }
                        if (this.refreshCountdown > 0) {
                            --this.refreshCountdown;
                        } else {
                            this.refreshCountdown = 10 * 12;
                            EventTracker.sendEvent("ui_action", "map_update", "server_minute_refresh");
                        }
                        // The zoom is refreshed first, then moveCamera jumps without animation so
                        // it keeps up with frequent updates.
                        if (this.followPlane) {
                            this.updateAutoZoom();
                            this.updatePlaneScaleForZoom();
                            CameraPosition cameraPosition = this.trackUp ? new CameraPosition.Builder().bearing(0.0f).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build() : new CameraPosition.Builder().bearing((float) this.flightData.trackRadians).target(this.planePosition).zoom(this.zoomLevel).tilt(0.0f).build();
                            this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        } else if (this.planeMarker.getPosition() != this.planePosition) {
                            this.planeMarker.setPosition(this.planePosition);
                        }
                        // With no active plan the user route is redrawn. With a plan but outside
                        // GPS mode the GPS readouts are emptied first. In GPS mode the server leg
                        // is drawn.
                        if (this.flightData.flightPlanState != 1) {
                            this.drawRoute();
                        } else if (this.mode != 2) {
                            wpAltText.setText("");
                            wpDtkText.setText("");
                            wpCtsText.setText("");
                            wpIdText.setText("");
                            this.drawRoute();
                        } else {
                            this.drawGpsRoute();
                        }
                        this.updateTick = 5;
                    } else {
                        --this.updateTick;
                    }
                }
            } catch (Exception ex) {
                // Any failure in the update shows a toast and is logged; the waypoint buttons
                // below are still updated.
                Toast.makeText(this.getApplicationContext(), "Data Error: " + ex.toString(), Toast.LENGTH_LONG).show();
                Logger.log("Update UI - Data Error: " + ex.toString());
            }
            // Runs on every non-expired message, even while updates are suppressed.
            this.updateWaypointButtons();
        }

    }


    // Fetches and redraws the type of overlay selected
    private void refreshOverlay(boolean fetchNew) {
        // Emptied so the redraw adds markers for every visible point. Type 1 draws from the CSV
        // list in memory; types 2 to 4 fetch from the server first, waiting up to three seconds
        // each time.
        this.renderedPoints.clear();
        switch (this.overlayType) {
            case 1: {
                this.renderOverlay();
                this.overlayText.setText(this.getResources().getText(R.string.apt_global));
                break;
            }
            case 2: {
                this.loadServerAirports(fetchNew);
                this.overlayText.setText(this.getResources().getText(R.string.apt_local));
                break;
            }
            case 3: {
                this.loadVors(fetchNew);
                this.overlayText.setText(this.getResources().getText(R.string.vor));
                break;
            }
            case 4: {
                this.loadNdbs(fetchNew);
                this.overlayText.setText(this.getResources().getText(R.string.ndb));
                break;
            }
        }
    }


    // Hides Skip Left, Skip Right and Clear buttons if no waypoints are loaded
    private void updateWaypointButtons() {
        // The buttons show whenever waypoints exist, except while a plan is active and GPS mode is
        // on, when they are hidden.
        if (this.flightData != null && this.flightData.flightPlanState != 1) {
            if (this.waypoints != null) {
                if (this.waypoints.isEmpty()) {
                    this.previousWaypointText.setVisibility(View.INVISIBLE);
                    this.nextWaypointText.setVisibility(View.INVISIBLE);
                    this.clearPlanText.setVisibility(View.INVISIBLE);
                } else {
                    this.previousWaypointText.setVisibility(View.VISIBLE);
                    this.nextWaypointText.setVisibility(View.VISIBLE);
                    this.clearPlanText.setVisibility(View.VISIBLE);
                }
            } else {
                this.previousWaypointText.setVisibility(View.INVISIBLE);
                this.nextWaypointText.setVisibility(View.INVISIBLE);
                this.clearPlanText.setVisibility(View.INVISIBLE);
            }
        } else if (this.mode != 2) {
            if (this.waypoints != null) {
                if (this.waypoints.isEmpty()) {
                    this.previousWaypointText.setVisibility(View.INVISIBLE);
                    this.nextWaypointText.setVisibility(View.INVISIBLE);
                    this.clearPlanText.setVisibility(View.INVISIBLE);
                } else {
                    this.previousWaypointText.setVisibility(View.VISIBLE);
                    this.nextWaypointText.setVisibility(View.VISIBLE);
                    this.clearPlanText.setVisibility(View.VISIBLE);
                }
            } else {
                this.previousWaypointText.setVisibility(View.INVISIBLE);
                this.nextWaypointText.setVisibility(View.INVISIBLE);
                this.clearPlanText.setVisibility(View.INVISIBLE);
            }
        } else {
            this.previousWaypointText.setVisibility(View.INVISIBLE);
            this.nextWaypointText.setVisibility(View.INVISIBLE);
            this.clearPlanText.setVisibility(View.INVISIBLE);
        }
    }


    // Loads the current active flight plan from the connected server and clears the map before redrawing
    private void loadFlightPlan(LatLng vnavPoint) {
        // Fetches the server plan on a one-thread executor and waits up to three seconds on the
        // calling thread. On success each route point gets a marker and a cyan line joins them. On
        // timeout or failure only vnavPoint is marked and routeLoaded stays false, so the next
        // drawGpsRoute tries again.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> task = executor.submit(new FlightPlanFetcher(this.server));
        // Left unchanged on timeout, interruption or fetch error, which selects the fallback
        // branch below.
        String result = "NO_FP_LOADED";
        try {
            result = task.get(3L, TimeUnit.SECONDS);
        } catch (TimeoutException ex) {
            // shutdownNow interrupts the fetch if it is still running.
            executor.shutdownNow();
        } catch (InterruptedException ex) {
            executor.shutdownNow();
        } catch (ExecutionException ex) {
            executor.shutdownNow();
        }
        executor.shutdown();
        if (!result.equals("NO_FP_LOADED")) {
            // The reply is split on ":" and its first part skipped; each later part is split on
            // ";" and fields 2 and 3 are read as latitude and longitude. E.g. "h:a;b;12.5;-7.25"
            // yields one point at 12.5, -7.25.
            String[] routePointsRaw = result.split(":");
            // The map is cleared, so overlay markers, user waypoints and the plane marker are gone
            // too until something redraws them.
            this.renderedPoints.clear();
            this.map.clear();
            this.routePoints.clear();
            this.approachPoints.clear();
            this.routeOptions = new PolylineOptions();
            this.routeOptions.width(3.0f);
            this.routeOptions.color(Color.CYAN);
            for (int i = 1; i < routePointsRaw.length; ++i) {
                String[] txtResult = routePointsRaw[i].split(";");
                LatLng location = new LatLng(Double.parseDouble(txtResult[2]), Double.parseDouble(txtResult[3]));
                this.routePoints.add(location);
                this.routeOptions.add(location);
                this.map.addMarker(
                        new MarkerOptions().position(location)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_waypoint))
                                .anchor(0.5f, 1.0f));
            }
            if (this.routeLine != null) {
                this.routeLine.remove();
            }
            this.routeLine = this.map.addPolyline(this.routeOptions);
            // The fetch is considered done from here; drawGpsRoute fetches again only after a mode
            // or overlay change or fetchHandler clears this.
            this.routeLoaded = true;
            EventTracker.sendEvent("ui_action", "server_message", "flight_plan_loaded");
        } else {
            this.map.addMarker(
                    new MarkerOptions().position(vnavPoint)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_waypoint))
                            .anchor(0.5f, 1.0f));
        }
    }


    // Loads the airports at the connected server and clears the renderedPoints array before redrawing
    private void loadServerAirports(boolean triggeredFromUser) {
        // Replaces serverAirports with the fetch result, waiting up to three seconds. A
        // user-triggered refresh draws at once only in plan mode; otherwise the next camera change
        // draws.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<List<Airport>> task = executor.submit(new AirportListFetcher(this.server));
        if (this.serverAirports != null) {
            // The old list is emptied first, so a failed fetch leaves the overlay with nothing to
            // draw.
            this.serverAirports.clear();
        }
        try {
            this.serverAirports = task.get(3L, TimeUnit.SECONDS);
            this.serverLoaded = false;
            // E.g. setOverlayType passes false and draws now; a long-press in track mode passes
            // true and waits for the next onCameraChange.
            if (!triggeredFromUser || this.mode == 1) {
                this.renderedPoints.clear();
                this.renderOverlay();
            }
        } catch (TimeoutException ex) {
            executor.shutdownNow();
        } catch (InterruptedException ex) {
            executor.shutdownNow();
        } catch (ExecutionException ex) {
            executor.shutdownNow();
        }
        executor.shutdown();
    }


    // Loads the VORs at the connected server and clears the renderedPoints array before redrawing
    private void loadVors(boolean triggeredFromUser) {
        // Same pattern as loadServerAirports, for the VOR list.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<List<Vor>> task = executor.submit(new VorListFetcher(this.server));
        if (this.vors != null) {
            this.vors.clear();
        }
        try {
            this.vors = task.get(3L, TimeUnit.SECONDS);
            this.serverLoaded = false;
            if (!triggeredFromUser || this.mode == 1) {
                this.renderedPoints.clear();
                this.renderOverlay();
            }
        } catch (TimeoutException ex) {
            executor.shutdownNow();
        } catch (InterruptedException ex) {
            executor.shutdownNow();
        } catch (ExecutionException ex) {
            executor.shutdownNow();
        }
        executor.shutdown();
    }


    // Loads the NDBs at the connected server and clears the renderedPoints array before redrawing
    private void loadNdbs(boolean triggeredFromUser) {
        // Same pattern as loadServerAirports, for the NDB list.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<List<Ndb>> task = executor.submit(new NdbListFetcher(this.server));
        if (this.ndbs != null) {
            this.ndbs.clear();
        }
        try {
            this.ndbs = task.get(3L, TimeUnit.SECONDS);
            this.serverLoaded = false;
            if (!triggeredFromUser || this.mode == 1) {
                this.renderedPoints.clear();
                this.renderOverlay();
            }
        } catch (TimeoutException ex) {
            executor.shutdownNow();
        } catch (InterruptedException ex) {
            executor.shutdownNow();
        } catch (ExecutionException ex) {
            executor.shutdownNow();
        }
        executor.shutdown();
    }


    // Renders the overlay based on the visible map area
    private void renderOverlay() {
        // Reads the visible bounds on the main thread, then starts the render task for the current
        // overlay; with no overlay it does nothing.
        if (this.overlayType != 0) {
            this.visibleBounds = this.map.getProjection().getVisibleRegion().latLngBounds;
            switch (this.overlayType) {
                case 1: {
                    this.renderCsvAirports();
                    break;
                }
                case 2: {
                    this.renderServerAirports();
                    break;
                }
                case 3: {
                    this.renderVors();
                    break;
                }
                case 4: {
                    this.renderNdbs();
                    break;
                }
            }
        }
    }


    // Renders airports on the map using markers and makes sure only visible points are drawn and no duplicates
    private void renderCsvAirports() {
        // Markers are built in the background and added in onProgressUpdate, which runs on the
        // main thread where the map must be used. A label bitmap is recycled once its marker is
        // added.
        AsyncTask<Void, Object, Void> drawPoints = new AsyncTask<Void, Object, Void>() {
            @Override
            protected void onPreExecute() {
                rendering = true;
                airportCount = 0;
            }


            @Override
            protected Void doInBackground(Void... voids) {
                // Each drawn location goes into renderedPoints, so a later render over an
                // overlapping area skips it; e.g. after panning halfway only newly visible
                // airports get markers.
                for (Airport airport : airports) {
                    if (!visibleBounds.contains(airport.location) || renderedPoints.contains(airport.location))
                        continue;
                    renderedPoints.add(airport.location);
                    Bitmap icon = FlightMapActivity.this.makeAirportIcon(airport.name, airportIcon);
                    // The anchor is at the bottom centre of the label, so its lower edge sits on
                    // the airport.
                    MarkerOptions marker = new MarkerOptions().position(airport.location).icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f, 1.0f);
                    // The marker and its bitmap travel to the main thread together, so the bitmap
                    // can be recycled after the marker is added.
                    this.publishProgress(marker, icon);
                    ++airportCount;
                }
                return null;
            }


            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                MarkerOptions options = (MarkerOptions) values[0];
                map.addMarker(options);
                ((Bitmap) values[1]).recycle();
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                // Clears the flag so later render requests can start a task.
                FlightMapActivity.this.rendering = false;
                if (airportCount != 0) {
                    Logger.log("Rendered " + airportCount + " CSV Airport Marker(s)");
                }
            }
        };
        // Requests made while a task runs are dropped; the next camera change or refresh tries
        // again. execute runs onPreExecute on this thread before returning, so the flag is set
        // right away.
        if (!this.rendering) {
            drawPoints.execute((Void[]) null);
        }
    }


    // Renders airports on the map using markers and makes sure only visible points are drawn and no duplicates
    private void renderServerAirports() {
        // Same flow as renderCsvAirports for the server list, with the server icon; skipped while
        // serverLoaded is set or a task is running.
        AsyncTask<Void, Object, Void> drawPoints = new AsyncTask<Void, Object, Void>() {
            @Override
            protected void onPreExecute() {
                rendering = true;
                serverAirportCount = 0;
            }


            @Override
            protected Void doInBackground(Void... voids) {
                // Any exception ends the loop without a message; markers already published remain
                // on the map.
                try {
                    if (serverAirports != null) {
                        for (Airport airport : serverAirports) {
                            if (!visibleBounds.contains(airport.location) || renderedPoints.contains(airport.location))
                                continue;
                            renderedPoints.add(airport.location);
                            Bitmap icon = FlightMapActivity.this.makeAirportIcon(airport.name, FlightMapActivity.this.serverAirportIcon);
                            MarkerOptions marker = new MarkerOptions().position(airport.location).icon(BitmapDescriptorFactory.fromBitmap(icon)).anchor(0.5f, 1.0f);
                            this.publishProgress(marker, icon);
                            ++serverAirportCount;
                        }
                    }
                } catch (Exception ex) {
                }
                return null;
            }


            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                MarkerOptions options = (MarkerOptions) values[0];
                map.addMarker(options);
                ((Bitmap) values[1]).recycle();
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                FlightMapActivity.this.rendering = false;
                if (serverAirportCount != 0) {
                    Logger.log("Rendered " + serverAirportCount + " Server Airport Marker(s)");
                }
            }
        };
        if (!(this.serverLoaded || this.rendering)) {
            drawPoints.execute((Void[]) null);
        }
    }


    // Renders VORs on the map using markers and makes sure only visible points are drawn and no duplicates
    private void renderVors() {
        // VOR markers use fixed drawables and carry a title and snippet, so a click opens an info
        // window and onInfoWindowClick can add the station as a waypoint. Skipped under the same
        // conditions as the server airport task.
        AsyncTask<Void, Object, Void> drawPoints = new AsyncTask<Void, Object, Void>() {
            @Override
            protected void onPreExecute() {
                rendering = true;
                vorCount = 0;
            }


            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (vors != null) {
                        for (Vor vor : vors) {
                            MarkerOptions marker;
                            if (!visibleBounds.contains(vor.location) || renderedPoints.contains(vor.location))
                                continue;
                            renderedPoints.add(vor.location);
                            // Stations with the dme flag set get their own icon.
                            if (vor.dme) {
                                marker = new MarkerOptions().position(vor.location).icon(BitmapDescriptorFactory.fromResource(R.drawable.vor_dme)).anchor(0.5f, 0.5f);
                            } else {
                                marker = new MarkerOptions().position(vor.location).icon(BitmapDescriptorFactory.fromResource(R.drawable.vor)).anchor(0.5f, 0.5f);
                            }
                            marker.title("ICAO: " + vor.name);
                            // The snippet shows the frequency divided by 1,000,000.
                            marker.snippet("Frequency: " + String.valueOf(vor.frequency / 1000000));
                            this.publishProgress(marker);
                            ++vorCount;
                        }
                    }
                } catch (Exception ex) {
                }
                return null;
            }


            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                MarkerOptions options = (MarkerOptions) values[0];
                map.addMarker(options);
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                FlightMapActivity.this.rendering = false;
                if (vorCount != 0) {
                    Logger.log("Rendered " + vorCount + " Server VOR Marker(s)");
                }
            }
        };
        if (!(this.serverLoaded || this.rendering)) {
            drawPoints.execute((Void[]) null);
        }
    }


    // Renders NDBs on the map using markers and makes sure only visible points are drawn and no duplicates
    private void renderNdbs() {
        // NDB counterpart of renderVors; titles make its markers clickable into waypoints, and the
        // frequency snippet is divided by 1000.
        AsyncTask<Void, Object, Void> drawPoints = new AsyncTask<Void, Object, Void>() {
            @Override
            protected void onPreExecute() {
                rendering = true;
                ndbCount = 0;
            }


            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (ndbs != null) {
                        for (Ndb ndb : ndbs) {
                            MarkerOptions marker;
                            if (!visibleBounds.contains(ndb.location) || renderedPoints.contains(ndb.location))
                                continue;
                            renderedPoints.add(ndb.location);
                            marker = new MarkerOptions().position(ndb.location).icon(BitmapDescriptorFactory.fromResource(R.drawable.ndb)).anchor(0.5f, 0.5f);
                            marker.title("ICAO: " + ndb.name);
                            marker.snippet("Frequency: " + String.valueOf(ndb.frequency / 1000));
                            this.publishProgress(marker);
                            ++ndbCount;
                        }
                    }
                } catch (Exception ex) {
                }
                return null;
            }


            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                MarkerOptions options = (MarkerOptions) values[0];
                map.addMarker(options);
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                FlightMapActivity.this.rendering = false;
                if (ndbCount != 0) {
                    Logger.log("Rendered " + ndbCount + " Server NDB Marker(s)");
                }
            }
        };
        if (!(this.serverLoaded || this.rendering)) {
            drawPoints.execute((Void[]) null);
        }
    }


    // Update the distance between the plane and the active waypoint
    private void updateDistance() {
        // Shows the distance from the plane to the active waypoint and the time en route at
        // current IAS, and advances to the next waypoint when within 1 NM.
        if (this.waypoints != null) {
            if (this.waypoints.isEmpty()) {
                this.distText.setText("");
            } else if (this.activeWaypoint == -1) {
                this.distText.setText("");
            } else {
                double d = this.distanceNm(this.waypoints.get(this.activeWaypoint).location, this.planePosition);
                DecimalFormat f = new DecimalFormat("###0.00");
                this.distText.setText(this.getResources().getText(R.string.wp_dis) + " " + f.format(d) + " NM");
                // Seconds are distance divided by IAS, times 3600; e.g. 30 NM at 120 gives 900 s.
                // At zero IAS the result is infinite, and the int cast turns it into
                // Integer.MAX_VALUE.
                double secs = d * 60.0 / this.flightData.indicatedAirSpeed * 60.0;
                String timeString = TimeFormatter.formatHms((int) secs);
                this.eteText.setText(this.getResources().getText(R.string.wp_ete) + " " + timeString);
                // Closer than 1 NM moves on to the next waypoint, but the last waypoint stays
                // active.
                boolean newWP = d < 1.0;
                if (newWP && this.activeWaypoint < this.waypoints.size() - 1) {
                    ++this.activeWaypoint;
                }
            }
        }
    }


    // Draws the lines for the route (current leg and remaining legs)
    private void drawRoute() {
        // Draws two lines: cyan from the plane to the active waypoint, and blue from it through
        // the rest. Waypoints before the active one get no line; e.g. 4 waypoints with active 1
        // give cyan plane to 1 and blue 1 to 2 to 3.
        if (this.activeWaypoint != -1) {
            if (this.gpsLine != null) {
                this.gpsLine.setVisible(false);
            }
            // updateDistance runs first and may advance activeWaypoint, so the lines below use the
            // new target.
            this.updateDistance();
            PolylineOptions options = new PolylineOptions();
            options.width(3.0f);
            options.color(Color.CYAN);
            options.add(this.planePosition);
            options.add(this.waypoints.get(this.activeWaypoint).location);
            // zIndex 2 keeps the current leg drawn above the blue line.
            options.zIndex(2.0f);
            this.routeOptions = new PolylineOptions();
            this.routeOptions.width(3.0f);
            this.routeOptions.color(Color.BLUE);
            this.routeOptions.add(this.waypoints.get(this.activeWaypoint).location);
            this.routeOptions.zIndex(1.0f);
            if (this.activeWaypoint + 1 < this.waypoints.size()) {
                for (int i = this.activeWaypoint + 1; i < this.waypoints.size(); ++i) {
                    this.routeOptions.add(this.waypoints.get(i).location);
                }
            }
            // Old lines are removed before new ones are added, so repeated calls leave one of
            // each.
            if (this.flightPlanLine != null) {
                this.flightPlanLine.remove();
            }
            if (this.routeLine != null) {
                this.routeLine.remove();
            }
            this.flightPlanLine = this.map.addPolyline(options);
            this.routeLine = this.map.addPolyline(this.routeOptions);
        } else {
            this.eteText.setText("");
            this.distText.setText("");
            this.wpAltText.setText("");
            this.wpDtkText.setText("");
            this.wpCtsText.setText("");
            this.wpIdText.setText("");
        }
    }


    // Draws lines from the position of the plane to the current approach point
    private void drawGpsRoute() {
        // Fills the readouts from the data's GPS fields and draws a magenta line from the plane to
        // the current waypoint, fetching the server route first if it is not loaded.
        if (this.flightData.flightPlanState == 1) {
            if (this.flightPlanLine != null) {
                this.flightPlanLine.setVisible(false);
            }
            DecimalFormat distFormat = new DecimalFormat("#0.0");
            DecimalFormat degFormat = new DecimalFormat("###");
            this.eteText.setText(this.getResources().getText(R.string.wp_ete) + " " + TimeFormatter.formatHms((int) this.flightData.eteSeconds));
            // Metres times 0.000539957 gives NM, e.g. 18520 gives 10.0.
            this.distText.setText(this.getResources().getText(R.string.wp_dis) + " " + distFormat.format(this.flightData.distanceMeters * 0.000539957) + " NM");
            // Metres times 3.28084 gives feet, e.g. 1000 gives 3281.
            this.wpAltText.setText(this.getResources().getText(R.string.wp_alt_) + " " + Math.round(this.flightData.waypointAltMeters * 3.28084) + " ft");
            // Radians times 57.2957795 gives degrees, e.g. 1.5708 gives 90.
            this.wpDtkText.setText(this.getResources().getText(R.string.wp_dtk) + " " + degFormat.format(Math.round(this.flightData.desiredTrack * 57.2957795)));
            this.wpCtsText.setText(this.getResources().getText(R.string.wp_cts) + " " + degFormat.format(Math.round(this.flightData.courseToSteer * 57.2957795)));
            this.wpIdText.setText(this.getResources().getText(R.string.wp_id_) + " " + this.flightData.waypointId);
            this.approachPoint = new LatLng(this.flightData.waypointLat, this.flightData.waypointLon);
            if (!this.routeLoaded) {
                this.loadFlightPlan(this.approachPoint);
            }
            PolylineOptions options = new PolylineOptions();
            options.add(this.planePosition);
            options.width(3.0f);
            options.color(Color.MAGENTA);
            options.add(this.approachPoint);
            options.zIndex(1.0f);
            // Approach points that are not on the loaded route get a distinct marker, and only
            // once each.
            if (this.routeLoaded && !this.routePoints.contains(this.approachPoint) && !this.approachPoints.contains(this.approachPoint)) {
                this.approachPoints.add(this.approachPoint);
                this.map.addMarker(
                        new MarkerOptions().position(this.approachPoint)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_approach_waypoint))
                                .anchor(0.5f, 1.0f));
            }
            if (this.gpsLine != null) {
                this.gpsLine.remove();
            }
            this.gpsLine = this.map.addPolyline(options);
        }
    }


    // Load stored waypoints onto the map
    private void redrawWaypoints() {
        // Every branch adds the same orange marker, so each stored waypoint gets one marker
        // whatever the overlay; drawRoute then redraws the lines.
        for (LocationFlag flag : this.waypoints) {
            if (this.overlayType != 1 && this.overlayType != 2 || flag.fromMarker) {
                if (this.overlayType == 0) {
                    this.map.addMarker(
                            new MarkerOptions().position(flag.location)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint_orange))
                                    .anchor(0.2f, 1.0f));
                    continue;
                }
                this.map.addMarker(
                        new MarkerOptions().position(flag.location)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint_orange))
                                .anchor(0.2f, 1.0f));
                continue;
            }
            this.map.addMarker(
                    new MarkerOptions().position(flag.location)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.waypoint_orange))
                            .anchor(0.2f, 1.0f));
        }
        this.drawRoute();
    }


    // Creates airport icon with the ICAO string
    private Bitmap makeAirportIcon(String icao, Bitmap source) {
        // Label of 40 by 45 dp, e.g. 80 by 90 px at density 2. The source is drawn at the top-left
        // and the text is centred 20 dp from the left on a baseline 34 dp down. The caller owns
        // the result; the render tasks recycle it once the marker is added.
        Bitmap bitmap = Bitmap.createBitmap((int) (40.0f * this.density), (int) (45.0f * this.density), this.bitmapConfig);
        Canvas canvas = new Canvas(bitmap);
        // The shared paint is reset on every call, so earlier settings never carry over.
        this.paint.setTextSize(10.0f * this.density);
        this.paint.setColor(Color.WHITE);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawBitmap(source, 0.0f, 0.0f, this.paint);
        canvas.drawText(icao, 20.0f * this.density, 34.0f * this.density, this.paint);
        return bitmap;
    }


    // Calculates the great-circle distance in nautical miles from one location to another
    private double distanceNm(LatLng location1, LatLng location2) {
        // Haversine: h is sin² of half the latitude difference plus cos·cos·sin² of half the
        // longitude difference. 2·atan2(√h, √(1−h)) is the central angle, which times the radius
        // gives NM; e.g. one degree of latitude apart gives about 60.1 NM.
        double lat1 = location1.latitude;
        double lon1 = location1.longitude;
        double lat2 = location2.latitude;
        double lon2 = location2.longitude;
        double sinLat = Math.sin(Math.toRadians(lat2 - lat1) / 2.0);
        double sinLon = Math.sin(Math.toRadians(lon2 - lon1) / 2.0);
        double sinLatSq = Math.pow(sinLat, 2.0);
        double sinLonSq = Math.pow(sinLon, 2.0);
        double h = Math.cos(Math.toRadians(lat1)) * sinLonSq * Math.cos(Math.toRadians(lat2)) + sinLatSq;
        // 3443.89849 is the Earth radius in nautical miles
        return Math.atan2(Math.sqrt(h), Math.sqrt(1.0 - h)) * 2.0 * 3443.89849;
    }


    private void setupGaugeLayer() {
        // Pins the gauge panel to the top at full width, with height from layer_width and 0.9
        // alpha. Opening it sends a "show_gauges" event; the other listener callbacks do nothing.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.gaugeLayer.getLayoutParams();
        this.gaugeLayer.setStickTo(-4);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = this.getResources().getDimensionPixelSize(R.dimen.layer_width);
        this.gaugeLayer.setLayoutParams(params);
        this.gaugeLayer.setShadowWidthRes(R.dimen.shadow_width);
        this.gaugeLayer.setOffsetWidth(this.getResources().getDimensionPixelOffset(R.dimen.offset_width));
        this.gaugeLayer.setAlpha(0.9f);
        this.gaugeLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void c() {
            }


            @Override
            public void d() {
            }


            @Override
            public void onOpen() {
                EventTracker.sendEvent("ui_action", "button_click", "show_gauges");
            }


            @Override
            public void onClose() {
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs after every getMapAsync, from onCreate and from each onResume. Each run resets the
        // map, the waypoint and route lists and the CSV airport list, then wires listeners and
        // buttons again.
        this.map = googleMap;
        if (this.map != null) {
            this.map.setOnCameraChangeListener(this);
            this.map.setOnMapLongClickListener(this);
            this.map.setOnMarkerClickListener(this);
            this.map.setOnInfoWindowClickListener(this);
            this.map.clear();
            // New empty lists replace whatever the user had planned, so no waypoint is active.
            this.waypoints = new ArrayList<>();
            this.activeWaypoint = -1;
            this.routePoints = new ArrayList<>();
            this.approachPoints = new ArrayList<>();
            this.renderedPoints = new ArrayList<>();
            this.airports = new CopyOnWriteArrayList<>();
            // The loader thread posts airports to loadHandler one at a time, so the CSV overlay
            // can draw from a list that is still growing.
            new AirportFileLoader(loadHandler, this.getAssets(), "large_airpots.csv").start();
            this.gaugeLayer = this.findViewById(R.id.GaugeLayer);
            if (this.gaugeLayer != null) {
                setupGaugeLayer();
            }
            this.airSpeedIndicator = (AirSpeedIndicator) this.getSupportFragmentManager().findFragmentById(R.id.asiFragment);
            this.directionIndicator = (SmallDirectionIndicator) this.getSupportFragmentManager().findFragmentById(R.id.dirFragment);
            this.gpsDirectionIndicator = (GpsDirectionIndicator) this.getSupportFragmentManager().findFragmentById(R.id.gpsDirFragment);
            this.verticalSpeedIndicator = (SmallVerticalSpeedIndicator) this.getSupportFragmentManager().findFragmentById(R.id.vsiFragment);
            this.altitudeIndicator = (AltitudeIndicator) this.getSupportFragmentManager().findFragmentById(R.id.altFragment);
            this.leftFuelIndicator = (LeftFuelIndicator) this.getSupportFragmentManager().findFragmentById(R.id.leftFuelFragment);
            this.rightFuelIndicator = (RightFuelIndicator) this.getSupportFragmentManager().findFragmentById(R.id.rightFuelFragment);
            // The GPS button stays hidden until the data reports an active plan.
            this.gpsModeText.setVisibility(View.INVISIBLE);
            this.compassText.setTextColor(this.getResources().getColor(R.color.active_text_color));
            this.trackModeText.setTextColor(this.getResources().getColor(R.color.active_text_color));
            this.bottomBar.setVisibility(View.INVISIBLE);
            this.gpsDirectionIndicator.setNightMode(false);
            if (this.leftFuelIndicator != null) {
                this.leftFuelIndicator.setFuelLevel(0.0f);
            }
            if (this.rightFuelIndicator != null) {
                this.rightFuelIndicator.setFuelLevel(0.0f);
            }
            this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.map.setIndoorEnabled(false);
            this.map.setTrafficEnabled(false);
            // Starts in track mode, with the camera driven by data, so gestures and the map's own
            // controls are off.
            this.map.getUiSettings().setZoomGesturesEnabled(false);
            this.map.getUiSettings().setRotateGesturesEnabled(false);
            this.map.getUiSettings().setCompassEnabled(false);
            this.map.getUiSettings().setZoomControlsEnabled(false);
            this.map.getUiSettings().setTiltGesturesEnabled(false);
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
            this.planePosition = new LatLng(this.flightData.latitude, this.flightData.longitude);
            // Initial camera on the last known position at zoomLevel, turned to the track.
            CameraPosition cameraPosition = new CameraPosition.Builder().bearing((float) (this.flightData.trackRadians * 57.2957795)).target(this.planePosition).tilt(0.0f).zoom(this.zoomLevel).build();
            this.trackImage = this.findViewById(R.id.imgTrack);
            // trackImage is bound before updatePlaneIcon, which sets its image and adds the
            // position marker.
            this.updatePlaneIcon(this.planeIndex);
            this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // Each resume builds a new scale bar, so the one from the previous resume is removed.
            if (this.scaleBar != null) {
                ((RelativeLayout) this.scaleBar.getParent()).removeView(this.scaleBar);
            }
            // The scale bar is built on this map and placed at the top right of mainMiddle.
            this.scaleBar = new ScaleBarView(this, this.map);
            RelativeLayout view = this.findViewById(R.id.mainMiddle);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.scaleBar.getPreferredWidth(), this.scaleBar.getPreferredHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.scaleBar.setLayoutParams(params);
            this.scaleBar.setVisibility(View.VISIBLE);
            view.addView(this.scaleBar);
            this.overlayGroup = this.findViewById(R.id.rgOverlays);
            if (this.overlayGroup != null) {
                // Choosing an overlay closes its menu and applies the type.
                this.overlayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        FlightMapActivity.this.hideView(R.id.OverlayMenu);
                        FlightMapActivity.this.overlayMenuOpen = false;
                        switch (id) {
                            case R.id.rNoOverlay: {
                                FlightMapActivity.this.setOverlayType(0);
                                break;
                            }
                            case R.id.rLargeAirports: {
                                FlightMapActivity.this.setOverlayType(1);
                                break;
                            }
                            case R.id.rRegionalAirports: {
                                FlightMapActivity.this.setOverlayType(2);
                                break;
                            }
                            case R.id.rVOR: {
                                FlightMapActivity.this.setOverlayType(3);
                                break;
                            }
                            case R.id.rNDB: {
                                FlightMapActivity.this.setOverlayType(4);
                                break;
                            }
                        }
                    }
                });
            }
            if (this.mapTypeGroup != null) {
                // mapTypeGroup was bound in onCreate, so the check normally passes and the
                // listener is attached.
                this.mapTypeGroup = this.findViewById(R.id.rgMap);
                this.mapTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        // Choosing a map type closes its menu before applying the type.
                        FlightMapActivity.this.hideView(R.id.MapMenu);
                        FlightMapActivity.this.mapMenuOpen = false;
                        switch (id) {
                            case R.id.rMapNormal: {
                                FlightMapActivity.this.setMapType(0);
                                break;
                            }
                            case R.id.rMapSat: {
                                FlightMapActivity.this.setMapType(1);
                                break;
                            }
                            case R.id.rMapHybrid: {
                                FlightMapActivity.this.setMapType(2);
                                break;
                            }
                            case R.id.rMapTerrain: {
                                FlightMapActivity.this.setMapType(3);
                                break;
                            }
                        }
                    }
                });
            }
            // Each bottom-bar button calls one mode, waypoint, menu, compass, orientation or zoom
            // action.
            Button button = this.findViewById(R.id.btnOne);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.setTrackMode();
                }
            });
            button = this.findViewById(R.id.btnTwo);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.setPlanMode();
                }
            });
            button = this.findViewById(R.id.btnThree);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.setGpsMode();
                }
            });
            button = this.findViewById(R.id.btnFive);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.previousWaypoint();
                }
            });
            button = this.findViewById(R.id.btnSix);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.nextWaypoint();
                }
            });
            button = this.findViewById(R.id.btnSeven);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.clearPlan();
                }
            });
            button = this.findViewById(R.id.btnNine);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay button toggles its menu; the flag tracks whether it is showing.
                    if (!FlightMapActivity.this.overlayMenuOpen) {
                        FlightMapActivity.this.overlayMenuOpen = true;
                        FlightMapActivity.this.showView(R.id.OverlayMenu);
                    } else {
                        FlightMapActivity.this.overlayMenuOpen = false;
                        FlightMapActivity.this.hideView(R.id.OverlayMenu);
                    }
                }
            });
            // A long-press refetches the server overlays (types 2 to 4) with triggeredFromUser
            // true; with type 1 or no overlay it does nothing.
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (FlightMapActivity.this.overlayType > 1) {
                        switch (FlightMapActivity.this.overlayType) {
                            case 2: {
                                Toast.makeText(FlightMapActivity.this.getApplicationContext(), "Updating Airports from FlightConnect", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 3: {
                                Toast.makeText(FlightMapActivity.this.getApplicationContext(), "Updating VORs from FlightConnect", Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 4: {
                                Toast.makeText(FlightMapActivity.this.getApplicationContext(), "Updating NDBs from FlightConnect", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        FlightMapActivity.this.refreshOverlay(true);
                    }
                    return true;
                }
            });
            button = this.findViewById(R.id.btnTen);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.toggleCompass();
                }
            });
            button = this.findViewById(R.id.btnEleven);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.toggleTrackUp();
                }
            });
            button = this.findViewById(R.id.btnTwelve);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map-type button toggles its menu in the same way as the overlay button.
                    if (!FlightMapActivity.this.mapMenuOpen) {
                        FlightMapActivity.this.mapMenuOpen = true;
                        FlightMapActivity.this.showView(R.id.MapMenu);
                    } else {
                        FlightMapActivity.this.mapMenuOpen = false;
                        FlightMapActivity.this.hideView(R.id.MapMenu);
                    }
                }
            });
            button = this.findViewById(R.id.btnThirteen);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.toggleAutoZoom();
                }
            });
            button = findViewById(R.id.btnFourteen);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.zoomOut();
                }
            });
            button = this.findViewById(R.id.btnFifteen);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlightMapActivity.this.zoomIn();
                }
            });
        }

    }


}
