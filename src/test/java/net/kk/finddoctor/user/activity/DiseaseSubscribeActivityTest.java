/*
 * Tests the doctor screen that a search for 感冒 opens. It covers the doctor's details from the test
 * server, single selection among the schedule rows, the booking and route intents the screen
 * starts, and the refusal when no slot is chosen. open() has the main screen locate the device
 * first. resetCheckBox is also called directly on lists of beans, apart from any screen data.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.DiseaseSubscribeBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiseaseSubscribeActivityTest extends AppTest {

	/** The doctor screen for 感冒, as SearchActivity opens it once the main screen has located the device. */
	private static DiseaseSubscribeActivity open() throws Exception {
		// Started only so the app has a location before the doctor screen loads.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the located device", () -> BaseApplication.getInstance().getLocation() != null);
		DiseaseSubscribeActivity doctor = Robolectric.buildActivity(DiseaseSubscribeActivity.class,
				new Intent().putExtra("key", "感冒")).setup().get();
		TextView name = (TextView) doctor.findViewById(R.id.doctor_name);
		// The doctor's name filling in marks the end of the doctor request.
		waitFor("the doctor", () -> name.getText().length() > 0);
		return doctor;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean checked(ListView slots, int i) {
		// Each call inflates a fresh row view from the adapter, so the mark reflects the adapter's
		// current selection state and not a recycled view.
		ImageView mark = (ImageView) slots.getAdapter().getView(i, null, slots).findViewById(R.id.iv_image);
		return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.time_checked;
	}

	@Test
	public void theDoctorScreenBooksTheOneChosenSlotAndRoutesToTheHospital() throws Exception {
		login();
		DiseaseSubscribeActivity doctor = open();
		assertEquals("张建国", text(doctor, R.id.doctor_name));
		assertEquals("主任医师", text(doctor, R.id.doctor_type));
		assertEquals("内科", text(doctor, R.id.doctor_keshi));
		assertEquals("北京协和医院", text(doctor, R.id.tv_hospital_name));
		// The distance from the located device, in whole metres.
		assertEquals("1796m", text(doctor, R.id.tv_instance));
		// Compared within half a star against the rating the server computes for its first seeded
		// doctor.
		assertEquals(server.doctorStar(server.seed.doctors.get(0)),
				((RatingBar) doctor.findViewById(R.id.rb_bar)).getRating(), 0.5);

		ListView slots = (ListView) doctor.findViewById(R.id.lv_view);
		assertEquals(4, slots.getAdapter().getCount());
		// Tapping row 1 and then row 2 checks that the second tap moves the mark instead of adding
		// a second one.
		for (int pick : new int[] { 1, 2 }) {
			slots.performItemClick(slots.getAdapter().getView(pick, null, slots), pick, pick);
		}
		for (int i = 0; i < 4; i++) {
			// Only row 2 may be checked; the message names the row that fails.
			assertEquals("row " + i, i == 2, checked(slots, i));
		}
		String slotName = ((TextView) slots.getAdapter().getView(2, null, slots).findViewById(R.id.tv_view))
				.getText().toString();

		doctor.findViewById(R.id.go_moment).performClick();
		Intent book = shadowOf(doctor).getNextStartedActivity();
		assertEquals(AddNumberDetailActivity.class.getName(), book.getComponent().getClassName());
		// The booking intent carries the server's id of the chosen row, 103 for row 2, together
		// with the row's shown time.
		assertEquals("103", book.getStringExtra("scheduleId"));
		assertEquals(slotName, book.getStringExtra("scheduleTime"));

		doctor.findViewById(R.id.select_path).performClick();
		Intent route = shadowOf(doctor).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		// A default of 0 makes a missing extra fail; the exact coordinates are those of the
		// doctor's hospital.
		assertEquals(39.9130, route.getDoubleExtra("latitude", 0), 0);
		assertEquals(116.4178, route.getDoubleExtra("longitude", 0), 0);
	}

	@Test
	public void bookingWithNoSlotChosenAsksForOneAndSendsNothing() throws Exception {
		login();
		DiseaseSubscribeActivity doctor = open();
		doctor.findViewById(R.id.go_moment).performClick();
		// The toast is the only feedback, and no intent may be queued.
		assertEquals("请选择时间段", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(doctor).getNextStartedActivity());
	}

	@Test
	public void resetCheckBoxSelectsOnlyThePositionGiven() throws Exception {
		DiseaseSubscribeActivity doctor = open();
		DiseaseSubscribeBean a = new DiseaseSubscribeBean(), b = new DiseaseSubscribeBean(), c = new DiseaseSubscribeBean();
		a.isSelected = true;
		List<DiseaseSubscribeBean> list = Arrays.asList(a, b, c);
		// Returns the same beans with only position 1 selected; a was selected before and is
		// cleared.
		List<DiseaseSubscribeBean> out = doctor.resetCheckBox(list, 1);
		assertEquals(3, out.size());
		assertSame(b, out.get(1));
		assertTrue(!a.isSelected && b.isSelected && !c.isSelected);
		// Position 3 is past the end of the three-element list; the call completes and leaves
		// every bean unselected.
		doctor.resetCheckBox(list, 3);
		assertFalse(a.isSelected || b.isSelected || c.isSelected);
	}
}
