/*
 * Shows speed-test servers in a spinner. Each closed view and dropdown row is the superclass's
 * TextView for resource, recoloured black and relabelled through label, so both views always show
 * the same text.
 */
package vn.briveren.networkmonitor.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.briveren.networkmonitor.Models.ThongTinBaiDo;

/**
 * Spinner adapter for the speed-test servers read from the server list: each row shows the
 * server's sponsor and name.
 */
public class SpinServerAdapter extends ArrayAdapter<ThongTinBaiDo> {

    /**
     * The list given to the superclass, read directly here for the count, the items and the
     * labels.
     */
    private List<ThongTinBaiDo> values;

    public SpinServerAdapter(Activity context, int resource, List<ThongTinBaiDo> values) {
        super(context, resource, values);
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public ThongTinBaiDo getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so it is not tied to a particular server.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // resource must inflate to a TextView for this cast to succeed.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(label(values.get(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(label(values.get(position)));
        return view;
    }

    private static String label(ThongTinBaiDo server) {
        // Example: sponsor "Acme" and name "Hanoi" give "Acme (Hanoi)". A null part prints as
        // "null" through string concatenation.
        return server.getSPONSOR() + " (" + server.getNAME() + ")";
    }
}
