// Stand-in for Google Play services maps (not available on the host): screen pixels to positions and back (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    final float density;
    private final int width;
    private final int height;
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final double cos;
    private final double sin;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.density = density;
        this.width = width;
        this.height = height;
        // Camera tilt is ignored here, so points are placed as if looking straight down; the real
        // projection also tilts the view.
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
        this.centerX = worldX(camera.target.longitude);
        this.centerY = worldY(camera.target.latitude);
        this.cos = Math.cos(Math.toRadians(camera.bearing));
        this.sin = Math.sin(Math.toRadians(camera.bearing));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] p = unproject(point.x, point.y);
        return new LatLng(p[0], p[1]);
    }

    public Point toScreenLocation(LatLng location) {
        double ex = worldX(location.longitude) - centerX;
        double ey = worldY(location.latitude) - centerY;
        // The copy of the world nearest the camera.
        ex -= worldSize * Math.floor(ex / worldSize + 0.5);
        return new Point((int) Math.round(width / 2.0 + cos * ex + sin * ey),
                (int) Math.round(height / 2.0 - sin * ex + cos * ey));
    }

    // Bounds of the view's four corners.
    public VisibleRegion getVisibleRegion() {
        double south = 90, north = -90, west = Double.MAX_VALUE, east = -Double.MAX_VALUE;
        for (int[] c : new int[][] {{0, 0}, {width, 0}, {0, height}, {width, height}}) {
            double[] p = unproject(c[0], c[1]);
            south = Math.min(south, p[0]);
            north = Math.max(north, p[0]);
            west = Math.min(west, p[1]);
            east = Math.max(east, p[1]);
        }
        if (east - west >= 360) {
            west = -180;
            east = Math.nextDown(180.0);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize;
    }

    // Screen pixel to {latitude, longitude}, the longitude not yet wrapped.
    private double[] unproject(double x, double y) {
        double dx = x - width / 2.0, dy = y - height / 2.0;
        double wx = centerX + cos * dx - sin * dy;
        double wy = centerY + sin * dx + cos * dy;
        return new double[] {Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize)))),
                wx / worldSize * 360 - 180};
    }
}
