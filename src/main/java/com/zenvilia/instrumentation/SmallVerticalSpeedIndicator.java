package com.zenvilia.instrumentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SmallVerticalSpeedIndicator extends Fragment
{
    private ImageView vsiHandView;

    // procedures -----------------------------------------------------------
    public void setVerticalSpeed(float verticalSpeed)
    {
        // convert to a per-minute rate and get absolute value
        verticalSpeed = verticalSpeed * 60.0f;
        // The sign is taken before abs so one clamp covers climb and descent alike.
        boolean isNegative = verticalSpeed < 0;
        verticalSpeed = Math.abs(verticalSpeed);

        // clamp between 0 and 2500
        if( verticalSpeed > 2500 )
        {
            verticalSpeed = 2500;
        }

        // convert to rotation degrees
        float rotateDegrees = (float)(verticalSpeed*0.072);


        // invert if negative rate
        rotateDegrees = isNegative ? (360-rotateDegrees) : rotateDegrees;
        // A descent mirrors the climb side: -10 per second gives 316.8 degrees. Both limits meet
        // at 180.
        vsiHandView.setRotation(rotateDegrees);
    }

    // fragment lifecycle ---------------------------------------------------
    @Override
    public View onCreateView(final LayoutInflater screenInflater, final ViewGroup containerView , final Bundle bundledData)
    {
        // inflate the screen and get a reference to the needle
        View screen = screenInflater.inflate(Resources.Layout.fragment_vsi, containerView, false);
        float density = getResources().getDisplayMetrics().density;
        vsiHandView = screen.findViewById(Resources.Id.imgVsiHand);
        vsiHandView.setPivotX(80*density);
        vsiHandView.setPivotY(79*density);
        return screen;
    }


}
