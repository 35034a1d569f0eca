/*
 * Checks the UserInfo profile screen against TrackerServer. It covers values loaded through
 * GetUserInfo, edits sent through UpdateUserInfo and kept by UserDao, the rules on what is not
 * sent, and the head photo's pick, crop and upload. open logs in before it starts UserInfo with a
 * plain Intent, so the screen works for that account. serverUser reads the server's copy directly,
 * which lets each test compare the screen, the local store and the server.
 */
package com.yw.ocwl;

import static com.yw.ocwl.DeviceInfoTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.yw.data.UserDao;
import com.yw.model.UserProfile;
import com.yw.utils.App;
import com.yw.utils.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics let the test draw bitmaps, encode them and read back real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends TestSupport {

	static UserInfo open(String name) {
		login(name, "123456", true);
		return start(UserInfo.class, new Intent(App.getInstance(), UserInfo.class));
	}

	static JSONObject serverUser(String name) {
		// loginType 2 names an account, so the server answers with that account's stored fields.
		return call("GetUserInfo", "loginType=2&password=123456&loginName=" + name);
	}

	@Test
	public void headImageInMainUserOpensTheProfileFromGetUserInfo() {
		MainUser main = start(MainUser.class, login("demo", "123456", true));
		click(main, R.id.iv_head);
		UserInfo info = start(UserInfo.class, nextStarted(main));
		assertEquals("Demo Fleet", text(info, R.id.tv_name));
		assertEquals("demo", text(info, R.id.tv_login_name));
		// The contact shows up only after a reply, so the test waits for it; the name and login
		// name are already shown when the screen is created.
		waitFor(() -> text(info, R.id.tv_contacts).equals("Lin Hao"));
		assertEquals("13800000000", text(info, R.id.tv_phone_no));
		assertEquals("demo@tracker.example", text(info, R.id.tv_email));
		assertEquals("8 Harbour Road", text(info, R.id.tv_address));
		UserProfile stored = new UserDao().getUser(1);
		assertEquals("Lin Hao", stored.getContact());
		assertEquals("8 Harbour Road", stored.getAddress());
		// The profile's notice settings are expected in Prefs: IsNoti and IsNotiSound true,
		// IsNotiVibrate false.
		assertTrue(Prefs.getInstance().getBoolean("IsNoti"));
		assertTrue(Prefs.getInstance().getBoolean("IsNotiSound"));
		assertFalse(Prefs.getInstance().getBoolean("IsNotiVibrate"));
	}

	@Test
	public void editingTheProfileSendsUpdateUserInfoShowsAndStoresIt() throws Exception {
		UserInfo info = open("fleet");
		waitFor(() -> text(info, R.id.tv_contacts).length() > 0);
		// Each pair is the view to click and the TextView that shows the result; the name is
		// clicked on its TextView, the other fields on their row.
		int[][] rows = { { R.id.tv_name, R.id.tv_name }, { R.id.rl_contacts, R.id.tv_contacts }, { R.id.rl_phone_no, R.id.tv_phone_no },
				{ R.id.rl_email, R.id.tv_email }, { R.id.rl_address, R.id.tv_address } };
		String[] values = { "Night Shift", "Qian Yu", "13900000022", "night@tracker.example", "3 Quay Street" };
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i][0]);
			enter(values[i]);
			int shownId = rows[i][1];
			String value = values[i];
			// Each edit must show on screen before the next dialog opens.
			waitFor(() -> text(info, shownId).equals(value));
		}
		// settle lets the last UpdateUserInfo finish before the local and server copies are
		// compared.
		settle();
		UserProfile stored = new UserDao().getUser(2);
		assertEquals("Night Shift", stored.getUserName());
		assertEquals("Qian Yu", stored.getContact());
		assertEquals("13900000022", stored.getCellPhone());
		assertEquals("night@tracker.example", stored.getPrimaryEmail());
		assertEquals("3 Quay Street", stored.getAddress());
		JSONObject onServer = serverUser("fleet");
		// These are the server keys for the same fields: the contact is kept as FirstName and the
		// address as Address1.
		String[] keys = { "UserName", "FirstName", "CellPhone", "PrimaryEmail", "Address1" };
		for (int i = 0; i < keys.length; i++)
			assertEquals(values[i], onServer.getString(keys[i]));
	}

	@Test
	public void emptyOrUnchangedValuesAreNotSentAndTheNameIsCutAt20() throws Exception {
		UserInfo info = open("fleet");
		waitFor(() -> text(info, R.id.tv_contacts).length() > 0);
		String contact = text(info, R.id.tv_contacts);
		click(info, R.id.rl_contacts);
		// Entering the current contact again must start no request; a request would show a
		// ProgressDialog.
		enter(contact);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		click(info, R.id.rl_address);
		// An empty address must not be sent either; the last assert checks that the server's
		// address is still non-empty.
		enter("");
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		click(info, R.id.tv_name);
		EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		field.setText("Harbour Night Shift Team B");
		// The field keeps only the first 20 characters, here ending in a space; the name that is
		// shown and sent has that space trimmed.
		assertEquals("Harbour Night Shift ", field.getText().toString());
		enter(field.getText().toString());
		waitFor(() -> text(info, R.id.tv_name).equals("Harbour Night Shift"));
		settle();
		assertEquals("Harbour Night Shift", serverUser("fleet").getString("UserName"));
		assertFalse(serverUser("fleet").getString("Address1").isEmpty());
	}

	@Test
	public void tappingTheHeadPicksCropsAndUploadsThePhoto() throws Exception {
		UserInfo info = open("demo");
		settle();
		click(info, R.id.iv_head);
		ShadowActivity shadow = shadowOf(info);
		// The click is expected to start a content picker for images and wait for its result.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// the gallery hands back a picture the test wrote
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = new File(info.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The content resolver serves this URI from the PNG written above, so the app can read the
		// picked picture.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(info.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		// the crop screen gets that picture and answers with the square it cut
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(uri, crop.getData());
		// outputX in the crop Intent gives the square size; the test does the crop itself by
		// scaling the whole picture to size by size.
		int size = crop.getIntExtra("outputX", 0);
		Bitmap cut = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(info.getContentResolver().openInputStream(crop.getData())),
				size, size, true);
		// The cut bitmap comes back in the data extra, and the screen shows it right away.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
		assertEquals(cut, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_head)).getDrawable()).getBitmap());
		settle();

		// the stand-in holds the uploaded PNG, and the image loader shows it when the profile is opened again
		String url = serverUser("demo").getString("HeadImg");
		// This URL goes through the proxy to TrackerServer, which serves a stored photo by its
		// file name.
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(url).openStream());
		// The upload is expected to be 128 pixels wide and red at (64, 64), the middle of a
		// 128-pixel square.
		assertEquals(128, uploaded.getWidth());
		assertEquals(Color.RED, uploaded.getPixel(64, 64));
		UserInfo again = start(UserInfo.class, new Intent(App.getInstance(), UserInfo.class));
		ImageView head = (ImageView) again.findViewById(R.id.iv_head);
		// The drawable is set later, so the test waits for a red pixel instead of asserting once.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(1, 1) == Color.RED);
	}
}
