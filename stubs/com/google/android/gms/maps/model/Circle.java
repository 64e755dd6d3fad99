// Stands in for the Google Maps SDK model (see com.google.android.gms.maps.GoogleMap): a circle on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> map;
    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private boolean clickable;
    private boolean visible = true;
    private Object tag;

    /**
     * Unlike the SDK, the options' clickable flag is not taken over, so a new circle stays
     * unclickable until setClickable(true).
     */
    public Circle(CircleOptions o, List<Circle> map) {
        this.map = map;
        center = o.getCenter();
        radius = o.getRadius();
        fillColor = o.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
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
