/*
 * Runs the route screen in Robolectric against the test server. Once the main screen has produced
 * a device location, it opens the route screen for a destination and checks the time-and-distance
 * line for walking, bus and driving in turn. It then checks that my-location fixes requested just
 * before the screen is destroyed never change the map's shown location data.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RouteActivityTest extends AppTest {

	@Test
	public void eachModeShowsItsTimeAndDistance() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The route screen is built only after BaseApplication holds a location, so a location is
		// already stored when it starts.
		waitFor("the located device", () -> BaseApplication.getInstance().getLocation() != null);
		// As the doctor screen's select_path opens it for 北京协和医院.
		ActivityController<RouteActivity> controller = Robolectric.buildActivity(RouteActivity.class,
				new Intent().putExtra("longitude", 116.4178).putExtra("latitude", 39.9130)).setup();
		RouteActivity route = controller.get();
		TextView plan = (TextView) route.findViewById(R.id.tv_time_distance);
		waitFor("the walk", () -> plan.getText().length() > 0);
		assertEquals(View.VISIBLE, route.findViewById(R.id.ll_detail).getVisibility());
		assertEquals("21分钟       1796米", plan.getText().toString());
		route.findViewById(R.id.rb_bus).performClick();
		// The wait is on the exact text because the walking line stays on screen until the bus
		// result replaces it. Only the minutes change, since all three modes give 1796 metres.
		waitFor("the bus", () -> plan.getText().toString().equals("7分钟       1796米"));
		route.findViewById(R.id.rb_driving).performClick();
		waitFor("the drive", () -> plan.getText().toString().equals("3分钟       1796米"));

		// Two taps on my-location, then the screen closes before their fixes come: none reaches it.
		BaiduMap map = ((MapView) route.findViewById(R.id.mapview)).getMap();
		// assertSame compares references, so any new MyLocationData set after destruction fails
		// the check even if its values match.
		MyLocationData shown = map.getMyLocationData();
		route.findViewById(R.id.iv_my_location).performClick();
		route.findViewById(R.id.iv_my_location).performClick();
		controller.pause().stop().destroy();
		// settle gives late callbacks from the two taps a chance to run before the check.
		settle();
		assertSame(shown, map.getMyLocationData());
	}
}
