package net.kk.finddoctor.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import net.kk.finddoctor.server.FindDoctorServer;
import net.kk.finddoctor.user.activity.LoginActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.db.LocationHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the app's tests: the backend stand-in on the manifest's API_URL port, a GPS fix at
 * 天安门, and waiting for the answers that arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final double LAT = 39.9087, LNG = 116.3975;
	protected static FindDoctorServer server;
	private static int mobiles;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = FindDoctorServer.start(8090);
		}
	}

	@Before
	public void freshDevice() throws Exception {
		// The location history helper is a process-wide singleton bound to the application it
		// was first made with; each test has a new application.
		Field instance = LocationHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		setFix(LAT, LNG);
	}

	protected static void setFix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Idles the main looper until the condition holds (30 s at most). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * True once the main screen has located the device and the server has answered for the
	 * hospitals around it: its loading dialog (themed, so its context wraps the screen), shown
	 * before the fix, closes on the answer.
	 */
	public static boolean hospitalsAnswered(Activity main) {
		if (BaseApplication.getInstance().getLocation() == null) {
			return false;
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (((ContextWrapper) dialog.getContext()).getBaseContext() == main && dialog.isShowing()
					&& dialog.findViewById(R.id.tipTextView) != null) {
				return false;
			}
		}
		return true;
	}

	/** The live threads of a kind that were not among {@code before}. */
	protected static List<Thread> newThreads(Set<Thread> before, Predicate<Thread> kind) {
		List<Thread> threads = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && kind.test(t)) threads.add(t);
		}
		return threads;
	}

	/** Takes the steps with the backend stand-in down; a new one, with no state, answers after. */
	protected static void serverDown(Callable<?> steps) throws Exception {
		server.stop();
		try {
			steps.call();
		} finally {
			server = FindDoctorServer.start(8090);
		}
	}

	/** Lets answers already on their way arrive. */
	protected static void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A mobile number no other test has used. */
	protected static String newMobile() {
		return String.format("1380000%04d", ++mobiles);
	}

	/** Logs in with a new mobile through the login screen and its SMS code; returns the mobile. */
	protected static String login() throws Exception {
		final String mobile = newMobile();
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity login = controller.get();
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		login.findViewById(R.id.get_code).performClick();
		waitFor("the login code", () -> server.lastCode(mobile) != null);
		((EditText) login.findViewById(R.id.et_code)).setText(server.lastCode(mobile));
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", () -> BaseApplication.getInstance().isLogin());
		// Its countdown timer goes on for a minute: with the window gone it draws nothing.
		controller.pause().stop().destroy();
		return mobile;
	}
}
