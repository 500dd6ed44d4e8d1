/*
 * Tests the main map screen in three ways. After start it must show the nearby count and one
 * hospital marker per hospital. It must offer a newer version from the server through a dialog
 * whose confirm button opens a download link. It must reload the hospitals when a filter tab is
 * tapped. hospitalMarkers counts only overlays drawn with the hospital_mark icon, so any other
 * marker on the map is left out.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	private static int hospitalMarkers(MainActivity activity) {
		int n = 0;
		for (Marker marker : ((MapView) activity.findViewById(R.id.mapview)).getMap().getOverlays()) {
			// A marker without an icon is skipped before its resource id is read.
			if (marker.getIcon() != null && marker.getIcon().getResourceId() == R.drawable.hospital_mark) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void startShowsTheNearbyCountAndOneMarkerPerHospital() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the hospitals", () -> hospitalsAnswered(activity));
		// The count reads 9 while only 4 hospital markers are drawn, so the two figures are not
		// the same number.
		assertEquals("9", ((TextView) activity.findViewById(R.id.tv_doctor_num)).getText().toString());
		assertEquals(4, hospitalMarkers(activity));
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAsAnUpdate() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update dialog is recognised by having a btn_pos, not merely by being the latest
		// dialog shown.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("有最新版本，请更新。", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
		dialog.findViewById(R.id.btn_pos).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download is opened as a VIEW intent. Only the end of the link is checked, so the
		// host part does not matter.
		assertTrue(download.getDataString(), download.getDataString().endsWith("/download/FindDoctor-1.1.apk"));
	}

	@Test
	public void filterTabsReloadTheHospitals() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView count = (TextView) activity.findViewById(R.id.tv_doctor_num);
		waitFor("the hospitals", () -> count.getText().toString().equals("9"));
		// Each row holds the tab's view id, the expected count and the expected marker count. The
		// last tab brings back the starting figures of 9 and 4.
		int[][] tabs = { { R.id.ll_three_top, 6, 3 }, { R.id.ll_expert, 5, 3 }, { R.id.ll_generay, 9, 4 } };
		for (int[] tab : tabs) {
			activity.findViewById(tab[0]).performClick();
			waitFor("filter " + tab[1], () -> count.getText().toString().equals(tab[1] + ""));
			assertEquals(tab[2], hospitalMarkers(activity));
		}
	}
}
