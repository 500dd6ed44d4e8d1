/*
 * Drives one booking end to end through the app's screens under Robolectric against the test
 * server. A logged-in user opens the doctor found for the 感冒 key, picks the second schedule row
 * and adds a first patient through the detail screen's patient picker. The user then leaves the
 * SMS-code screen once with the back key and finally submits the code the server sent. Each screen
 * is built by hand from the intent its predecessor started, and results go back through
 * receiveResult, so the order in which intents are taken off each shadow matters. The test ends by
 * comparing the server's orders for the user with the success screen's text.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.finddoctor.server.FindDoctorServer;
import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Booking a slot: the detail screen, the patient, the SMS code, the order detail. */
public class AddNumberDetailActivityTest extends AppTest {

	/**
	 * Takes the next started intent off the shadow of from and builds the screen it names through
	 * setup, so each call consumes exactly one started intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void bookingWithTheSmsCodeCreatesTheOrderItsDetailShows() throws Exception {
		// The account's mobile is kept to find the user in server.users at the end. The patient
		// gets a separate fresh mobile, and the SMS code is later read for that number.
		final String mobile = login();
		final String patientMobile = newMobile();
		// Started only so the app obtains a location; the doctor screen is opened only after that
		// wait succeeds.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the located device", () -> BaseApplication.getInstance().getLocation() != null);
		Intent search = new Intent(RuntimeEnvironment.getApplication(), DiseaseSubscribeActivity.class).putExtra("key", "感冒");
		final DiseaseSubscribeActivity doctor = Robolectric.buildActivity(DiseaseSubscribeActivity.class, search).setup().get();
		waitFor("the doctor", () -> ((TextView) doctor.findViewById(R.id.doctor_name)).getText().length() > 0);
		ListView slots = (ListView) doctor.findViewById(R.id.lv_view);
		// performItemClick takes the view, the position and the id; here the position and the id
		// are both 1, the second row.
		slots.performItemClick(slots.getAdapter().getView(1, null, slots), 1, 1); // slot "102", tomorrow
		doctor.findViewById(R.id.go_moment).performClick();
		final AddNumberDetailActivity detail = next(doctor, AddNumberDetailActivity.class);

		// No default patient yet: add one in the patient list opened from the detail screen.
		detail.findViewById(R.id.select_patient).performClick();
		// The for-result request is kept so that the list's answer can be matched to it when the
		// result is handed back at the end of this block.
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		shadowOf(detail).getNextStartedActivity(); // logged as started too: taken off, the waits below see only new screens
		// The controller is kept so the list can be paused and resumed after the add screen
		// closes; the wait that follows expects the new patient to appear then.
		ActivityController<UsualPatientActivity> list = Robolectric.buildActivity(UsualPatientActivity.class, pick.intent).setup();
		list.get().findViewById(R.id.btn_confirm).performClick();
		final AddUsualPatientActivity add = next(list.get(), AddUsualPatientActivity.class);
		((EditText) add.findViewById(R.id.et_name)).setText("王五");
		((EditText) add.findViewById(R.id.et_id_card)).setText("110101198001011234");
		((EditText) add.findViewById(R.id.et_mobile)).setText(patientMobile);
		add.findViewById(R.id.btn_confirm).performClick();
		// The add screen finishing is the signal that the save went through.
		waitFor("the patient added", add::isFinishing);
		list.pause().resume();
		final ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.lv_view)).getRefreshableView();
		// The pull-to-refresh list adds header and footer views. Subtracting them leaves the data
		// rows, and exactly one row means the new patient.
		waitFor("the patient listed", () -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
		list.get().findViewById(R.id.iv_back).performClick();
		// Passes the list's result code and result intent to the detail screen as the answer to
		// pick, which is what the framework would do after the list finishes through its back
		// icon.
		shadowOf(detail).receiveResult(pick.intent, shadowOf(list.get()).getResultCode(), shadowOf(list.get()).getResultIntent());
		assertEquals("王五", ((TextView) detail.findViewById(R.id.patient_name)).getText().toString());

		// The code screen is not started at once: the wait lasts until the detail screen has
		// queued its intent.
		detail.findViewById(R.id.btn_my_add_number).performClick();
		waitFor("the code screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		// Left with the back key before the code is entered, as with the back icon: the next
		// press asks the server for a new code before the code screen opens again.
		ActivityController<GetCodeActivity> left = Robolectric.buildActivity(GetCodeActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		// A full down and up pair is sent so the activity's back handling sees a complete key
		// press.
		left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		left.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(left.get().isFinishing());
		// Taken through pause, stop and destroy, the lifecycle the framework runs after finish.
		left.pause().stop().destroy();
		detail.findViewById(R.id.btn_my_add_number).performClick();
		// The second press starts nothing at once. The new code request has to return first, which
		// this null peek shows before the wait.
		assertNull(shadowOf(detail).peekNextStartedActivity());
		waitFor("the code screen again", () -> shadowOf(detail).peekNextStartedActivity() != null);
		ActivityController<GetCodeActivity> codeScreen = Robolectric.buildActivity(GetCodeActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		final GetCodeActivity code = codeScreen.get();
		((EditText) code.findViewById(R.id.et_code)).setText(server.lastCode(patientMobile));
		code.findViewById(R.id.btn_submit).performClick();
		waitFor("the order", () -> shadowOf(code).peekNextStartedActivity() != null);
		final AddNumberSuccessActivity success = next(code, AddNumberSuccessActivity.class);
		final TextView order = (TextView) success.findViewById(R.id.tv_order);
		waitFor("the order detail", () -> order.getText().length() > 0);
		codeScreen.pause().stop().destroy(); // as the host does once it has finished: its countdown stops

		List<FindDoctorServer.Order> booked = new ArrayList<FindDoctorServer.Order>();
		// Read while holding the server's lock, as the other tests do when they walk its maps.
		synchronized (server) {
			int user = server.users.get(mobile).id;
			for (FindDoctorServer.Order o : server.orders.values()) if (o.userId == user) booked.add(o);
		}
		// Exactly one order for this user shows that the abandoned first code request booked
		// nothing.
		assertEquals(1, booked.size());
		assertEquals("102", booked.get(0).slotId);
		assertEquals("王五", booked.get(0).patientname);
		// The order id is shown after the 订单号： prefix, so an order with id 42 would read 订单号：42.
		assertEquals("订单号：" + booked.get(0).id, order.getText().toString());
		assertEquals("就诊人：王五", ((TextView) success.findViewById(R.id.patient_name)).getText().toString());
		// Only the form is checked, whole metres after the prefix, because the value depends on
		// the located device.
		assertTrue(((TextView) success.findViewById(R.id.far_away_info)).getText().toString().matches("距离：\\d+m"));
	}
}
