/*
 * Shows followed hospitals from WatchHosBean.ItemList. Each row has the visit date, hospital name,
 * department name and an avatar loaded by the shared ImageLoader into a rounded image. setData
 * swaps in a new list reference, while addData appends to the list object currently held. Neither
 * method refreshes the view. Rows reuse their views through a ViewHolder kept as the view's tag.
 */
package net.kk.finddoctor.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.bean.WatchHosBean;
import net.kk.finddoctor.user.utils.DisplayOptions;
import net.kk.finddoctor.user.utils.RoundedCornersImage;

public class WatchHosAdapter extends BaseAdapter{
	/**
	 * The constructor always replaces this initial list with its data argument.
	 */
	private List<WatchHosBean.ItemList> mList = new ArrayList<WatchHosBean.ItemList>();
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

	public WatchHosAdapter(Context context, List<WatchHosBean.ItemList> data) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.imageLoader = ImageLoader.getInstance();
		this.mList = data;
	}

	public void setData(List<WatchHosBean.ItemList> data) {
		this.mList = data;
	}
	/**
	 * Appends into the held list, which is the one passed to the constructor or setData, so the
	 * caller's list changes too.
	 */
	public void addData(List<WatchHosBean.ItemList> data) {
		this.mList.addAll(data);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Row IDs come from each item's id field rather than its position.
		return this.mList.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WatchHosBean.ItemList mData = mList.get(position);
		String date = mData.visitdate;
		String dept_name = mData.deptname;
		String hos_name = mData.hospitalname;
		String img_head = mData.avatar;
		int id = mData.id;
		int status = mData.status;

		ViewHolder viewHolder;
		// A new row is inflated only when there is no view to reuse; the holder constructor then
		// tags it so later binds can fetch the holder with getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.watch_hos_adapter,null);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_date.setText(date);
		viewHolder.tv_hospital.setText(hos_name);
		viewHolder.tv_departments.setText(dept_name);
		// ImageLoader fetches the avatar URL with the shared DisplayOptions settings, so binding
		// does not wait for the download.
		imageLoader.displayImage(img_head,viewHolder.iv_head,DisplayOptions.getOption());

		return convertView;
	}

	private class ViewHolder {
		private RoundedCornersImage iv_head;
		private TextView tv_date;
		private TextView tv_hospital;
		private TextView tv_departments;

		/**
		 * Looks up the four child views once and stores this holder as the view's tag.
		 */
		public ViewHolder(View convertView) {
			this.iv_head = (RoundedCornersImage) convertView.findViewById(R.id.iv_head);
			this.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			this.tv_departments = (TextView) convertView.findViewById(R.id.tv_departments);
			this.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			convertView.setTag(this);
		}
	}
}
