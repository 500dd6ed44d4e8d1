/*
 * Checks the add-patient screen reached from the patient list with an ID card number of the wrong
 * form. The error must be set on the field, the screen must stay open and the server must hold no
 * patient for the logged-in user.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import net.kk.finddoctor.server.FindDoctorServer.Patient;
import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddUsualPatientActivityTest extends AppTest {

	@Test
	public void aBadIdCardShowsTheMessageAndSendsNothing() throws Exception {
		String mobile = login();
		Activity list = Robolectric.buildActivity(UsualPatientActivity.class).setup().get();
		list.findViewById(R.id.btn_confirm).performClick();
		Activity add = Robolectric.buildActivity(AddUsualPatientActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Bookings.type(add, R.id.et_name, "王芳");
		// Thirteen digits, well short of the eighteen the full numbers in the other tests have.
		Bookings.type(add, R.id.et_id_card, "1101011990030");
		Bookings.type(add, R.id.et_mobile, "13912345678");
		add.findViewById(R.id.btn_confirm).performClick();
		// Called before the checks so that a request, had the click sent one, would have reached
		// the server by then.
		settle();
		assertEquals("请填写正确身份证号码", String.valueOf(((EditText) add.findViewById(R.id.et_id_card)).getError()));
		assertFalse(add.isFinishing());
		synchronized (server) {
			int user = server.users.get(mobile).id;
			for (Patient p : server.patients.values()) {
				assertFalse(p.userId == user);
			}
		}
	}
}
