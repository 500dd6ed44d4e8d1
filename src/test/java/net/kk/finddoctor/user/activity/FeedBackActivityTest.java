/*
 * Checks that feedback made only of spaces, entered on the screen reached from settings, is
 * refused. A dialog with the empty-content title must show, the screen must stay open and the
 * server must store no feedback for the user.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import net.kk.finddoctor.server.FindDoctorServer.Feedback;
import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FeedBackActivityTest extends AppTest {

	@Test
	public void emptyFeedbackShowsTheDialogAndSendsNothing() throws Exception {
		String mobile = login();
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.rl_feedback).performClick();
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// Three spaces, so the content counts as empty only if it is trimmed before the check.
		Bookings.type(feedback, R.id.et_content, "   ");
		feedback.findViewById(R.id.btn_confirm).performClick();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("反馈内容不能为空", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		assertFalse(feedback.isFinishing());
		synchronized (server) {
			int user = server.users.get(mobile).id;
			for (Feedback f : server.feedback) {
				// userId is boxed and may be null, so it is compared only when present; the null
				// check also keeps the unboxing from throwing.
				assertFalse(f.userId != null && f.userId == user);
			}
		}
	}
}
