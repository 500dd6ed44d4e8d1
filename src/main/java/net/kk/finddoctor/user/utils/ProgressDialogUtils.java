/*
 * Shows a modal loading dialog with a spinning image and a message, and closes it again.
 * showDialog returns the dialog so the caller can pass it to Close when the work ends.
 */
package net.kk.finddoctor.user.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.kk.finddoctor.user.R;

/**
 * 加载中对话框
 */
public class ProgressDialogUtils {

	public static Dialog showDialog(Context context, String msg) {
		// With cancelable false, the back key cannot dismiss the dialog while the work runs.
		return showDialog(context, msg, false);
	}

	public static Dialog showDialog(Context context, String msg, boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_progressdialog, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(cancelable);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	public static void Close(Dialog dialog) {
		// Close accepts null or an already hidden dialog, so both the success path and the error
		// path can call it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
