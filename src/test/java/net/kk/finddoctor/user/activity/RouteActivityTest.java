package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RouteActivityTest extends AppTest {

	@Test
	public void eachModeShowsItsTimeAndDistance() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the located device", () -> BaseApplication.getInstance().getLocation() != null);
		// As the doctor screen's select_path opens it for 北京协和医院.
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class,
				new Intent().putExtra("longitude", 116.4178).putExtra("latitude", 39.9130)).setup().get();
		TextView plan = (TextView) route.findViewById(R.id.tv_time_distance);
		waitFor("the walk", () -> plan.getText().length() > 0);
		assertEquals(View.VISIBLE, route.findViewById(R.id.ll_detail).getVisibility());
		assertEquals("21分钟       1796米", plan.getText().toString());
		route.findViewById(R.id.rb_bus).performClick();
		waitFor("the bus", () -> plan.getText().toString().equals("7分钟       1796米"));
		route.findViewById(R.id.rb_driving).performClick();
		waitFor("the drive", () -> plan.getText().toString().equals("3分钟       1796米"));
	}
}
