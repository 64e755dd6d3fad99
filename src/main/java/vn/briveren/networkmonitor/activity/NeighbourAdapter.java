/*
 * Turns a list of string arrays into rows of the neighbourcell_sub_item layout, one row per array.
 * Indices 0 to 3 of each array fill the name, LAC, cell and level views. ReSetList swaps in
 * another list and calls notifyDataSetChanged so the attached ListView redraws.
 */
package vn.briveren.networkmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.briveren.networkmonitor.R;

public class NeighbourAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This field is static, so every adapter instance uses the inflater from the most recently
     * constructed adapter.
     */
    private static LayoutInflater inflater=null;
    private List<String[]> result;

    public NeighbourAdapter(Activity mainActivity, List<String[]> list) {
        result = list;
        context = mainActivity;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public void ReSetList(List<String[]> list) {
        result = list;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return result.size();
    }

    /**
     * Returns the position itself rather than the array; getItemId does the same.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Inflates a new row on every call and never reuses convertView. An array with fewer than four
     * entries throws inside the try; the error is logged and null is returned for that row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            View rowView;
            rowView = inflater.inflate(R.layout.neighbourcell_sub_item, null);

            ((TextView) rowView.findViewById(R.id.tvwneNameVal)).setText(result.get(position)[0]);
            ((TextView) rowView.findViewById(R.id.tvwneLacVal)).setText(result.get(position)[1]);
            ((TextView) rowView.findViewById(R.id.tvwneCelVal)).setText(result.get(position)[2]);
            ((TextView) rowView.findViewById(R.id.tvwneLevVal)).setText(result.get(position)[3]);

            return rowView;
        } catch (Exception ex) {
            Log.d("ping12313123123213", "ERROR: " + ex);
            return null;
        }
    }
}
