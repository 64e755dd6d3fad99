/*
 * Adapts a list of DMCoQuan records to a spinner. Both the closed view and each dropdown row reuse
 * the TextView that ArrayAdapter builds from resource, force its text to black, and replace its
 * text with the record's TEN value.
 */
package vn.briveren.networkmonitor.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.briveren.networkmonitor.Models.DMCoQuan;

/**
 * Spinner of provinces/agencies, showing each one's name (TEN).
 */
public class SpinCoQuanAdapter extends ArrayAdapter<DMCoQuan> {
    /**
     * The same list object handed to ArrayAdapter. The count, the items and the row text are all
     * read from it rather than from the superclass's copy.
     */
    private List<DMCoQuan> values;

    public SpinCoQuanAdapter(Context context, int resource, List<DMCoQuan> values) {
        super(context, resource, values);
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public DMCoQuan getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to a slot, not to a record, and it
        // changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only while resource is a layout whose root is a TextView. The text the
        // superclass sets from the item's toString is overwritten two lines below.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(values.get(position).getTEN());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextColor(Color.BLACK);
        view.setText(values.get(position).getTEN());
        return view;
    }
}
