/*
 * Grid adapter that shows one name per cell from a caller-supplied list of HotBean.DeptItem.
 * Unlike a positional adapter, the id it reports for each cell is the item's own id.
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
import net.kk.finddoctor.user.bean.HotBean;

/**
 * 热门科室 / 热门疾病: one grid cell per name.
 */
public class HotDepartmentAdapter extends BaseAdapter {
	private ArrayList<HotBean.DeptItem> mList = new ArrayList<HotBean.DeptItem>();
	private LayoutInflater inflater;

	public HotDepartmentAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<HotBean.DeptItem> data) {
		// The caller's list replaces the current one by reference, and it must not be null. The
		// caller has to call notifyDataSetChanged itself.
		this.mList = data;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A cell is inflated only when no recycled one is given. The name is set on every call
			// because a recycled cell still holds an earlier item's text.
			convertView = inflater.inflate(R.layout.item_hotcity, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mList.get(position).name);
		return convertView;
	}
}
