/*
 * Tests the personal info screen in two areas: editing the name, sex and ID card through their
 * edit screens, and setting the avatar from the camera or the gallery through a crop step and an
 * upload. The camera, gallery and crop apps never run. Instead, each for-result intent is caught
 * on the shadow and answered with receiveResult. The request codes are checked in the order the
 * screen issues them: 101 for the camera, 100 for the gallery and 102 for the crop. Outcomes are
 * read both from the saved login in the preferences and from the server's records.
 */
package net.kk.finddoctor.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;

import net.kk.finddoctor.server.FindDoctorServer;
import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.R;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.LoginBean;
import net.kk.finddoctor.user.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PersonalInfoActivityTest extends AppTest {

	/** The device's media store, as far as the camera intent needs it: a scanned file keeps its file URI. */
	public static class MediaStoreOfTheDevice extends ContentProvider {
		/**
		 * Answers every method with the file URI of the path given as arg, under EXTRA_STREAM; the
		 * method name is not looked at.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining operations store nothing and return null or zero.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens the screen the click starts, lets the edit run and waits until it closes. */
	private static void edit(Activity info, int row, Class<? extends Activity> screen, int field, String text, int choice)
			throws Exception {
		// The row click starts the edit screen, whose intent is taken off the queue and built so
		// the edit runs in it.
		info.findViewById(row).performClick();
		final Activity edit = Robolectric.buildActivity(screen, shadowOf(info).getNextStartedActivity()).setup().get();
		// A null text skips typing and a zero choice skips the extra click, so one helper serves
		// both text fields and the sex choice.
		if (text != null) ((EditText) edit.findViewById(field)).setText(text);
		if (choice != 0) edit.findViewById(choice).performClick();
		edit.findViewById(R.id.btn_confirm).performClick();
		// The edit screen finishing is taken as the save having returned.
		waitFor("the edit saved", edit::isFinishing);
	}

	private static UserInfoBean savedUser(Activity a) {
		// Parses the saved login JSON from the user preferences and returns only its userinfo
		// part.
		return new Gson().fromJson(a.getSharedPreferences("user", Context.MODE_PRIVATE).getString("logininfo", ""),
				LoginBean.class).data.userinfo;
	}

	@Test
	public void editingNameSexAndIdCardUpdatesTheScreenAndTheSavedLogin() throws Exception {
		String mobile = login();
		ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		PersonalInfoActivity info = controller.get();
		edit(info, R.id.ll_editname, EditNameActivity.class, R.id.et_name, "李四", 0);
		edit(info, R.id.ll_sex, EditSexActivity.class, 0, null, R.id.rl_woman);
		edit(info, R.id.ll_idcardno, EditIdcardNoActivity.class, R.id.et_idcardno, "110101199001011234", 0);
		// The screen is paused and resumed before its fields are read, which is the point at which
		// it must show the edits.
		controller.pause().resume();
		assertEquals("李四", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("110101199001011234", ((TextView) info.findViewById(R.id.tv_card)).getText().toString());
		UserInfoBean saved = savedUser(info);
		assertEquals("李四", saved.username);
		// Gender 2 is the value the woman choice stores.
		assertEquals(2, saved.gender);
		assertEquals("110101199001011234", saved.idcardno);
		// The age comes from the birth date in the ID card, 1990-01-01 for this number, counted in
		// whole years up to today.
		assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(), saved.age);
		synchronized (server) {
			FindDoctorServer.User user = server.users.get(mobile);
			assertEquals("李四", user.username);
			assertEquals(2, user.gender);
			assertEquals("110101199001011234", user.idcardno);
		}
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndItsUrlSaved() throws Exception {
		final String mobile = login();
		// Registered under MediaStore.AUTHORITY so that media store calls made on the camera path
		// reach MediaStoreOfTheDevice.
		Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		info.findViewById(R.id.ll_avatar).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
		// The camera app writes the photo to EXTRA_OUTPUT.
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		// 101 marks the camera request.
		assertEquals(101, camera.requestCode);
		// The screen chooses the output file; the test writes a 400 by 300 JPEG there, as the
		// camera app would.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(output.getPath()));
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The camera result carries no intent, so the screen has to read the photo from the output
		// it chose.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The crop app hands back the cropped bitmap as "data".
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(102, crop.requestCode);
		// The crop must be asked for the same URI the camera wrote.
		assertEquals(output, crop.intent.getData());
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
		// The avatar URL is saved only after the upload returns, so the wait lasts while the saved
		// avatar is still empty.
		waitFor("the saved avatar", () -> savedUser(info).avatar.length() > 0);
		String url = savedUser(info).avatar;
		synchronized (server) {
			assertEquals(url, server.users.get(mobile).avatar);
			// The part of the URL after the last slash is the key under which the server stored
			// the upload.
			assertTrue(server.uploads.containsKey(url.substring(url.lastIndexOf('/') + 1)));
		}
	}

	/** Picks {@code picked} in the gallery; returns the crop request that follows. */
	private static ShadowActivity.IntentForResult pick(PersonalInfoActivity info, Uri picked) {
		info.findViewById(R.id.ll_avatar).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		// 100 marks the gallery request; the picked URI goes back as the result's data.
		assertEquals(100, gallery.requestCode);
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop request must already be queued when the gallery result has been handled.
		return shadowOf(info).getNextStartedActivityForResult();
	}

	@Test
	public void aPickWithNoFilePathIsCroppedFromItsUriAndACropWithNoBitmapChangesNothing() throws Exception {
		login();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		Uri picked = Uri.parse("content://net.kk.gallery/images/7"); // a provider with no file path
		ShadowActivity.IntentForResult crop = pick(info, picked);
		assertEquals(102, crop.requestCode);
		assertEquals(picked, crop.intent.getData());
		// Remembered so that any dialog shown after the crop result would be noticed.
		Dialog sheet = ShadowDialog.getLatestDialog();
		// A crop result that carries no data bitmap.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("filter", "none"));
		settle();
		assertSame(sheet, ShadowDialog.getLatestDialog()); // no upload started
		// The saved avatar stays the empty string that a new login starts with.
		assertEquals("", savedUser(info).avatar);
	}

	@Test
	public void anUploadTheServerRefusesKeepsTheOldAvatar() throws Exception {
		final String mobile = login();
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		ShadowActivity.IntentForResult crop = pick(info, Uri.parse("content://net.kk.gallery/images/8"));
		// Every token is expired under the server's lock, so the server refuses the upload's
		// request.
		synchronized (server) {
			for (FindDoctorServer.Token t : server.tokens.values()) t.expires = 0; // the login has run out
		}
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
		// Taken right after the result as the upload's dialog; its closing marks the end of the
		// refused request.
		final Dialog upload = ShadowDialog.getLatestDialog();
		waitFor("the refusal", () -> !upload.isShowing());
		assertEquals("", savedUser(info).avatar);
		// Neither the saved preferences nor the application's login in memory take a URL from the
		// refused upload.
		assertEquals("", BaseApplication.getInstance().getLogin_info().userinfo.avatar);
		synchronized (server) {
			assertEquals("", server.users.get(mobile).avatar);
		}
	}
}
