/*
 * Feeds a list of OoklaServer entries to a selection view with a drop-down, labelling both the
 * closed view and each drop-down row with the server's sponsor in black. It keeps its own
 * reference to the list it was given, and count and item lookups read that list directly.
 */
package vn.briveren.networkmonitor.speedtestOokla;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

//arrayadapter implementation
public class OoklaServerAdapter extends ArrayAdapter<OoklaServer>
{

	private List<OoklaServer> values;
	private Context context;

	public OoklaServerAdapter(Context context, int resource,
							  List<OoklaServer> values)
	{
		super(context, resource, values);
		this.values = values;
		this.context = context;

	}

	@Override
	public int getCount()
	{
		return values.size();
	}

	@Override
	public OoklaServer getItem(int position)
	{
		return values.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The base class inflates the resource layout, and this cast requires that layout's root
		// to be a TextView. setText then replaces the base's toString-based label.
		TextView view = (TextView) super.getView(position, convertView, parent);

		view.setTextColor(Color.BLACK);
		view.setText(values.get(position).sponsor);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setTextColor(Color.BLACK); //This is the text colour of drop down items
		view.setText(values.get(position).sponsor);
		return view;
	}
}
