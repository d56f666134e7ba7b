/*
 * Opens the map screen before each test and frees port 8005 after it. Each test takes gauge
 * fragments from the layout, drives them through their setters and checks the rotation of their
 * image views, plus the drawable the airspeed face was made from. The last test adds its own
 * gauges and detaches and reattaches them so that their views are rebuilt.
 */
package com.zenvilia.instrumentation;

import static com.zenvilia.flightmap.trial.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.zenvilia.flightmap.trial.FlightMapActivity;
import com.zenvilia.flightmap.trial.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GaugesTest {

    private ActivityController<FlightMapActivity> controller;

    @Before
    public void open() {
        controller = openMap(0);
    }

    @After
    public void close() throws Exception {
        closeMap(controller);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T gauge(int id) {
        return (T) controller.get().getSupportFragmentManager().findFragmentById(id);
    }

    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static float rot(Fragment f, int id) {
        return view(f, id).getRotation();
    }

    private static int face(AirSpeedIndicator a) {
        // The shadow drawable reports the resource it was created from, which identifies the speed
        // face on show.
        return shadowOf(((ImageView) view(a, Resources.Id.imgAsiBackground)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void airSpeedFacesAndScales() {
        AirSpeedIndicator a = gauge(R.id.asiFragment);
        a.rotateHand(60);
        // At 60 the hand still rests at 0.
        assertEquals(0, rot(a, Resources.Id.imgAsiHand), 0);
        a.setSpeed(100);
        // 100 keeps the 100 face while 100.5 already selects the 200 face, and 240 gives the 240
        // face, so a face covers speeds up to its own number.
        assertEquals(R.drawable.asi_100_background, face(a));
        assertEquals(324, rot(a, Resources.Id.imgBarberHand), 0.01);
        assertEquals(360, rot(a, Resources.Id.imgCautionStrip), 0.01);
        a.setSpeed(100.5f);
        assertEquals(R.drawable.asi_200_background, face(a));
        // On the 200 face the barber hand gives 144.9 here and 234 for 150 in the last test, both
        // fitting 1.8 × speed − 36.
        assertEquals(144.9, rot(a, Resources.Id.imgBarberHand), 0.01);
        a.setSpeed(240);
        assertEquals(R.drawable.asi_240_background, face(a));
        assertEquals(324, rot(a, Resources.Id.imgBarberHand), 0.01);
        a.rotateHand(150);
        assertEquals(234, rot(a, Resources.Id.imgAsiHand), 0.01);
        a.rotateHand(250);
        // 250 and 290 both give 333, so the hand stops there.
        assertEquals(333, rot(a, Resources.Id.imgAsiHand), 0.01);
        a.rotateHand(290);
        assertEquals(333, rot(a, Resources.Id.imgAsiHand), 0.01);
        a.setSpeed(2000);
        // 2000 lies past every face: the 900 face is chosen and the barber hand goes to 360.
        assertEquals(R.drawable.asi_900_background, face(a));
        assertEquals(360, rot(a, Resources.Id.imgBarberHand), 0.01);
    }

    @Test
    public void altitudeTurnsThreeHandsBackwardsBelowZero() {
        AltitudeIndicator a = gauge(R.id.altFragment);
        a.setAltitude(12500);
        // The hands turn 360° per 1000, 10000 and 100000 feet. 12500 is 500 into its thousand,
        // giving 180, and 2500 into its ten thousand, giving 90; it is also 0.125 of 100000,
        // giving 45.
        assertEquals(180, rot(a, Resources.Id.imgAltHand1), 0.01);
        assertEquals(90, rot(a, Resources.Id.imgAltHand2), 0.01);
        assertEquals(45, rot(a, Resources.Id.imgAltHand3), 0.01);
        a.setAltitude(-250);
        // Below zero the angles go negative instead of wrapping: −250 × 0.36 = −90, × 0.036 = −9
        // and × 0.0036 = −0.9.
        assertEquals(-90, rot(a, Resources.Id.imgAltHand1), 0.01);
        assertEquals(-9, rot(a, Resources.Id.imgAltHand2), 0.01);
        assertEquals(-0.9, rot(a, Resources.Id.imgAltHand3), 0.01);
    }

    @Test
    public void verticalSpeedClampsAndMirrorsDescent() {
        SmallVerticalSpeedIndicator v = gauge(R.id.vsiFragment);
        v.setVerticalSpeed(50);
        // +50 and −50 both give 180, so climb and descent are clamped to the same point.
        assertEquals(180, rot(v, Resources.Id.imgVsiHand), 0.01);
        v.setVerticalSpeed(-50);
        assertEquals(180, rot(v, Resources.Id.imgVsiHand), 0.01);
        v.setVerticalSpeed(-10);
        // −10 gives 316.8, 43.2° short of a full turn, so descent turns the other way from zero.
        assertEquals(316.8, rot(v, Resources.Id.imgVsiHand), 0.01);
    }

    @Test
    public void fuelNeedlesClampToTheScale() {
        LeftFuelIndicator l = gauge(R.id.leftFuelFragment);
        RightFuelIndicator r = gauge(R.id.rightFuelFragment);
        l.setFuelLevel(150);
        r.setFuelLevel(-5);
        // 150 and −5 lie off the scale, and for both tanks the high end pins to 127 and the low
        // end to 53.
        assertEquals(127, rot(l, Resources.Id.imgFuelNeedle), 0.01);
        assertEquals(53, rot(r, Resources.Id.imgFuelNeedle), 0.01);
        l.setFuelLevel(-5);
        r.setFuelLevel(150);
        assertEquals(53, rot(l, Resources.Id.imgFuelNeedle), 0.01);
        assertEquals(127, rot(r, Resources.Id.imgFuelNeedle), 0.01);
    }

    @Test
    public void directionBugMovesAloneWithTheCardStill() {
        SmallDirectionIndicator d = gauge(R.id.dirFragment);
        d.setHeadingAndBug(90, 30);
        // Only the bug changes on the second call: the card stays at 360 − 90 = 270 and the bug
        // sits at card plus bug, 270 + 60 = 330.
        d.setHeadingAndBug(90, 60);
        assertEquals(270, rot(d, Resources.Id.imgDirectionCard), 0.01);
        assertEquals(330, rot(d, Resources.Id.imgDirectionBug), 0.01);
    }

    @Test
    public void gpsCompassNightModeSwapsCardsThatTurnTogether() {
        GpsDirectionIndicator g = gauge(R.id.gpsDirFragment);
        g.setHeading(90);
        // Heading is set before night mode, so the dark card must already carry 270 when it is
        // shown.
        g.setNightMode(true);
        assertEquals(View.INVISIBLE, view(g, Resources.Id.imgGpsDirectionCard).getVisibility());
        assertEquals(View.VISIBLE, view(g, Resources.Id.imgGpsDirectionCardDark).getVisibility());
        assertEquals(270, rot(g, Resources.Id.imgGpsDirectionCardDark), 0.01);
        g.setNightMode(false);
        assertEquals(View.VISIBLE, view(g, Resources.Id.imgGpsDirectionCard).getVisibility());
        assertEquals(View.INVISIBLE, view(g, Resources.Id.imgGpsDirectionCardDark).getVisibility());
    }

    @Test
    public void recreatedViewsShowTheUnchangedValues() {
        FragmentManager fm = controller.get().getSupportFragmentManager();
        AirSpeedIndicator asi = new AirSpeedIndicator();
        AltitudeIndicator alt = new AltitudeIndicator();
        SmallDirectionIndicator dir = new SmallDirectionIndicator();
        GpsDirectionIndicator gps = new GpsDirectionIndicator();
        // The same values are applied before detaching and again after reattaching, so the rebuilt
        // views must update even though no value changed.
        Runnable values = () -> {
            asi.setSpeed(150);
            asi.rotateHand(150);
            alt.setAltitude(12500);
            dir.setHeadingAndBug(90, 30);
            gps.setHeading(90);
        };
        fm.beginTransaction().add(R.id.mainMiddle, asi).add(R.id.mainMiddle, alt).add(R.id.mainMiddle, dir)
                .add(R.id.mainMiddle, gps).commit();
        fm.executePendingTransactions();
        values.run();
        fm.beginTransaction().detach(asi).detach(alt).detach(dir).detach(gps).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(asi).attach(alt).attach(dir).attach(gps).commit();
        fm.executePendingTransactions();
        values.run();
        assertEquals(180, rot(alt, Resources.Id.imgAltHand1), 0.01);
        assertEquals(270, rot(gps, Resources.Id.imgGpsDirectionCard), 0.01);
        assertEquals(300, rot(dir, Resources.Id.imgDirectionBug), 0.01);
        // 150 selects the 200 face, and the hand and barber both land at 234.
        assertEquals(R.drawable.asi_200_background, face(asi));
        assertEquals(234, rot(asi, Resources.Id.imgAsiHand), 0.01);
        assertEquals(234, rot(asi, Resources.Id.imgBarberHand), 0.01);
    }
}
