/*
 * Bottom sheet menu built in a fixed order. First construct it with a context, then call builder()
 * to inflate the view and create the Dialog, then add items and options, then call show(). Every
 * setter and addSheetItem uses the views and dialog made in builder(), so builder() must come
 * first. Items are numbered from a shared counter: the first item added reports 1, the second 2.
 * The cancel row only dismisses.
 */
package net.kk.finddoctor.user.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.kk.finddoctor.user.R;

/**
 * 底部选择菜单: a list of items over a cancel row; tapping an item dismisses the sheet and calls
 * its listener with the item's number (from 1).
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;
	/**
	 * Counts the items added so far. It is never reset, so numbering keeps rising for the life of
	 * this instance.
	 */
	private int count;

	public enum SheetItemColor {
		/**
		 * Each constant holds the colour string that Color.parseColor turns into the item's text
		 * colour.
		 */
		Red("#FD4A2E"), Black("#000000");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom gravity plus a full-width, content-high window makes the sheet sit along the
		// bottom edge of the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setText(title);
		txt_title.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Held in a final local so each item's listener keeps its own number. The listener
		// receives this number, not a view index.
		final int which = ++count;
		TextView item = new TextView(context);
		item.setText(name);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		// These padding values are pixels, not dp.
		item.setPadding(0, 30, 0, 30);
		item.setTextColor(Color.parseColor(color.name));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means every item tap closes the sheet, even if the listener
				// then throws.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		lLayout_content.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
