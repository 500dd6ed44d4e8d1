/*
 * Binds a list of DiseaseSubscribeBean rows to list items, each showing the bean's name and a
 * checked or unchecked image chosen by its isSelected flag. The adapter keeps the list by
 * reference and reads it on every call. getView reuses item views through a ViewHolder kept in the
 * view's tag.
 */
package net.kk.finddoctor.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.bean.DiseaseSubscribeBean;

public class DiseaseSubscribeAdapter extends BaseAdapter {

	List<DiseaseSubscribeBean> up_list = new ArrayList<DiseaseSubscribeBean>();
	Context context;

	public DiseaseSubscribeAdapter(Context context, List<DiseaseSubscribeBean> up_list) {
		this.context = context;
		this.up_list = up_list;
	}

	public void setData(List<DiseaseSubscribeBean> up_list) {
		this.up_list = up_list;
	}

	@Override
	public int getCount() {
		return up_list.size();
	}

	@Override
	public Object getItem(int position) {
		return up_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the item ID, so an item's ID changes when rows before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new view is inflated and its two children are looked up once; a reused view gets the
		// same holder back from its tag, which skips repeated findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.disease_subscribe_item, null);
			viewHolder.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DiseaseSubscribeBean bean = up_list.get(position);
		viewHolder.tv_view.setText(bean.name);
		boolean selected = bean.isSelected;
		// Both branches set the image, so a reused view never keeps the check state of the row it
		// showed before.
		if (selected) {
			viewHolder.iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.time_checked));
		} else {
			viewHolder.iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.time_unchecked));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_view;
		ImageView iv_image;
	}

}
