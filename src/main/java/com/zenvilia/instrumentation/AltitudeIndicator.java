/*
 * Shows an altimeter with three hands, each turning through a full circle over a different span:
 * 1000, 10,000 and 100,000 units. setAltitude recomputes all three from the stored altitude
 * whenever it changes. The hands exist only after onCreateView, so setAltitude must come after it.
 */
package com.zenvilia.instrumentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AltitudeIndicator extends Fragment {

    private float altitude;

    private ImageView thousandsHand;
    private ImageView tenThousandsHand;
    private ImageView hundredThousandsHand;

    public AltitudeIndicator() {

        altitude = 0;

    }

    public void setAltitude(float alt) {

        if (altitude != alt) {

            altitude = alt;

            // Each hand takes the remainder within its span times 360 / span. For example, 12,345
            // gives 345 × 0.36 = 124.2, 2345 × 0.036 = 84.42 and 12345 × 0.0036 = 44.442 degrees.
            // A negative altitude gives a negative remainder in Java, so the hands turn the other
            // way; for example, -250 gives -90 degrees.
            thousandsHand.setRotation((float)((altitude % 1000) * 0.36));
            tenThousandsHand.setRotation((float)((altitude % 10000) * 0.036));
            hundredThousandsHand.setRotation((float)((altitude % 100000) * 0.0036));

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(Resources.Layout.fragment_alt, container, false);

        // A new view's hands start at rotation 0, which is altitude 0, so the next setAltitude
        // turns them even if the altitude is unchanged.
        altitude = 0;

        // The pivots are in dp and are scaled by density into pixels, so each hand turns about its
        // hub at any screen density.
        float density = getResources().getDisplayMetrics().density;

        thousandsHand = view.findViewById(Resources.Id.imgAltHand1);
        thousandsHand.setPivotX(5.5f * density);
        thousandsHand.setPivotY(61.5f * density);

        tenThousandsHand = view.findViewById(Resources.Id.imgAltHand2);
        tenThousandsHand.setPivotX(8.5f * density);
        tenThousandsHand.setPivotY(34f * density);

        hundredThousandsHand = view.findViewById(Resources.Id.imgAltHand3);
        hundredThousandsHand.setPivotX(7.5f * density);
        hundredThousandsHand.setPivotY(64f * density);

        return view;

    }

}
