/*
 * Renders appointment rows from SubscribeItem: hospital, department, doctor, price, patient name
 * and visit date and time. Each row also gets a status label and action views whose visibility
 * depends on item.status. Each action view passes its click, with the row position, to the single
 * btnClickListener given through setListener, so the host decides what each action does. Views are
 * reused through a ViewHolder in the tag, and every bind sets new click handlers so they carry the
 * current position.
 */
package net.kk.finddoctor.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.bean.SubscribeItem;

public class SubscribeAdapter extends BaseAdapter {

	/**
	 * Kept by reference; setData replaces it, and the caller must refresh the list view to show
	 * the change.
	 */
	List<SubscribeItem> up_list = new ArrayList<SubscribeItem>();
	Context context;
	/**
	 * Receives all six action callbacks; the click handlers call it directly, so it has to be set
	 * before a click arrives.
	 */
	btnClickListener listener;

	public SubscribeAdapter(Context context, List<SubscribeItem> up_list) {
		this.context = context;
		this.up_list = up_list;
	}

	public void setListener(btnClickListener listener) {
		this.listener = listener;
	}

	public void setData(List<SubscribeItem> up_list) {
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
		// The position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The first bind inflates the row and looks up every holder field once; later binds get
		// the holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.subscribe_item, null);
			viewHolder.listitem_header = (LinearLayout) convertView.findViewById(R.id.listitem_header);
			viewHolder.order_status = (TextView) convertView.findViewById(R.id.order_status);
			viewHolder.hospital_name = (TextView) convertView.findViewById(R.id.hostital_name);
			viewHolder.keshi_name = (TextView) convertView.findViewById(R.id.keshi_name);
			viewHolder.price_info = (TextView) convertView.findViewById(R.id.total_qian);
			viewHolder.docter_name = (TextView) convertView.findViewById(R.id.doctor_name);
			viewHolder.go_pay = (TextView) convertView.findViewById(R.id.go_pay);
			viewHolder.patient_name = (TextView) convertView.findViewById(R.id.patient_name);
			viewHolder.patient_time = (TextView) convertView.findViewById(R.id.patient_time);
			viewHolder.btn_send = (TextView) convertView.findViewById(R.id.send_to_mobile);
			viewHolder.cancel_subscrible = (Button) convertView.findViewById(R.id.cancel_subscrible);
			viewHolder.already_jiuzheng = (Button) convertView.findViewById(R.id.already_jiuzheng);
			viewHolder.click_common = (Button) convertView.findViewById(R.id.click_common);
			viewHolder.select_common = (Button) convertView.findViewById(R.id.select_common);
			viewHolder.select_why = (Button) convertView.findViewById(R.id.select_why);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SubscribeItem item = up_list.get(position);
		viewHolder.hospital_name.setText(item.hospitalname);
		viewHolder.keshi_name.setText(item.deptname);
		// The escaped character is placed in front of the price, so a price of 50 shows as that
		// character followed by "50".
		viewHolder.price_info.setText("\uffe5" + item.price);
		viewHolder.docter_name.setText(item.doctorname);
		// Only status 3 fills go_pay. The else branch clears it, so a reused row that last showed
		// a status-3 item does not keep the text.
		if (item.status == 3) {
			viewHolder.go_pay.setText("到付");
		} else {
			viewHolder.go_pay.setText("");
		}
		// Each handled status sets the label and the visibility of all six action views, showing
		// only some of them: 0 shows select_why, 1 shows select_common, 2 shows click_common, and
		// 3 shows btn_send, cancel_subscrible and already_jiuzheng. Setting every view in every
		// case matters because a reused row still has the previous row's visibility.
		switch (item.status) {
		case 0:
			viewHolder.order_status.setText("已取消");
			viewHolder.select_why.setVisibility(View.VISIBLE);
			viewHolder.btn_send.setVisibility(View.GONE);
			viewHolder.select_common.setVisibility(View.GONE);

			viewHolder.click_common.setVisibility(View.GONE);
			viewHolder.cancel_subscrible.setVisibility(View.GONE);
			viewHolder.already_jiuzheng.setVisibility(View.GONE);
			break;
		case 1:
			viewHolder.order_status.setText("已评价");
			viewHolder.btn_send.setVisibility(View.GONE);
			viewHolder.select_common.setVisibility(View.VISIBLE);
			viewHolder.select_why.setVisibility(View.GONE);

			viewHolder.click_common.setVisibility(View.GONE);
			viewHolder.cancel_subscrible.setVisibility(View.GONE);
			viewHolder.already_jiuzheng.setVisibility(View.GONE);
			break;
		case 2:
			viewHolder.order_status.setText("待评价");

			viewHolder.click_common.setVisibility(View.VISIBLE);
			viewHolder.btn_send.setVisibility(View.GONE);
			viewHolder.select_common.setVisibility(View.GONE);
			viewHolder.select_why.setVisibility(View.GONE);

			viewHolder.cancel_subscrible.setVisibility(View.GONE);
			viewHolder.already_jiuzheng.setVisibility(View.GONE);
			break;
		case 3:
			viewHolder.order_status.setText("待就诊");

			viewHolder.btn_send.setVisibility(View.VISIBLE);
			viewHolder.cancel_subscrible.setVisibility(View.VISIBLE);
			viewHolder.already_jiuzheng.setVisibility(View.VISIBLE);

			viewHolder.click_common.setVisibility(View.GONE);
			viewHolder.select_common.setVisibility(View.GONE);
			viewHolder.select_why.setVisibility(View.GONE);
			break;
		// Status values outside 0 to 3 change neither the label nor any visibility.
		default:
			break;
		}

		viewHolder.patient_name.setText(item.username);
		// Date and time are joined with five spaces between them.
		viewHolder.patient_time.setText(item.visitdate + "     " + item.visittime);

		// New handlers are made on every bind so each captures this call's position, replacing the
		// handlers set for the row the view showed before.
		viewHolder.btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.sendToMobile(position);

			}
		});

		viewHolder.cancel_subscrible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.cancelSubscrible(position);

			}
		});

		viewHolder.already_jiuzheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.alreadyTreatMent(position);

			}
		});

		viewHolder.click_common.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.clickCommon(position);

			}
		});
		viewHolder.select_common.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.selectCommon(position);
			}
		});
		viewHolder.select_why.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.selectWhy(position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		LinearLayout listitem_header;
		TextView order_status;
		TextView hospital_name;
		TextView keshi_name;
		TextView price_info;
		TextView docter_name;
		TextView go_pay;
		TextView patient_name;
		TextView patient_time;
		TextView btn_send;
		Button cancel_subscrible;
		Button already_jiuzheng;
		Button click_common;
		Button select_common;
		Button select_why;
	}

	/**
	 * Every callback gets the row position only; the host maps it back to an item through getItem
	 * or its own list.
	 */
	public interface btnClickListener {
		public void sendToMobile(int position);

		public void cancelSubscrible(int position);

		public void alreadyTreatMent(int position);

		public void clickCommon(int position);

		public void selectCommon(int position);

		public void selectWhy(int position);
	}

}
