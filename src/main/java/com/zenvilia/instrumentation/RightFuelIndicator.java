/*
 * Fragment that shows one fuel needle turned to match a percentage. onCreateView inflates the
 * screen, keeps the needle view and pins its pivot. setFuelLevel later clamps the level and sets
 * the needle's rotation.
 */
package com.zenvilia.instrumentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RightFuelIndicator extends Fragment
{
    /**
     * Set only in onCreateView, so calling setFuelLevel before the view exists throws a
     * NullPointerException.
     */
    private ImageView fuelNeedle;

    // procedures -----------------------------------------------------------
    public void setFuelLevel(float fuelLevel)
    {
        // clamp level between 0 and 100%
        if( fuelLevel > 100 )
        {
            fuelLevel = 100;
        }

        if( fuelLevel < 0 )
        {
            fuelLevel = 0;
        }

        // calculate final rotation, starting at 53 degrees
        double finalFuelLevel = (fuelLevel*0.74)+53;
        // Example: 50% gives 50*0.74+53 = 90 degrees, and the clamped range spans 53 degrees at 0%
        // to 127 degrees at 100%.
        fuelNeedle.setRotation((float)finalFuelLevel);
    }

    // fragment lifecycle ---------------------------------------------------
    @Override
    public View onCreateView(final LayoutInflater screenInflater, final ViewGroup containerView , final Bundle bundledData)
    {
        // inflate the screen and get a reference to the needle
        View screen = screenInflater.inflate(Resources.Layout.fragment_fuel, containerView, false);
        float density = getResources().getDisplayMetrics().density;
        fuelNeedle = screen.findViewById(Resources.Id.imgFuelNeedle);
        // The pivot is 45 dp from the left on the top edge; multiplying by density turns dp into
        // the pixels setPivotX expects.
        fuelNeedle.setPivotX(45*density);
        fuelNeedle.setPivotY(0f);
        return screen;
    }


}
