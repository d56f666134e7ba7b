package com.zenvilia.flightmap.trial;

import static com.zenvilia.flightmap.trial.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.zenvilia.instrumentation.Resources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FlightMapActivityTest {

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
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
        assertEquals("ALT: 1500FT   Mag28   115 KIAS", text(R.id.txtPlaneInfo));
        assertEquals("05:00 remaining", text(R.id.TrialCountdown));
        assertEquals(176.4f, rotation(R.id.asiFragment, Resources.Id.imgBarberHand), 0.01f);
        assertEquals(171f, rotation(R.id.asiFragment, Resources.Id.imgAsiHand), 0.01f);
        assertEquals(180f, rotation(R.id.altFragment, Resources.Id.imgAltHand1), 0.01f);
        assertEquals(330f, rotation(R.id.dirFragment, Resources.Id.imgDirectionCard), 0.01f);
        assertEquals(340f, rotation(R.id.dirFragment, Resources.Id.imgDirectionBug), 0.01f);
        assertEquals(43.2f, rotation(R.id.vsiFragment, Resources.Id.imgVsiHand), 0.01f);
        assertEquals(270f, rotation(R.id.gpsDirFragment, Resources.Id.imgGpsDirectionCard), 0.01f);
        assertEquals(80 * 0.74f + 53, rotation(R.id.leftFuelFragment, Resources.Id.imgFuelNeedle), 0.01f);
        assertEquals(50 * 0.74f + 53, rotation(R.id.rightFuelFragment, Resources.Id.imgFuelNeedle), 0.01f);
        assertEquals(new LatLng(37.7, -122.2), map.getCameraPosition().target);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgTrack).getVisibility());
    }
}
