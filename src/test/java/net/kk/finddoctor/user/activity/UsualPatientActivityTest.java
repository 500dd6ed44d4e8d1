/*
 * Exercises the common-patient screens end to end against the test server. It adds a patient
 * through the add screen and gender picker, makes her the default, edits her mobile and sex, and
 * deletes her, checking each step both on screen and in the server's patient records. The list's
 * controller is paused while a child screen is in front and resumed to make it reload. Results
 * between separately built screens are handed over by hand.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.finddoctor.server.FindDoctorServer.Patient;
import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class UsualPatientActivityTest extends AppTest {
	/**
	 * The two ID card numbers are how patients are looked up on the server.
	 */
	private static final String LEI = "110101198512120016", MEIMEI = "110101199201010027";

	private static Patient patient(String idcard) {
		// Searches the server's patients under its lock. It returns null when no patient has that
		// number, which is how the delete is checked.
		synchronized (server) {
			for (Patient p : server.patients.values()) {
				if (p.idcardno.equals(idcard)) {
					return p;
				}
			}
			return null;
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list once its (re)load has arrived: on start and when the host resumes it. */
	private static void loaded(ActivityController<UsualPatientActivity> c, int rows) throws Exception {
		final UsualPatientActivity list = c.get();
		// pageindex reading 2 marks a finished load or reload, as in the order list test.
		waitFor("the patients", () -> list.pageindex == 2);
		assertEquals(rows, list.adapter.getCount());
	}

	@Test
	public void addSetDefaultEditAndDelete() throws Exception {
		login();
		Bookings.addPatient("李雷", LEI, newMobile());
		ActivityController<UsualPatientActivity> c = Robolectric.buildActivity(UsualPatientActivity.class).setup();
		loaded(c, 1);
		UsualPatientActivity list = c.get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_view)).getRefreshableView();

		list.findViewById(R.id.btn_confirm).performClick();
		// Pausing now lets the later resume act as the return to the list, which triggers the
		// reload that loaded waits for.
		c.pause();
		final Activity add = Robolectric.buildActivity(AddUsualPatientActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.ll_sex).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		Activity gender = Robolectric.buildActivity(SelectGenderActivity.class, pick).setup().get();
		gender.findViewById(R.id.rl_woman).performClick();
		gender.findViewById(R.id.btn_confirm).performClick();
		// The picked gender reaches the add screen only through this hand-delivered result.
		shadowOf(add).receiveResult(pick, shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
		Bookings.type(add, R.id.et_name, "韩梅梅");
		Bookings.type(add, R.id.et_id_card, MEIMEI);
		Bookings.type(add, R.id.et_mobile, "13912345678");
		add.findViewById(R.id.btn_confirm).performClick();
		waitFor("the added patient", add::isFinishing);
		// After the resume the list holds both patients, with the new one at index 1.
		loaded(c.resume(), 2);
		View row = list.adapter.getView(1, null, lv);
		assertEquals("姓名：韩梅梅", text(row, R.id.tv_userName));
		assertEquals("性别：女", text(row, R.id.tv_sex));

		row.findViewById(R.id.iv_check).performClick();
		waitFor("the new default", () -> patient(MEIMEI).isdefault);
		// Making the new patient the default clears the old one's flag on the server.
		assertFalse(patient(LEI).isdefault);

		// The click position adds the list's header count to the row index 1.
		lv.performItemClick(row, 1 + lv.getHeaderViewsCount(), 0);
		c.pause();
		Intent editing = shadowOf(list).getNextStartedActivity();
		final Activity edit = Robolectric.buildActivity(EditUsualPatientActivity.class, editing).setup().get();
		edit.findViewById(R.id.rl_mobile).performClick();
		Intent field = shadowOf(edit).getNextStartedActivity();
		final Activity content = Robolectric.buildActivity(EditContentActivity.class, field).setup().get();
		Bookings.type(content, R.id.et_content, "1398765432"); // one digit short: refused, then corrected
		content.findViewById(R.id.btn_confirm).performClick();
		Bookings.type(content, R.id.et_content, "13987654321");
		content.findViewById(R.id.btn_confirm).performClick();
		waitFor("the edit", content::isFinishing);
		assertEquals("13987654321", patient(MEIMEI).mobile);
		shadowOf(edit).receiveResult(field, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		// The edit screen shows the new number once the content screen's result is delivered to
		// it.
		assertEquals("13987654321", text(edit.getWindow().getDecorView(), R.id.tv_mobile));
		// The sex screen opens on 女; saved as it stands, she stays 女.
		edit.findViewById(R.id.rl_sex).performClick();
		final Activity sex = Robolectric.buildActivity(SelectGenderActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		sex.findViewById(R.id.btn_confirm).performClick();
		waitFor("the sex saved", sex::isFinishing);
		// The server stores 女 as gender 2.
		assertEquals(2, patient(MEIMEI).gender);

		edit.findViewById(R.id.btn_delete).performClick();
		// Confirms the delete through the dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		waitFor("the delete", edit::isFinishing);
		assertNull(patient(MEIMEI));
		shadowOf(list).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Handing the edit screen's result back and resuming reloads the list down to the one
		// remaining patient.
		loaded(c.resume(), 1);
		assertEquals("姓名：李雷", text(list.adapter.getView(0, null, lv), R.id.tv_userName));
	}
}
