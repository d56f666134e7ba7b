// Stand-in for Google Play services maps (not available on the host): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private final String title;
    private final String snippet;
    private LatLng position;
    private boolean visible = true;
    private boolean infoWindowShown;

    // markers is the map's list this marker is on.
    public Marker(MarkerOptions options, List<Marker> markers) {
        // The options' icon is not kept in this stub, unlike the real marker, which draws it.
        this.markers = markers;
        this.title = options.title;
        this.snippet = options.snippet;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // One info window at a time, as on the real map.
    public void showInfoWindow() {
        for (Marker m : markers) {
            m.infoWindowShown = false;
        }
        infoWindowShown = markers.contains(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        markers.remove(this);
        infoWindowShown = false;
    }
}
