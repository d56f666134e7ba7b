/*
 * Draws a map scale bar as an overlay view. On each draw it asks the GoogleMap projection which
 * map points lie one inch apart across the middle of this view, measures the ground distance
 * between them, and draws a bracket one inch wide with that distance as its label. formatDistance
 * chooses the units from two flags, nautical miles by default. getPreferredWidth and
 * getPreferredHeight give a host layout a size large enough for the bar and its text.
 */
package com.zenvilia.flightmap.trial.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.zenvilia.flightmap.trial.R;

import java.text.DecimalFormat;

public class ScaleBarView extends ImageView {

    /**
     * Margins from the view's top-left corner to the bar, and the bar's stroke thickness, all in
     * canvas pixels; textSize is also in pixels, as Paint.setTextSize takes it.
     */
    float leftOffset = 10;
    float topOffset = 10;
    float strokeWidth = 2;
    int textSize = 24;

    /**
     * Physical pixels per inch from the display metrics. xPixelsPerInch sets both the drawn bar
     * length and the screen span that is measured, so the label always describes one physical
     * inch.
     */
    float xPixelsPerInch;
    float yPixelsPerInch;
    /**
     * formatDistance checks useStatuteMiles first, then useNauticalMiles, and falls back to metric
     * when both are false.
     */
    boolean useStatuteMiles = false;
    boolean useNauticalMiles = true;

    final Paint linePaint;
    final Paint textPaint;

    private GoogleMap map;

    public ScaleBarView(Context context, GoogleMap gMap) {

        super(context);

        map = gMap;

        xPixelsPerInch = context.getResources().getDisplayMetrics().xdpi;
        yPixelsPerInch = context.getResources().getDisplayMetrics().ydpi;

        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.map_overlay));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.map_overlay));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

    }

    /**
     * The width is the left margin plus the one-inch bar plus 30 pixels of slack, e.g. 10 + 320 +
     * 30 = 360 at an xdpi of 320.
     */
    public int getPreferredWidth() {
        return (int) (leftOffset + xPixelsPerInch + 30);
    }

    public int getPreferredHeight() {

        // The height is measured from a sample label rather than the live distance, so it does not
        // change as the map zooms. For example, text 20 pixels high gives padding 4 and a height
        // of 4 + 10 + 20 + 2 + 30 = 66.
        Rect bounds = new Rect();
        String text = "900 NM";
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textHeightPadding = (int) (bounds.height() / 5.0);
        return (int)(textHeightPadding + (topOffset + bounds.height() + strokeWidth) + 30);

    }

    @Override
    public void onDraw(Canvas canvas) {

        // Keeps the ImageView's own content transparent, so only the bar drawn below shows over
        // the map.
        setImageResource(android.R.color.transparent);

        // save and restore leave the canvas state as it was before drawScale, whatever the drawing
        // steps change.
        canvas.save();
        drawScale(canvas);
        canvas.restore();

    }

    private void drawScale(Canvas canvas) {

        Projection projection = map.getProjection();

        // With no projection, the distance cannot be measured, so nothing is drawn for this frame.
        if (projection != null) {
            drawScaleBar(canvas, textPaint, linePaint, projection);
        }

    }

    private void drawScaleBar(Canvas canvas, Paint textPaint, Paint linePaint, Projection projection) {

        // Both points sit at half the view height, half an inch left and half an inch right of the
        // horizontal center, so they lie exactly one bar length apart on screen.
        LatLng p1 = projection.fromScreenLocation(new Point((int) ((getWidth() / 2) - (xPixelsPerInch / 2)), (getHeight() / 2)));
        LatLng p2 = projection.fromScreenLocation(new Point((int) ((getWidth() / 2) + (xPixelsPerInch / 2)), (getHeight() / 2)));

        // The points are wrapped in Location objects so that distanceTo can give the ground
        // distance in metres; the provider strings are only labels.
        Location p1l = new Location("ScaleBar location p1");
        Location p2l = new Location("ScaleBar location p2");

        p1l.setLatitude(p1.latitude);
        p2l.setLatitude(p2.latitude);
        p1l.setLongitude(p1.longitude);
        p2l.setLongitude(p2.longitude);

        String distance = formatDistance(p1l.distanceTo(p2l));

        Rect bounds = new Rect();
        textPaint.getTextBounds(distance, 0, distance.length(), bounds);
        // A fifth of the measured text height is used as the gap between the bar and the text
        // baseline.
        int textHeightPadding = (int) (bounds.height() / 5.0);

        // Left tick: runs from the bar down past the text line, framing the label on its left.
        canvas.drawRect(
                leftOffset,
                topOffset,
                leftOffset + strokeWidth,
                topOffset + bounds.height() + strokeWidth + textHeightPadding,
                linePaint);

        // Horizontal bar exactly xPixelsPerInch long, matching the span that was measured.
        canvas.drawRect(
                leftOffset,
                topOffset,
                leftOffset + xPixelsPerInch,
                topOffset + strokeWidth,
                linePaint);

        // Right tick: shorter than the left one, reaching about half the text height below the
        // bar.
        canvas.drawRect(
                leftOffset + xPixelsPerInch,
                topOffset,
                leftOffset + xPixelsPerInch + strokeWidth,
                topOffset + (bounds.height() / 2) + strokeWidth + textHeightPadding,
                linePaint);

        // The baseline sits below the bar by the text height plus the padding, and the text starts
        // 4 pixels to the right of the left tick.
        canvas.drawText(distance,
                leftOffset + 4,
                topOffset + bounds.height() + (strokeWidth) + (textHeightPadding),
                textPaint);

    }

    /**
     * Converts metres to a label with up to two decimals and no trailing zeros. In nautical mode
     * 2000 m gives 2000 / 1852 = 1.0799, shown as "1.08 nm", and 1500 m gives (int)(1500 ×
     * 3.28084) = 4921 ft. In metric mode 750.6 m is truncated to "750 m".
     */
    private String formatDistance(float distance) {

        DecimalFormat df = new DecimalFormat("####.##");

        if (useStatuteMiles) {

            if (distance >= 1609.34) {
                return df.format(distance / 1609.34) + " mi";
            }

            else {
                return (int)(distance * 3.28084) + " ft";
            }

        }

        else if (useNauticalMiles) {

            if (distance >= 1852) {
                return df.format(distance / 1852f) + " nm";
            }

            else {
                return (int)(distance * 3.28084) + " ft";
            }

        }

        else {

            if (distance >= 1000) {
                return df.format(distance / 1000f) + " km";
            }

            else {
                return (int)distance + " m";
            }

        }

    }

}
