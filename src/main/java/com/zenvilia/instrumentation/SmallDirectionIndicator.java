/*
 * Fragment that turns a heading card and a heading bug. onCreateView inflates the screen, looks up
 * both views and pins them to one pivot. setHeadingAndBug then rotates the card to 360 minus the
 * heading and the bug to the card's rotation plus the bug angle. The heading and bugRotation
 * fields cache the last rotations, so each view is only updated when its angle changes.
 */
package com.zenvilia.instrumentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SmallDirectionIndicator extends Fragment
{
    private ImageView directionCard;
    private ImageView directionBug;
    private double heading = 0;
    private double bugRotation = 0;


    /**
     * Needs onCreateView to have run first; otherwise directionCard is null.
     */
    public void setHeadingAndBug(double headingDegrees, double bugDegrees)
    {
        if( heading != 360 - headingDegrees )
        {
            // the card rotates opposite to the heading
            heading = 360 - headingDegrees;
            directionCard.setRotation((float)heading);
        }
        // The bug is compared with the new card rotation, so a heading change moves the bug even
        // when the bug angle stays the same. Example: heading 90 and bug 30 give a card rotation
        // of 270 and a bug rotation of 300.
        if( bugRotation != heading+bugDegrees )
        {
            bugRotation = heading+bugDegrees;
            directionBug.setRotation((float)bugRotation);
        }
    }

    // fragment lifecycle ---------------------------------------------------
    @Override
    public View onCreateView(final LayoutInflater screenInflater, final ViewGroup containerView , final Bundle bundledData)
    {
        View screen = screenInflater.inflate(Resources.Layout.fragment_direction, containerView, false);

        // A new view's card and bug start at rotation 0, so the next call turns them even if the
        // values are unchanged.
        heading = 0;
        bugRotation = 0;
        float density = getResources().getDisplayMetrics().density;

        // direction card
        directionCard = screen.findViewById(Resources.Id.imgDirectionCard);
        // The card and the bug share a pivot 81 by 80 dp in pixels, so both turn about the same
        // point.
        directionCard.setPivotX(81*density);
        directionCard.setPivotY(80*density);

        // direction bug
        directionBug = screen.findViewById(Resources.Id.imgDirectionBug);
        directionBug.setPivotX(81*density);
        directionBug.setPivotY(80*density);

        return screen;
    }


}
