/*
 * Tests the departure-place screen that the main screen opens for a result from iv_location. Typed
 * addresses, the device's own fix and the city chooser each change the departure, which moves the
 * main map's centre; geocoded addresses are stored as history in LocationHelper. Within a test,
 * one MainActivity is kept in main and the last for-result request in request. open() starts main
 * on first use, and handBack must follow each screen that finishes so that main receives its
 * result.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.db.LocationHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeparturePlaceActivityTest extends AppTest {
	/**
	 * Set by startMain, either directly or through the first open(). Every later open() in the
	 * same test reuses it, so the history and the map position build up across calls.
	 */
	private MainActivity main;
	/**
	 * Overwritten by each open() and read by handBack(), so a hand-back always answers the most
	 * recent open.
	 */
	private IntentForResult request;

	private TextView count() {
		return (TextView) main.findViewById(R.id.tv_doctor_num);
	}

	/**
	 * Reads the main map's current centre, which moves once a departure result has been handed
	 * back.
	 */
	private LatLng centre() {
		return ((MapView) main.findViewById(R.id.mapview)).getMap().getCenter();
	}

	private void startMain() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the hospitals means the first load is done, so later changes to the count
		// follow from the departure.
		waitFor("the hospitals", () -> hospitalsAnswered(main));
	}

	/** The departure screen as the main screen's iv_location opens it. */
	private DeparturePlaceActivity open() throws Exception {
		if (main == null) {
			startMain();
		}
		main.findViewById(R.id.iv_location).performClick();
		// Taken off right after the click, so the assert below checks the intent this click
		// started.
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeparturePlaceActivity.class.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(DeparturePlaceActivity.class, request.intent).setup().get();
	}

	@Test
	public void aScreenClosedBeforeItsFixShowsNoneOfIt() throws Exception {
		// The screen is only created, never started or resumed, and is destroyed before any fix
		// can arrive.
		ActivityController<DeparturePlaceActivity> c = Robolectric.buildActivity(DeparturePlaceActivity.class).create();
		TextView mine = (TextView) c.get().findViewById(R.id.ll_my_location).findViewById(R.id.tv_name);
		c.destroy();
		settle();
		// The my-location row's name stays empty, so a fix that arrives after destroy is not
		// drawn.
		assertEquals("", mine.getText().toString());
	}

	private void type(DeparturePlaceActivity place, String address) {
		EditText text = (EditText) place.findViewById(R.id.et_location);
		text.setText(address);
		// Only the ACTION_DOWN of Enter is sent; handBack then asserts that this alone submitted
		// the address and finished the screen.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		handBack(place);
	}

	private void handBack(Activity place) {
		assertTrue(place.isFinishing());
		// Delivers the departure screen's result code and intent to main as the answer to request.
		shadowOf(main).receiveResult(request.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
	}

	@Test
	public void typedAddressesRecentreTheMapAndFillTheHistoryUntilCleared() throws Exception {
		// The third address repeats the first. The history later holds two rows, so the same
		// address is not stored twice.
		String[] places = { "中关村", "王府井", "中关村" };
		double[][] at = { { 39.9834, 116.3160 }, { 39.9149, 116.4108 }, { 39.9834, 116.3160 } };
		for (int i = 0; i < places.length; i++) {
			type(open(), places[i]);
			double[] p = at[i];
			// Compared exactly: the centre must be the geocoded point itself.
			waitFor(places[i], () -> centre().latitude == p[0] && centre().longitude == p[1]);
		}
		// The hospital count at 中关村 is 0, against 9 at the starting position, which confirms the
		// last move reached the main screen.
		waitFor("中关村's count", () -> count().getText().toString().equals("0"));

		DeparturePlaceActivity place = open();
		ListView history = (ListView) place.findViewById(R.id.lv_location);
		assertEquals(2 + 1, history.getAdapter().getCount()); // one row per address, and the footer
		// Each history row shows the city name in front of the typed address.
		String[] rows = { "北京市中关村", "北京市王府井" };
		for (int i = 0; i < rows.length; i++) {
			View row = history.getAdapter().getView(i, null, history);
			assertEquals(rows[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		}
		TextView footer = (TextView) history.getAdapter().getView(2, null, history);
		assertEquals("清空历史记录", footer.getText().toString());
		footer.performClick();
		// Confirms the clear-history dialog; after that, both the adapter and the stored history
		// must be empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertTrue(LocationHelper.getInstance().queryLocation(0).isEmpty());
	}

	@Test
	public void myLocationRowRecentresOnTheNewFix() throws Exception {
		// main is started first so that the new fix is set after the main screen's initial
		// location.
		startMain();
		setFix(39.9834, 116.3160); // the device has moved to 中关村
		DeparturePlaceActivity place = open();
		View mine = place.findViewById(R.id.ll_my_location);
		// The row turns visible some time after the screen opens, hence the wait.
		waitFor("the fix", () -> mine.getVisibility() == View.VISIBLE);
		assertEquals("您当前位置：海淀区中关村大街", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
		mine.performClick();
		handBack(place);
		waitFor("中关村's count", () -> count().getText().toString().equals("0"));
		// A tolerance of 1e-9 allows for floating-point rounding only.
		assertEquals(39.9834, centre().latitude, 1e-9);
		// Picking the own location also stores it in the history, with the city in front of the
		// street address.
		assertEquals("北京市海淀区中关村大街", LocationHelper.getInstance().queryLocation(0).get(0).address);
	}

	@Test
	public void theCityChooserSetsTheCity() throws Exception {
		DeparturePlaceActivity place = open();
		place.findViewById(R.id.ll_changelocation).performClick();
		// The chooser is itself opened for a result by the departure screen, so the same
		// capture-and-receiveResult pattern applies one level down.
		IntentForResult choose = shadowOf(place).getNextStartedActivityForResult();
		Activity chooser = Robolectric.buildActivity(ChooseLocationActivity.class, choose.intent).setup().get();
		ListView cities = (ListView) chooser.findViewById(R.id.city_list);
		// Position 1 is tapped; the asserts show it is 上海市 and that changing the city clears the
		// typed address.
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
		assertTrue(chooser.isFinishing());
		shadowOf(place).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("上海市", ((TextView) place.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("", ((TextView) place.findViewById(R.id.et_location)).getText().toString());
	}

	@Test
	public void anAddressTheGeocoderDoesNotKnowIsReportedAndNotStored() throws Exception {
		type(open(), "火星基地");
		waitFor("the message", () -> "抱歉，未能找到结果，请搜索详细地址".equals(ShadowToast.getTextOfLatestToast()));
		// The count stays at its starting 9, so the main map did not move.
		assertEquals("9", count().getText().toString());
		assertTrue(LocationHelper.getInstance().queryLocation(0).isEmpty());
	}
}
