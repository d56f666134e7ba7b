/*
 * Shows a fuel needle that turns with a level clamped to 0..100. There is no change check, so
 * every call sets the needle again. The needle exists only after onCreateView.
 */
package com.zenvilia.instrumentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LeftFuelIndicator extends Fragment {

    private ImageView needleView;

    public void setFuelLevel(float fuel) {

        if (fuel > 100) {
            fuel = 100;
        }

        if (fuel < 0) {
            fuel = 0;
        }

        // The needle turns 0.74 degrees per unit from a base of 53 degrees, covering 53 to 127
        // degrees; a level of 50 gives 90 degrees.
        needleView.setRotation((float)((fuel * .74) + 53));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(Resources.Layout.fragment_fuel, container, false);

        float density = getResources().getDisplayMetrics().density;

        needleView = view.findViewById(Resources.Id.imgFuelNeedle);
        needleView.setPivotX(45f * density);
        // The pivot is 45 dp across on the image's top edge, so the needle swings about that
        // point.
        needleView.setPivotY(0f);

        return view;

    }

}
