/*
 * Checks the personal centre for a logged-in user: the default name built from the mobile, the sex
 * and age shown for a new account, the login prompt hidden, and each entry row starting its own
 * screen.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonalCenterActivityTest extends AppTest {

	@Test
	public void loggedInShowsNameSexAndAgeAndTheEntriesOpenTheirScreens() throws Exception {
		String mobile = login();
		PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// The default name is 用户 followed by the mobile from index 7, which is the last four
		// digits of an 11-digit number; 13912345678 would show as 用户5678.
		assertEquals("用户" + mobile.substring(7), ((TextView) centre.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("保密，0岁", ((TextView) centre.findViewById(R.id.tv_sex_age)).getText().toString());
		assertEquals(View.GONE, centre.findViewById(R.id.is_login).getVisibility());
		int[] entries = { R.id.rl_personal, R.id.ll_subscribe, R.id.go_usualpatient, R.id.watch_doc, R.id.watch_hos, R.id.go_set };
		Class<?>[] screens = { PersonalInfoActivity.class, SubscribeActivity.class, UsualPatientActivity.class,
				WatchDocActivity.class, WatchHosActivity.class, SetActivity.class };
		// The two arrays are parallel, so entry i must start screens[i]. Each started intent is
		// taken off the queue, so the next check sees only its own.
		for (int i = 0; i < entries.length; i++) {
			centre.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
