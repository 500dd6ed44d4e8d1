/*
 * Shows followed doctors from WatchDocBean.ItemList. Each row has the avatar, loaded by the shared
 * ImageLoader into a rounded image, plus title, name, hospital, visit date, department and a star
 * rating. The constructor takes no list, so the count stays zero until setData or addData supplies
 * rows. addData appends to whatever list object is held at the time. Rows reuse their views
 * through a ViewHolder stored in the tag.
 */
package net.kk.finddoctor.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.bean.WatchDocBean;
import net.kk.finddoctor.user.utils.DisplayOptions;
import net.kk.finddoctor.user.utils.RoundedCornersImage;

public class WatchDocAdapter extends BaseAdapter {
	/**
	 * Starts empty so that getCount and the list view work before any data is given.
	 */
	private List<WatchDocBean.ItemList> mList = new ArrayList<WatchDocBean.ItemList>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public WatchDocAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mImageLoader = ImageLoader.getInstance();
	}

	public void setData(List<WatchDocBean.ItemList> data) {
		this.mList = data;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Appends into the held list object; after setData that is the caller's list, which then grows
	 * as well.
	 */
	public void addData(ArrayList<WatchDocBean.ItemList> item) {
		mList.addAll(item);
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs come from each item's id field, not from its position.
		return this.mList.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WatchDocBean.ItemList mData = mList.get(position);
		String img_head = mData.avatar;
		String dept_name = mData.deptname;
		String doc_name = mData.doctorname;
		String hos_name = mData.hospitalname;
		int id = mData.id;
		int status = mData.status;
		String title = mData.title;
		String time = mData.visitdate;
		int star = mData.star;

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.watch_doc_adapter, null);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// ImageLoader loads the avatar URL into the rounded view with the shared options from
		// DisplayOptions.getOption, so binding does not wait for the download.
		mImageLoader.displayImage(img_head, viewHolder.iv_head, DisplayOptions.getOption());
		viewHolder.doc_level.setText(title);
		viewHolder.doc_name.setText(doc_name);
		viewHolder.hospital.setText(hos_name);
		viewHolder.tv_date.setText(time);
		viewHolder.departments.setText(dept_name);
		// The int star count widens to a float rating, so 4 shows as 4.0 stars.
		viewHolder.rating.setRating(star);

		return convertView;
	}

	private class ViewHolder {
		private RoundedCornersImage iv_head;
		private TextView doc_level;
		private TextView doc_name;
		private TextView departments;
		private TextView tv_comment;
		private TextView hospital;
		private TextView tv_date;
		private RatingBar rating;

		/**
		 * Looks up every child view once and sets this holder as the row's tag, which getView
		 * reads back for reused views.
		 */
		public ViewHolder(View convertView) {
			this.iv_head = (RoundedCornersImage) convertView.findViewById(R.id.iv_head);
			this.doc_name = (TextView) convertView.findViewById(R.id.doc_name);
			this.doc_level = (TextView) convertView.findViewById(R.id.doc_level);
			this.departments = (TextView) convertView.findViewById(R.id.departments);
			this.hospital = (TextView) convertView.findViewById(R.id.hospital);
			this.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			this.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			this.rating = (RatingBar) convertView.findViewById(R.id.rating);
			convertView.setTag(this);
		}
	}

}
