/*
 * Tests the search screen against the test server. Each of the two hot grids must load, and
 * tapping an entry must open the disease-subscribe screen with that entry's text as its key. A
 * keyboard search for a keyword must fill the result list, and a later page handed to the result
 * adapter must be appended. The helpers read a row's text by building the row from the adapter,
 * and they tap rows through the list's own click path.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.adapter.SearchCotentAdapter;
import net.kk.finddoctor.user.bean.SearchContentBean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTest {

	private static String text(AdapterView<?> list, int i) {
		// A fresh row is built on each call because the convert view is null. Grid rows keep their
		// label in tv_name, and result rows keep it in tv_search.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(
				list instanceof GridView ? R.id.tv_name : R.id.tv_search)).getText().toString();
	}

	/** Taps row i and returns the "key" the doctor screen it opens is given. */
	private static String tap(SearchActivity search, AdapterView<?> list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		// Taking the next started intent also removes it, so each tap checks only the screen it
		// opened itself.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(DiseaseSubscribeActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("key");
	}

	@Test
	public void hotListsAndAKeywordSearchOpenTheDoctorScreen() throws Exception {
		login();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView depts = (GridView) search.findViewById(R.id.gv_hotcity);
		GridView diseases = (GridView) search.findViewById(R.id.gv_hotdisease);
		waitFor("the hot lists", () -> depts.getAdapter() != null && diseases.getAdapter() != null);
		assertEquals(5, depts.getAdapter().getCount());
		assertEquals("外科", text(depts, 1));
		assertEquals("近视", text(diseases, 4));
		assertEquals("外科", tap(search, depts, 1));
		assertEquals("近视", tap(search, diseases, 4));

		EditText keyword = (EditText) search.findViewById(R.id.et_search);
		keyword.setText("儿");
		// Fires the keyboard's search action directly once the field holds the keyword, without
		// pressing any key.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = (ListView) search.findViewById(R.id.lv_search);
		waitFor("the results", () -> results.getAdapter().getCount() > 0);
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("儿科", text(results, 0));
		assertEquals("小儿发热", text(results, 1));
		assertEquals("小儿发热", tap(search, results, 1));
		// A further page handed to the results is added after those shown.
		SearchCotentAdapter rows = (SearchCotentAdapter) results.getAdapter();
		// addData takes an ArrayList, so row 0 is copied into one. The count goes from 2 to 3
		// while row 1 keeps its text, which shows the page was added at the end.
		rows.addData(new ArrayList<SearchContentBean.ItemList>(Arrays.asList((SearchContentBean.ItemList) rows.getItem(0))));
		assertEquals(3, rows.getCount());
		assertEquals("小儿发热", text(results, 1));
	}
}
