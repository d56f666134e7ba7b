/*
 * Shows a compass card that turns with the heading. There are two card images, a normal one and a
 * dark one; both are rotated together, and setNightMode shows exactly one of them. The views are
 * created in onCreateView, which must run before either setter.
 */
package com.zenvilia.instrumentation;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GpsDirectionIndicator extends Fragment {

    private double heading;

    private ImageView cardView;
    private ImageView darkCardView;

    public GpsDirectionIndicator() {

        heading = 0;

    }

    public void setHeading(double dir) {

        if (heading != dir) {

            heading = dir;

            // The card turns opposite to the heading: a heading of 90 rotates it to 270 degrees,
            // and 0 rotates it to 360, which is the same as no turn.
            cardView.setRotation((float)(360 - dir));
            darkCardView.setRotation((float)(360 - dir));

        }

    }

    /**
     * Both branches set both views, so the two cards never show at once.
     */
    public void setNightMode(boolean nightMode) {

        if (nightMode) {
            cardView.setVisibility(View.INVISIBLE);
            darkCardView.setVisibility(View.VISIBLE);
        }

        else {
            darkCardView.setVisibility(View.INVISIBLE);
            cardView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(Resources.Layout.fragment_gps_direction, container, false);

        // A new view's cards start at rotation 0, which is heading 0, so the next setHeading turns
        // them even if the heading is unchanged.
        heading = 0;

        float density = getResources().getDisplayMetrics().density;

        cardView = view.findViewById(Resources.Id.imgGpsDirectionCard);
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size of the gps_compass drawable without loading its
        // pixels. Half that size, scaled by density, becomes the pivot for both cards. Integer
        // division drops the half pixel on odd sizes.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), Resources.Drawable.gps_compass, bitmapOptions);
        cardView.setPivotX((bitmapOptions.outWidth / 2) * density);
        cardView.setPivotY((bitmapOptions.outHeight / 2) * density);

        darkCardView = view.findViewById(Resources.Id.imgGpsDirectionCardDark);
        darkCardView.setPivotX((bitmapOptions.outWidth / 2) * density);
        darkCardView.setPivotY((bitmapOptions.outHeight / 2) * density);

        // Starts each new view in normal mode, so one card is visible from the start.
        setNightMode(false);

        return view;

    }

}
