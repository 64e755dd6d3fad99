// Stands in for the Google Maps SDK model (see com.google.android.gms.maps.GoogleMap): a line on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private List<LatLng> points;
    /**
     * Colour and width come only from the options; the SDK's Polyline also has setColor and
     * setWidth, which this stub lacks.
     */
    private final int color;
    private final float width;
    private boolean clickable;
    private boolean visible = true;
    private Object tag;

    public Polyline(PolylineOptions o, List<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(o.getPoints());
        color = o.getColor();
        width = o.getWidth();
        clickable = o.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        map.remove(this);
    }
}
