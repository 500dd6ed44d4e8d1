/*
 * Walks from the personal centre to settings, sends feedback and logs out. The feedback's content,
 * contact and user id are read back from the test server. Logout is checked in the application
 * state, in the saved login preferences, and by the login screen starting while settings finishes.
 * Each next screen is built from the intent its parent started.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import net.kk.finddoctor.server.FindDoctorServer.Feedback;
import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.LoginBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SetActivityTest extends AppTest {

	@Test
	public void feedbackIsSentAndLogoutClearsTheLogin() throws Exception {
		String mobile = login();
		Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		centre.findViewById(R.id.go_set).performClick();
		Activity set = Robolectric.buildActivity(SetActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();

		set.findViewById(R.id.rl_feedback).performClick();
		final Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		Bookings.type(feedback, R.id.et_content, "希望预约前能提醒我");
		Bookings.type(feedback, R.id.et_contact, "qq 10001");
		feedback.findViewById(R.id.btn_confirm).performClick();
		waitFor("the feedback", feedback::isFinishing);
		// Reads the server's records while holding its monitor, as the other tests here do, so
		// they are not read while code locking the same object changes them.
		synchronized (server) {
			// The newest feedback is the last entry.
			Feedback f = server.feedback.get(server.feedback.size() - 1);
			assertEquals("希望预约前能提醒我", f.content);
			assertEquals("qq 10001", f.contact);
			assertEquals(server.users.get(mobile).id, (int) f.userId);
		}

		set.findViewById(R.id.login_out).performClick();
		assertFalse(BaseApplication.getInstance().isLogin());
		String saved = set.getSharedPreferences("user", Context.MODE_PRIVATE).getString("logininfo", "");
		// Logout keeps the saved login info but rewrites it with loginState 0.
		assertEquals(0, new Gson().fromJson(saved, LoginBean.class).loginState);
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
	}
}
