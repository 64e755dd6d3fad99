/*
 * Binds a list of HistoryEntity rows to a ListView row layout. getView inflates the layout once
 * per recycled row and caches its child views in a ViewHolder stored as the view's tag. Each call
 * then fills those views from the entity at that position: an icon picked by type, formatted time
 * and date, and the ping, download and upload text. swapItems replaces the whole backing list and
 * asks the list to redraw.
 */
package vn.briveren.networkmonitor.speedtest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;

import vn.briveren.networkmonitor.R;

public class ListHistoryAdapter extends BaseAdapter {

    /**
     * The mArrayListHistoryEntity.
     */
    private ArrayList<HistoryEntity> mArrayListHistoryEntity;

    /**
     * The mLayoutInflater.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Instantiates a new list history adapter.
     *
     * @param context               the context
     * @param arrayListHistoryEntity the array list history entity
     */
    public ListHistoryAdapter(final Context context, ArrayList<HistoryEntity> arrayListHistoryEntity) {
        // The list is held by reference, not copied, and must not be null, because getCount and
        // getView use it directly.
        mArrayListHistoryEntity = arrayListHistoryEntity;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mArrayListHistoryEntity.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayListHistoryEntity.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across swapItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        // A null convertView means no recycled row is available, so this inflates one and looks up
        // its child views only once; recycled rows reuse the ViewHolder from their tag.
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = mLayoutInflater.inflate(R.layout.speedtest_item_list_history, null);
            viewHolder.mType = rowView.findViewById(R.id.image_view_type);
            viewHolder.mLocation = rowView.findViewById(R.id.text_view_server_location);
            viewHolder.mTime = rowView.findViewById(R.id.text_view_time);
            viewHolder.mDate = rowView.findViewById(R.id.text_view_date);
            viewHolder.mPing = rowView.findViewById(R.id.text_view_ping);
            viewHolder.mDownload = rowView.findViewById(R.id.text_view_download);
            viewHolder.mUpload = rowView.findViewById(R.id.text_view_upload);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        HistoryEntity historyEntity = mArrayListHistoryEntity.get(position);
        // A null entry leaves a recycled row showing the data it last held.
        if (historyEntity != null) {
            // Type 1 shows the Wi-Fi icon; any other value, including 0, shows the cellular icon.
            if (historyEntity.getType() == 1) {
                viewHolder.mType.setImageResource(R.drawable.result_ic_wifi);
            } else {
                viewHolder.mType.setImageResource(R.drawable.result_ic_cell);
            }
            viewHolder.mLocation.setText(historyEntity.getLocation());
            // The same stored time fills two fields, with an hour-minute pattern and a
            // day-month-year pattern; a ParseException skips only the field not yet set, and ping,
            // download and upload are still filled.
            try {
                viewHolder.mTime.setText(Utilities.getDate(historyEntity.getTime(), "HH:mm"));
                viewHolder.mDate.setText(Utilities.getDate(historyEntity.getTime(), "dd/MM/yyyy"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            viewHolder.mPing.setText(historyEntity.getPing());
            viewHolder.mDownload.setText(historyEntity.getDownload());
            viewHolder.mUpload.setText(historyEntity.getUpload());
        }

        return rowView;
    }

    /**
     * Swap items.
     *
     * @param arrayListHistoryEntity the array list history entity
     */
    public void swapItems(ArrayList<HistoryEntity> arrayListHistoryEntity) {
        // Replaces the reference rather than copying into the old list, so later changes to the
        // passed list show up on the next redraw.
        mArrayListHistoryEntity = arrayListHistoryEntity;
        // Without this call the ListView would keep drawing rows from the old count and data.
        this.notifyDataSetChanged();
    }

    /**
     * The Class ViewHolder.
     *
     */
    public static class ViewHolder {

        /**
         * The mType image view.
         */
        private ImageView mType;

        /**
         * The mLocation text view.
         */
        private TextView mLocation;

        /**
         * The mTime text view.
         */
        private TextView mTime;

        /**
         * The mDate text view.
         */
        private TextView mDate;

        /**
         * The mPing text view.
         */
        private TextView mPing;

        /**
         * The mDownload text view.
         */
        private TextView mDownload;

        /**
         * The mUpload text view.
         */
        private TextView mUpload;
    }
}
