/*
 * Adapts a list of Route records to a spinner. The closed view and each dropdown row reuse
 * ArrayAdapter's TextView for resource, with black text and the route's ROUTE_NAME as the text.
 */
package vn.briveren.networkmonitor.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.briveren.networkmonitor.Models.Route;

/**
 * Spinner of routes, showing each one's ROUTE_NAME.
 */
public class SpinRouteAdapter extends ArrayAdapter<Route> {
    /**
     * The same list object given to ArrayAdapter. getCount, getItem and both views index into it
     * directly.
     */
    private List<Route> values;

    public SpinRouteAdapter(Context context, int resource, List<Route> values) {
        super(context, resource, values);
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Route getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow a route if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs resource to be a TextView layout. The superclass's toString text is
        // replaced by the route name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(values.get(position).getROUTE_NAME());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(values.get(position).getROUTE_NAME());
        return view;
    }
}
