/*
 * Shows an airspeed gauge with several dial faces, each a background image scaled to a different
 * maximum. setSpeed chooses the face from its speed, swaps the background when the face changes,
 * and turns the barber hand and the caution strip. rotateHand turns the main hand using whichever
 * face setSpeed last chose. The image views exist only after onCreateView, so both setters must
 * come after it. Before setSpeed has first chosen a face, rotateHand moves nothing.
 */
package com.zenvilia.instrumentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AirSpeedIndicator extends Fragment {

    /**
     * Speeds last passed to rotateHand and to setSpeed; each setter skips its work when given the
     * same value again.
     */
    private float indicatedSpeed;
    private float displayedSpeed;
    /**
     * dialRange is the face currently shown (100 to 900, or 0 for none); handRange is the face the
     * main hand was last positioned for.
     */
    private int dialRange;
    private int handRange;

    private ImageView backgroundView;
    private ImageView handView;
    private ImageView barberHandView;
    private ImageView cautionStripView;

    public AirSpeedIndicator() {

        indicatedSpeed = 0;
        displayedSpeed = 0;
        // dialRange stays 0 until setSpeed runs. Until then rotateHand matches no case and leaves
        // the hand where it is. It records indicatedSpeed and the face it used, so a later call
        // with that same speed still turns the hand once setSpeed has chosen a face.
        dialRange = 0;

    }

    public void rotateHand(float speed) {

        // The second test re-positions the hand after setSpeed switches faces, even if the speed
        // is unchanged, because the same speed maps to a different angle on each face.
        if (indicatedSpeed != speed || handRange != dialRange) {

            indicatedSpeed = speed;
            handRange = dialRange;

            switch (dialRange) {

                // This face starts at 10: the speed is shifted down by 10, clamped to 0..100, and
                // turned 3.6 degrees per unit, so 100 units make a full turn. For example, 60
                // gives 50, which gives 180 degrees.
                case 100:
                    speed -= 10;
                    if (speed < 0) { speed = 0; }
                    if (speed > 100) { speed = 100; }
                    handView.setRotation((float) (speed * 3.6));
                    break;

                // This face starts at 20 and uses 1.8 degrees per unit, so 120 gives 100, which
                // gives 180 degrees.
                case 200:
                    speed -= 20;
                    if (speed < 0) { speed = 0; }
                    if (speed > 200) { speed = 200; }
                    handView.setRotation((float) (speed * 1.8));
                    break;

                // This scale has two segments. After the offset of 20, the first 140 units turn
                // 1.8 degrees each, up to 252 degrees, and the rest turn 0.9 degrees each. For
                // example, 200 gives 180, which gives (40 × 0.9) + 252 = 288 degrees. Past 260
                // shifted units the hand is left where it is.
                case 240:
                    {

                    speed -= 20;

                    if (speed < 0) {
                        speed = 0;
                    }

                    if (speed <= 140) {

                        handView.setRotation((float) (speed * 1.8));

                    }

                    else if (speed <= 260) {

                        double actualRotation = (float) ((speed - 140) * 0.9) + 252;
                        handView.setRotation((float) actualRotation);

                    }

                    break;
                    }

                // No offset here. The first 200 units turn 0.9 degrees each, up to 180 degrees,
                // and the next 100 turn 1.8 degrees each, so 250 gives (50 × 1.8) + 180 = 270
                // degrees. Above 300 the hand is not moved.
                case 280:
                    {

                    if (speed < 0) {
                        speed = 0;
                    }

                    if (speed <= 200) {

                        handView.setRotation((float) (speed * 0.9));

                    }

                    else if (speed <= 300) {

                        double actualRotation = (float) ((speed - 200) * 1.8) + 180;
                        handView.setRotation((float) actualRotation);

                    }

                    break;

                    }

                // From here on, each face clamps to a limit whose product with the factor is one
                // full turn: 400 × 0.9, 500 × 0.72, 600 × 0.6 and 1000 × 0.36 all equal 360.
                case 360:
                    if (speed < 0) { speed = 0; }
                    if (speed > 400) { speed = 400; }
                    handView.setRotation((float) (speed * .9));
                    break;

                case 450:
                    if (speed < 0) { speed = 0; }
                    if (speed > 500) { speed = 500; }
                    handView.setRotation((float) (speed * .72));
                    break;

                case 540:
                    if (speed < 0) { speed = 0; }
                    if (speed > 600) { speed = 600; }
                    handView.setRotation((float) (speed * .6));
                    break;

                case 900:
                    if (speed < 0) { speed = 0; }
                    if (speed > 1000) { speed = 1000; }
                    handView.setRotation((float) (speed * .36));
                    break;

            }

        }

    }

    /**
     * The face is picked by the first threshold the speed does not exceed: 150 picks the 200 face,
     * 241 picks the 280 face, and anything above 540 picks the 900 face. The barber hand uses the
     * same speed-to-angle mapping as rotateHand for that face. The caution strip is always set 36
     * degrees further round than the barber hand. The main hand is not touched here.
     */
    public void setSpeed(float speed) {

        if (displayedSpeed != speed) {

            displayedSpeed = speed;

            if (displayedSpeed <= 100) {

                // The background drawable is reloaded only when the face actually changes, not on
                // every speed update.
                if (dialRange != 100) {
                    backgroundView.setImageResource(Resources.Drawable.asi_100_background);
                    dialRange = 100;
                }

                speed -= 10;
                if (speed < 0) { speed = 0; }
                if (speed > 100) { speed = 100; }
                barberHandView.setRotation((float) (speed * 3.6));
                cautionStripView.setRotation((float) (speed * 3.6) + 36f);

            }

            else if (displayedSpeed <= 200) {

                if (dialRange != 200) {
                    backgroundView.setImageResource(Resources.Drawable.asi_200_background);
                    dialRange = 200;
                }

                speed -= 20;
                if (speed < 0) { speed = 0; }
                if (speed > 200) { speed = 200; }
                barberHandView.setRotation((float) (speed * 1.8));
                cautionStripView.setRotation((float) (speed * 1.8) + 36f);

            }

            else if (displayedSpeed <= 240) {

                if (dialRange != 240) {
                    backgroundView.setImageResource(Resources.Drawable.asi_240_background);
                    dialRange = 240;
                }

                // Because this branch is reached only for speeds up to 240, the shifted value
                // stays at or below 220 and never leaves the two segments.
                speed -= 20;

                if (speed < 0) {
                    speed = 0;
                }

                if (speed <= 140) {

                    barberHandView.setRotation((float) (speed * 1.8));
                    cautionStripView.setRotation((float) (speed * 1.8) + 36f);

                }

                else if (speed <= 260) {

                    double actualRotation = (float) ((speed - 140) * 0.9) + 252;

                    barberHandView.setRotation((float) actualRotation);
                    cautionStripView.setRotation((float) actualRotation + 36f);

                }

            }

            else if (displayedSpeed <= 280) {

                if (dialRange != 280) {
                    backgroundView.setImageResource(Resources.Drawable.asi_280_background);
                    dialRange = 280;
                }

                if (speed < 0) {
                    speed = 0;
                }

                if (speed <= 200) {

                    barberHandView.setRotation((float) (speed * 0.9));
                    cautionStripView.setRotation((float) (speed * 0.9) + 36f);

                }

                else if (speed <= 300) {

                    double actualRotation = (float) ((speed - 200) * 1.8) + 180;

                    barberHandView.setRotation((float) actualRotation);
                    cautionStripView.setRotation((float) actualRotation + 36f);

                }

            }

            else if (displayedSpeed <= 360) {

                if (dialRange != 360) {
                    backgroundView.setImageResource(Resources.Drawable.asi_360_background);
                    dialRange = 360;
                }

                if (speed < 0) { speed = 0; }
                if (speed > 400) { speed = 400; }
                barberHandView.setRotation((float) (speed * .9));
                cautionStripView.setRotation((float) (speed * .9) + 36f);

            }

            else if (displayedSpeed <= 450) {

                if (dialRange != 450) {
                    backgroundView.setImageResource(Resources.Drawable.asi_450_background);
                    dialRange = 450;
                }

                if (speed < 0) { speed = 0; }
                if (speed > 500) { speed = 500; }
                barberHandView.setRotation((float) (speed * .72));
                cautionStripView.setRotation((float) (speed * .72) + 36f);

            }

            else if (displayedSpeed <= 540) {

                if (dialRange != 540) {
                    backgroundView.setImageResource(Resources.Drawable.asi_540_background);
                    dialRange = 540;
                }

                if (speed < 0) { speed = 0; }
                if (speed > 600) { speed = 600; }
                barberHandView.setRotation((float) (speed * .6));
                cautionStripView.setRotation((float) (speed * .6) + 36f);

            }

            else {

                if (dialRange != 900) {
                    backgroundView.setImageResource(Resources.Drawable.asi_900_background);
                    dialRange = 900;
                }

                if (speed < 0) { speed = 0; }
                if (speed > 1000) { speed = 1000; }
                barberHandView.setRotation((float) (speed * .36));
                cautionStripView.setRotation((float) (speed * .36) + 36f);

            }

        }

    }

    /**
     * The speed state is reset with the new view. Pivot points are given in dp and multiplied by
     * density into the pixel units setPivotX and setPivotY expect, so each image turns about the
     * same spot on its artwork at any screen density.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(Resources.Layout.fragment_asi, container, false);

        // A new view shows no face and no speed yet, so the next calls set both even if the
        // speeds are unchanged.
        indicatedSpeed = 0;
        displayedSpeed = 0;
        dialRange = 0;

        float density = getResources().getDisplayMetrics().density;

        backgroundView = view.findViewById(Resources.Id.imgAsiBackground);

        cautionStripView = view.findViewById(Resources.Id.imgCautionStrip);
        cautionStripView.setPivotX(95f * density);
        cautionStripView.setPivotY(96f * density);

        handView = view.findViewById(Resources.Id.imgAsiHand);
        handView.setPivotX(5.5f * density);
        handView.setPivotY(61.5f * density);

        barberHandView = view.findViewById(Resources.Id.imgBarberHand);
        barberHandView.setPivotX(1.5f * density);
        barberHandView.setPivotY(77f * density);

        return view;

    }

}
