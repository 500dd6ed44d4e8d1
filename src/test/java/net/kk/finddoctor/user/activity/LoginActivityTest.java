/*
 * Tests the login screen in three ways. Logging in with an SMS code must save the returned login
 * in the user preferences, close the screen and send the push registration stored under the Push
 * preferences to the server. The agreement box must toggle the login button through short-lived
 * timer threads. An empty or malformed mobile must be refused before any code is requested.
 * Screens that run a countdown are destroyed through their controller at the end of the test.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.Set;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.bean.LoginBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTest {

	@Test
	public void smsCodeLoginSavesTheLoginClosesAndBindsPush() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		final LoginActivity login = controller.get();
		// The push service has registered the device.
		login.getSharedPreferences("Push", Context.MODE_PRIVATE).edit().putString("appid", "app1")
				.putString("userId", "user1").putString("channelId", "chan1").commit();
		// A fresh number, so server.users has no entry for it until this login creates one.
		final String mobile = newMobile();
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		final Button getCode = (Button) login.findViewById(R.id.get_code);
		getCode.performClick();
		// Once the code request is sent, the button shows a countdown and stops being clickable
		// while it runs.
		waitFor("the countdown", () -> getCode.getText().toString().contains("秒后"));
		assertFalse(getCode.isClickable());
		((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode(mobile));
		login.findViewById(R.id.btn_login).performClick();
		// The user's buid matching the stored push userId shows that the binding request has
		// finished; the check holds the server's lock while reading its users.
		waitFor("the push binding", () -> {
			synchronized (server) {
				return server.users.containsKey(mobile) && "user1".equals(server.users.get(mobile).buid);
			}
		});
		assertTrue(login.isFinishing());
		// The saved login is stored as LoginBean JSON under the logininfo key of the user
		// preferences.
		LoginBean saved = new Gson().fromJson(login.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("logininfo", ""), LoginBean.class);
		assertEquals(1, saved.loginState);
		assertEquals(mobile, saved.data.userinfo.mobile);
		// The access token saved on the device must be one that the server maps back to this user.
		assertEquals(mobile, server.userByToken(saved.data.token.accesstoken).mobile);
		synchronized (server) {
			assertEquals("app1", server.users.get(mobile).baid);
			assertEquals("chan1", server.users.get(mobile).bcid);
		}
		controller.pause().stop().destroy(); // its countdown goes on with no window to draw in
	}

	@Test
	public void agreementBoxTogglesTheLoginButtonAndMoreOpensTheProtocol() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		final Button button = (Button) login.findViewById(R.id.btn_login);
		// The threads that exist before the taps; newThreads compares against this set so only
		// threads started since then are considered.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		login.findViewById(R.id.iv_is_checked).performClick();
		// The button changes on a timer, hence a wait instead of an immediate assert.
		waitFor("the button disabled", () -> !button.isClickable());
		login.findViewById(R.id.iv_is_checked).performClick();
		waitFor("the button enabled", () -> button.isClickable());
		// Each tap's timer sets the button once and then ends.
		waitFor("the taps' timers ended", () -> newThreads(before, t -> t.getName().startsWith("Timer-")).isEmpty());
		login.findViewById(R.id.more_xieyi).performClick();
		assertEquals(ServiceProtocolActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	@Test
	public void emptyOrBadMobileShowsTheErrorAndSendsNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText mobile = (EditText) login.findViewById(R.id.et_mobile);
		// The empty and the malformed number are separate checks with separate messages.
		mobile.setText("");
		login.findViewById(R.id.get_code).performClick();
		assertEquals("手机号不能为空", mobile.getError().toString());
		mobile.setText("14012345678"); // 14x is no mobile prefix the app accepts
		login.findViewById(R.id.get_code).performClick();
		assertEquals("请输入正确的手机号", mobile.getError().toString());
		// Lets any request that might have been sent arrive before asserting that the server
		// issued no code for this number.
		settle();
		assertNull(server.lastCode("14012345678"));
	}
}
