/*
 * Writes a saved login JSON into the "user" prefs, then calls onCreate again on the one
 * application instance and checks what it restores. The mobile is read even at loginState 0, but
 * the user counts as logged in only at 1. The second test opens the add-number detail screen with
 * a restored token and waits for the app to start the login screen. After that, the app reports
 * logged out and the saved JSON holds loginState 0.
 */
package net.kk.finddoctor.user.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.activity.AddNumberDetailActivity;
import net.kk.finddoctor.user.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The saved login ("logininfo" in the "user" prefs) as the application restores it. */
public class BaseApplicationTest extends AppTest {

	/**
	 * Reuses the shared instance instead of building a new app, so onCreate must re-read the
	 * prefs. commit, not apply, writes synchronously, so the value is stored before onCreate reads
	 * it.
	 */
	private static BaseApplication restart(int loginState, String token) {
		BaseApplication app = BaseApplication.getInstance();
		// loginState and the token are spliced into the JSON unescaped, so a token must not
		// contain a quote or backslash.
		prefs().edit().putString("logininfo", "{\"loginState\":" + loginState + ",\"data\":{\"token\":{\"accesstoken\":\""
				+ token + "\"},\"userinfo\":{\"mobile\":\"13912345678\",\"username\":\"赵六\",\"gender\":2,\"age\":30}}}").commit();
		app.onCreate();
		return app;
	}

	private static SharedPreferences prefs() {
		return BaseApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Test
	public void savedLoginIsRestoredOnlyWithLoginState1() {
		BaseApplication app = restart(0, "t0");
		assertFalse(app.isLogin());
		assertEquals("13912345678", app.mobile);
		app = restart(1, "t1");
		assertTrue(app.isLogin());
		assertEquals("赵六", app.getLogin_info().userinfo.username);
		assertEquals("t1", app.getLogin_info().token.accesstoken);
	}

	@Test
	public void aTokenTheServerRejectsSendsTheUserToLogin() throws Exception {
		final BaseApplication app = restart(1, "never-issued");
		Intent intent = new Intent(app, AddNumberDetailActivity.class);
		intent.putExtra("scheduleId", "102");
		intent.putExtra("scheduleTime", "x");
		final AddNumberDetailActivity detail = Robolectric.buildActivity(AddNumberDetailActivity.class, intent)
				.setup().get();
		// The redirect happens after setup returns, so the test polls until a started activity is
		// queued.
		waitFor("the login screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		// peek only looked; getNextStartedActivity takes the queued intent.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertFalse(app.isLogin());
		// The saved JSON is rewritten as well, so a later restart would not log in.
		assertTrue(prefs().getString("logininfo", "").contains("\"loginState\":0"));
	}
}
