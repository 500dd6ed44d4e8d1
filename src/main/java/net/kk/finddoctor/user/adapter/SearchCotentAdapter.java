/*
 * Shows search results as a list of single text rows, one per SearchContentBean.ItemList, showing
 * the item's name. setData swaps in a new list reference, while addData appends to the list object
 * currently held. Neither method refreshes the list view, so the caller has to do that. Rows reuse
 * their views through a ViewHolder kept in the tag.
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
import net.kk.finddoctor.user.bean.SearchContentBean;

public class SearchCotentAdapter extends BaseAdapter {
	/**
	 * The constructor always replaces this initial list with its data argument.
	 */
	private List<SearchContentBean.ItemList> mList = new ArrayList<SearchContentBean.ItemList>();
	private Context mContext;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public SearchCotentAdapter(Context context, List<SearchContentBean.ItemList> data) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.imageLoader = ImageLoader.getInstance();
		this.mList = data;
	}

	public void setData(List<SearchContentBean.ItemList> data) {
		this.mList = data;
	}

	/**
	 * Appends into the held list object, which is the one passed to the constructor or setData, so
	 * the caller's list grows as well.
	 */
	public void addData(List<SearchContentBean.ItemList> data) {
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

		// Row IDs come from each item's id field, not from its position.
		return this.mList.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SearchContentBean.ItemList text = this.mList.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			// The ViewHolder constructor looks up the text view and stores itself as the view's
			// tag, so the else branch can read it back with getTag.
			convertView = inflater.inflate(R.layout.search_content_adapter, null);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_search.setText(text.name);

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_search;

		public ViewHolder(View convertView) {
			this.tv_search = (TextView) convertView.findViewById(R.id.tv_search);
			convertView.setTag(this);
		}
	}

}
