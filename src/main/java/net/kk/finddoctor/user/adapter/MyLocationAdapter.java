/*
 * List adapter for stored places, where each row shows a LocationItem's address with its district
 * below. The caller supplies the list through setData and then notifies the list. Item ids are
 * plain positions.
 */
package net.kk.finddoctor.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.bean.LocationItem;

/**
 * 出发地历史记录: one row per stored place, its address over its district.
 */
public class MyLocationAdapter extends BaseAdapter {
	private ArrayList<LocationItem> mList = new ArrayList<LocationItem>();
	private LayoutInflater inflater;

	public MyLocationAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference, so clearing it and notifying empties the rows.
	 */
	public void setData(ArrayList<LocationItem> data) {
		this.mList = data;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public LocationItem getItem(int position) {
		// Returns LocationItem rather than Object, so callers can read the tapped place without a
		// cast.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled. Both texts are reset on every call, so
			// a reused row never shows a stale place.
			convertView = inflater.inflate(R.layout.item_location, null);
		}
		LocationItem item = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(item.address);
		((TextView) convertView.findViewById(R.id.tv_address)).setText(item.district);
		return convertView;
	}
}
