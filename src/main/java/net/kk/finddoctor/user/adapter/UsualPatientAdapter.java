/*
 * Lists saved patients from UsualPatient beans, formatting name, gender, ID card number and mobile
 * number through string resources. Each row also shows a checked image for the default patient.
 * Tapping that image sends the row position to an UpdateCheckListener. The adapter changes no bean
 * itself, so the mark changes only after the data is updated and the list is redrawn.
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
import net.kk.finddoctor.user.bean.UsualPatient;

public class UsualPatientAdapter extends BaseAdapter {

	List<UsualPatient> up_list = new ArrayList<UsualPatient>();
	Context context;
	/**
	 * Must be set before an image can be tapped, since the click handler calls it without a check.
	 */
	UpdateCheckListener listener;

	public UsualPatientAdapter(Context context, List<UsualPatient> up_list) {
		this.context = context;
		this.up_list = up_list;
	}

	public UpdateCheckListener getListener() {
		return listener;
	}

	public void setListener(UpdateCheckListener listener) {
		this.listener = listener;
	}

	public void setData(List<UsualPatient> up_list) {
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
		// Item IDs come from the patient's id field, so they follow the patient rather than the
		// row position.
		return up_list.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.usual_patient_item, null);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_userName);
			viewHolder.sex = (TextView) convertView.findViewById(R.id.tv_sex);
			viewHolder.idCard = (TextView) convertView.findViewById(R.id.tv_idCard);
			viewHolder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UsualPatient bean = up_list.get(position);
		// name_info is a format resource; the username fills its argument, and the same pattern is
		// used for sex, ID card and mobile below.
		viewHolder.userName.setText(context.getResources().getString(R.string.name_info, bean.username));
		int type = bean.gender;
		String sex = "";
		// Gender 0, 1 and 2 map to three fixed labels. Any other value leaves sex empty, so that
		// row shows the sex_info format with an empty argument.
		if (type == 0) {
			sex = "保密";
		} else if (type == 1) {
			sex = "男";
		} else if (type == 2) {
			sex = "女";
		}
		int isdefault = bean.isdefault;
		// Only isdefault 0 shows the unchecked image; any other value, such as 1, shows the
		// checked one.
		if (isdefault == 0) {
			viewHolder.iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked));
		} else {
			viewHolder.iv_image.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
		}
		// The handler is made again on every bind so it reports this row's position, not the
		// position of the row the reused view showed before.
		viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.updateInfo(position);
			}
		});
		viewHolder.sex.setText(context.getResources().getString(R.string.sex_info, sex));
		viewHolder.idCard.setText(context.getResources().getString(R.string.idcard_info, bean.idcardno));
		viewHolder.mobile.setText(context.getResources().getString(R.string.mobile_info, bean.mobile));
		return convertView;
	}

	class ViewHolder {
		TextView userName;
		TextView sex;
		TextView idCard;
		TextView mobile;
		ImageView iv_image;
	}

	public interface UpdateCheckListener {

		public void updateInfo(int position);
	}

}
