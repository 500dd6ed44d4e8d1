package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	private static int hospitalMarkers(MainActivity activity) {
		int n = 0;
		for (Marker marker : ((MapView) activity.findViewById(R.id.mapview)).getMap().getOverlays()) {
			if (marker.getIcon() != null && marker.getIcon().getResourceId() == R.drawable.hospital_mark) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void startShowsTheNearbyCountAndOneMarkerPerHospital() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView count = (TextView) activity.findViewById(R.id.tv_doctor_num);
		waitFor("the hospitals", () -> count.getText().length() > 0);
		assertEquals("9", count.getText().toString());
		assertEquals(4, hospitalMarkers(activity));
	}
}
