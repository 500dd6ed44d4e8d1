/*
 * Checks the doctor-history screen reached from the personal centre. Two bookings must show their
 * doctors newest first, and the screen's Volley request threads must end once it is destroyed. The
 * static helpers take the centre entry, screen class and list id, so any history screen of that
 * shape can use them.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Set;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WatchDocActivityTest extends AppTest {

	/** The history list opened from the personal centre's entry, once it shows {@code rows} rows. */
	static ListView history(int entry, Class<? extends Activity> screen, int list, final int rows) throws Exception {
		// A fresh centre is set up on each call, and the history screen is built from the intent
		// its entry tap started.
		Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		centre.findViewById(entry).performClick();
		Activity history = Robolectric.buildActivity(screen, shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView lv = ((PullToRefreshListView) history.findViewById(list)).getRefreshableView();
		// Pull-to-refresh wraps the adapter with header views, and the wrapped adapter counts only
		// data rows.
		final ListAdapter rowsShown = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		waitFor("the history", () -> rowsShown.getCount() == rows);
		return lv;
	}

	/** Opens the history screen, pulls it down and closes it: its request queue's threads end with it. */
	@SuppressWarnings("unchecked")
	static void queueEndsWithTheScreen(Class<? extends Activity> screen) throws Exception {
		login();
		// Threads alive before the screen exists are left out, so only its own dispatchers are
		// waited on.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
		settle();
		((PullToRefreshBase.OnRefreshListener2<ListView>) c.get()).onPullDownToRefresh(null);
		settle();
		c.pause().stop().destroy();
		// Polls until no NetworkDispatcher thread outside the earlier snapshot remains.
		waitFor("the queue's threads ended", () -> newThreads(before, t -> t instanceof NetworkDispatcher).isEmpty());
	}

	static String text(ListView lv, int row, int id) {
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		return ((TextView) rows.getView(row, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheBookedDoctorsLatestFirst() throws Exception {
		login();
		Bookings.addPatient("王芳", "110101199003071234", newMobile());
		Bookings.book("感冒", 1);
		// Booked second, the 外科 order's doctor comes first in the list, and the 感冒 one second.
		Bookings.book("外科", 1);
		ListView lv = history(R.id.watch_doc, WatchDocActivity.class, R.id.lv_watch_doc, 2);
		assertEquals("王志强", text(lv, 0, R.id.doc_name));
		assertEquals("北京大学第一医院", text(lv, 0, R.id.hospital));
		assertEquals("张建国", text(lv, 1, R.id.doc_name));
		assertEquals("内科", text(lv, 1, R.id.departments));
	}

	@Test
	public void loadsShareOneQueueThatStopsWithTheScreen() throws Exception {
		queueEndsWithTheScreen(WatchDocActivity.class);
	}
}
