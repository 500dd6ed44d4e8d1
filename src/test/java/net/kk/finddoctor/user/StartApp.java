/*
 * Runnable Robolectric test that boots the main screen against a local backend and reports what it
 * shows, without asserting anything. It reuses a server already listening on the port or starts
 * one, then plants a last-known GPS fix taken from system properties. It builds MainActivity and
 * idles the main looper until AppTest.hospitalsAnswered holds or 20 seconds pass. It then prints
 * the doctor count, the hospital marker count and the map centre, and saves a PNG of the window.
 */
package net.kk.finddoctor.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.io.FileOutputStream;
import java.net.Socket;

import net.kk.finddoctor.server.FindDoctorServer;
import net.kk.finddoctor.user.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does: the backend stand-in on the API_URL port, a GPS fix in
 * 北京市 (-Dlat, -Dlng), then the launcher activity; prints what the main screen shows and writes
 * target/main-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		int port = Integer.parseInt(System.getProperty("port", "8090"));
		// A probe connection decides whether to start a server, so a backend already running on
		// the port is used as it is.
		if (!answering(port)) {
			FindDoctorServer.start(port);
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("lat", "39.9087")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lng", "116.3975")));
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The fix is planted before the activity is built and set up, so it is already there
		// during onCreate.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		TextView count = (TextView) activity.findViewById(R.id.tv_doctor_num);
		long end = System.currentTimeMillis() + 20000;
		// Idling the looper runs answers that network threads have posted. The loop also ends on
		// timeout, so the report may show a screen that is still loading.
		while (!AppTest.hospitalsAnswered(activity) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		MapView map = (MapView) activity.findViewById(R.id.mapview);
		int hospitals = 0;
		for (Marker marker : map.getMap().getOverlays()) {
			// Only markers whose icon is the hospital_mark drawable are counted; markers without
			// an icon are skipped.
			if (marker.getIcon() != null && marker.getIcon().getResourceId() == R.drawable.hospital_mark) {
				hospitals++;
			}
		}
		System.out.println("tv_doctor_num: " + count.getText());
		System.out.println("hospital markers: " + hospitals);
		// The centre is printed only when the map reports one.
		if (map.getMap().getCenter() != null) {
			System.out.println("map centre: " + map.getMap().getCenter().latitude + ", "
					+ map.getMap().getCenter().longitude);
		}

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. NATIVE graphics mode lets the draw call
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/main-screen.png");
	}

	private static boolean answering(int port) {
		try {
			// Any failure to connect, not only a refused connection, counts as nothing answering.
			new Socket("localhost", port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
