package vn.briveren.networkmonitor.object;

import android.graphics.Color;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.Objects;

/**
 * A site cell of the cell tables (MainActivity.cellsXG) and the GIS layer, all fields as text.
 * The coordinates must parse as decimal degrees; the constructor throws otherwise. totalTilt is
 * not drawn, so it is not kept.
 */
public class Cell {
    /** Length in metres of the sector line drawn from the site along the azimuth. */
    private static final double SECTOR_LENGTH = 60;

    private final String cellName, lac, ci, azimuth, tech, node;
    private final LatLng latLong;

    public Cell(String cellName, String lat, String lng, String lac, String ci, String azimuth, String tech, String node, String totalTilt) {
        this.cellName = cellName;
        this.latLong = new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        this.lac = lac;
        this.ci = ci;
        this.azimuth = azimuth;
        this.tech = tech;
        this.node = node;
    }

    public LatLng getLatLong() {
        return latLong;
    }

    public String getAzimuth() {
        return azimuth;
    }

    public String getTech() {
        return tech;
    }

    public String getCellName() {
        return cellName;
    }

    /** 2G blue, 3G red, 4G green, as the map's heatmaps and labels. */
    private int color() {
        return "3G".equals(tech) ? Color.RED : "4G".equals(tech) ? Color.GREEN : Color.BLUE;
    }

    /** The sector line from the site along the azimuth (degrees from north); null without a numeric azimuth. */
    public PolylineOptions getPolylineOptions() {
        double bearing;
        try {
            bearing = Double.parseDouble(azimuth.trim());
        } catch (Exception e) {
            return null;
        }
        return new PolylineOptions().add(latLong, SphericalUtil.computeOffset(latLong, SECTOR_LENGTH, bearing))
                .color(color()).width(4);
    }

    /** A circle around the site for an omni cell (azimuth "360"); null for the others. */
    public CircleOptions getCircleOptions() {
        if (!"360".equals(azimuth)) {
            return null;
        }
        return new CircleOptions().center(latLong).radius(SECTOR_LENGTH / 2).strokeColor(color());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Cell)) return false;
        Cell c = (Cell) o;
        return Objects.equals(tech, c.tech) && Objects.equals(lac, c.lac) && Objects.equals(node, c.node) && Objects.equals(ci, c.ci);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tech, lac, node, ci);
    }
}
