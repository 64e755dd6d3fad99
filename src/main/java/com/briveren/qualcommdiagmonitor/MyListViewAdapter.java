/*
 * Binds MessageItem objects to list rows built from the list_row_l3m layout. getView reuses a
 * recycled row when one is passed in, otherwise it inflates a new one. It then fills the index,
 * message, time, detail and direction icon from the item at that position. Rows are recycled, so
 * all five views are set on every call, including clearing and hiding the detail text.
 */
package com.briveren.qualcommdiagmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.briveren.itsmobile.R;

public class MyListViewAdapter extends ArrayAdapter<MessageItem> {
    private Context context;
    /**
     * The same list given to ArrayAdapter; getView reads items from it directly by position.
     */
    private ArrayList<MessageItem> array;

    public MyListViewAdapter(Context context, ArrayList<MessageItem> array) {
        super(context, R.layout.list_row_l3m, array);
        this.context = context;
        this.array = array;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            rowView = inflater.inflate(R.layout.list_row_l3m, null);
        }
        TextView rowStt = rowView.findViewById(R.id.row_stt);
        TextView rowMsg = rowView.findViewById(R.id.row_msg);
        TextView rowTime = rowView.findViewById(R.id.row_time);
        TextView rowDetail = rowView.findViewById(R.id.row_detail);
        ImageView rowImage = rowView.findViewById(R.id.row_updown_img);

        MessageItem message = array.get(position);

        rowStt.setText(Integer.toString(message.Idx));
        rowMsg.setText(message.Msg);
        rowTime.setText(message.Time);
        // Detail is hidden with INVISIBLE, not GONE, so the row keeps the same height.
        if (!message.ShowDetail){
            rowDetail.setText("");
            rowDetail.setVisibility(View.INVISIBLE);
        } else {
            rowDetail.setText(message.Detail);
            rowDetail.setVisibility(View.VISIBLE);
        }

        if (message.Uplink == 1)
            rowImage.setImageResource(R.drawable.up);
        else
            rowImage.setImageResource(R.drawable.down);

        return rowView;
    }

}
