package net.kk.finddoctor.user.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.kk.finddoctor.server.FindDoctorServer;
import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Preconditions made through the app's own screens: patients and bookings of the logged-in user. */
abstract class Bookings extends AppTest {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Adds a patient (sex left at 男) as UsualPatientActivity's add button and AddUsualPatientActivity do. */
	static void addPatient(String name, String idcard, String mobile) throws Exception {
		Activity list = Robolectric.buildActivity(UsualPatientActivity.class).setup().get();
		list.findViewById(R.id.btn_confirm).performClick();
		final Activity add = Robolectric.buildActivity(AddUsualPatientActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		type(add, R.id.et_name, name);
		type(add, R.id.et_id_card, idcard);
		type(add, R.id.et_mobile, mobile);
		add.findViewById(R.id.btn_confirm).performClick();
		waitFor("the patient " + name, add::isFinishing);
	}

	/**
	 * Books schedule row {@code row} of the doctor found for {@code key} for the default patient:
	 * DiseaseSubscribeActivity as SearchActivity opens it, AddNumberDetailActivity and its code
	 * request, GetCodeActivity with the SMS code. Returns the order the server now holds.
	 */
	static FindDoctorServer.Order book(String key, final int row) throws Exception {
		if (BaseApplication.getInstance().getLocation() == null) {
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor("the location", () -> BaseApplication.getInstance().getLocation() != null);
		}
		Intent search = new Intent(RuntimeEnvironment.getApplication(), DiseaseSubscribeActivity.class).putExtra("key", key);
		final Activity doctor = Robolectric.buildActivity(DiseaseSubscribeActivity.class, search).setup().get();
		final ListView slots = doctor.findViewById(R.id.lv_view);
		waitFor("the doctor's slots", () -> slots.getAdapter().getCount() > row);
		slots.performItemClick(slots.getAdapter().getView(row, null, slots), row, row);
		doctor.findViewById(R.id.go_moment).performClick();
		final Activity detail = Robolectric.buildActivity(AddNumberDetailActivity.class,
				shadowOf(doctor).getNextStartedActivity()).setup().get();
		final TextView patient = detail.findViewById(R.id.patient_name);
		waitFor("the default patient", () -> patient.getText().length() > 0);
		detail.findViewById(R.id.btn_my_add_number).performClick();
		waitFor("the booking code", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent codeScreen = shadowOf(detail).getNextStartedActivity();
		ActivityController<GetCodeActivity> controller = Robolectric.buildActivity(GetCodeActivity.class, codeScreen).setup();
		final Activity code = controller.get();
		type(code, R.id.et_code, server.lastCode(codeScreen.getStringExtra("mobile")));
		code.findViewById(R.id.btn_submit).performClick();
		waitFor("the order", () -> shadowOf(code).peekNextStartedActivity() != null);
		long id = Long.parseLong(shadowOf(code).getNextStartedActivity().getStringExtra("orderNum"));
		// The app has finished it; destroyed as the host would, its resend countdown stops.
		controller.pause().stop().destroy();
		synchronized (server) {
			return server.orders.get(id);
		}
	}

	/** Rates the order as SubscribeCommentActivity does when SubscribeActivity opens it for the order. */
	static void rate(FindDoctorServer.Order order) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeCommentActivity.class).putExtra("id", order.id);
		final Activity comment = Robolectric.buildActivity(SubscribeCommentActivity.class, intent).setup().get();
		comment.findViewById(R.id.btn_confirm).performClick();
		waitFor("the rating", comment::isFinishing);
	}
}
