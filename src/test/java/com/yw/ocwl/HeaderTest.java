/*
 * Covers MainUser's header and the screens it opens: user info, settings, device search, the
 * message center, the login check and the back-to-exit rule. mainUser logs in as demo and builds
 * MainUser from the Intent the login returns. Follow-up screens are started from the Intent
 * MainUser queued, and results are fed back by hand. Settings and the unread count live in Prefs,
 * which the tests write directly and which MainUser reads on create, on resume and on the unread
 * broadcast.
 */
package com.yw.ocwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.yw.ocwl.service.MService;
import com.yw.utils.App;
import com.yw.utils.Prefs;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class HeaderTest extends TestSupport {

	static ActivityController<MainUser> mainUser() {
		return Robolectric.buildActivity(MainUser.class, login("demo", "123456", true)).setup();
	}

	static void clickRow(ListView list, int position) {
		// Passes a freshly built row view, with its position as the id, so click listeners that
		// read the view or the id both work.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void headImageOpensUserInfo() {
		MainUser main = mainUser().get();
		click(main, R.id.iv_head);
		UserInfo info = start(UserInfo.class, started(main, UserInfo.class));
		waitFor(() -> text(info, R.id.tv_login_name).equals("demo"));
	}

	@Test
	public void settingSwitchesAreStoredAndReadAndStyleRowOpensStyleSwitch() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		MainUser main = mainUser().get();
		click(main, R.id.tv_setting);
		Intent intent = started(main, Setting.class);
		Setting setting = start(Setting.class, intent);
		// Ticking all three switches stores them and starts MService.
		click(setting, R.id.cb_noti);
		click(setting, R.id.cb_noti_sound);
		click(setting, R.id.cb_noti_vibrate);
		assertTrue(Prefs.getInstance().getBoolean("IsNoti") && Prefs.getInstance().getBoolean("IsNotiSound")
				&& Prefs.getInstance().getBoolean("IsNotiVibrate"));
		assertEquals(MService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		Setting again = start(Setting.class, intent);
		assertTrue(((CheckBox) again.findViewById(R.id.cb_noti_vibrate)).isChecked());
		// Restarting MainUser while notifications are on starts MService again.
		start(MainUser.class, main.getIntent());
		assertEquals(MService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		// Unticking notifications stops MService, and afterwards MainUser no longer starts it.
		click(again, R.id.cb_noti);
		assertFalse(Prefs.getInstance().getBoolean("IsNoti"));
		assertEquals(MService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		start(MainUser.class, main.getIntent());
		assertNull(app.getNextStartedService());
		click(again, R.id.tv_style);
		assertNotNull(started(again, StyleSwitch.class));
	}

	@Test
	public void choosingAUserInSearchReloadsTheTree() {
		MainUser main = mainUser().get();
		ListView tree = main.findViewById(R.id.lv);
		// Expanding the first row loads its children into the tree.
		clickRow(tree, 0);
		waitFor(() -> tree.getAdapter().getCount() > 1);
		click(main, R.id.tv_search_device);
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(0, forResult.requestCode);
		SearchDevice search = start(SearchDevice.class, forResult.intent);
		((EditText) search.findViewById(R.id.et_search_name)).setText("Sub");
		ListView found = search.findViewById(R.id.lv_items);
		assertEquals(1, found.getAdapter().getCount());
		clickRow(found, 0);
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// The search result is handed back to MainUser by hand, as Robolectric does not deliver
		// it.
		shadowOf(main).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		// The tree is rebuilt around user 2, with device 104 under it.
		waitFor(() -> App.getInstance().getItems().get(0).id == 2 && tree.getAdapter().getCount() > 1);
		assertEquals(104, App.getInstance().getItems().get(1).id);
	}

	@Test
	public void messagesOpenMsgCenterAndTheBadgeFollowsUnReadMsg() {
		Intent next = login("demo", "123456", true);
		// The count is stored before MainUser is created, so it shows as soon as the screen
		// starts.
		Prefs.getInstance().putInt("UnReadMsg", 1, 3);
		ActivityController<MainUser> controller = Robolectric.buildActivity(MainUser.class, next).setup();
		MainUser main = controller.get();
		View badge = main.findViewById(R.id.tv_unread_msg);
		assertEquals("3", text(main, R.id.tv_unread_msg));
		assertEquals(View.VISIBLE, badge.getVisibility());
		Prefs.getInstance().putInt("UnReadMsg", 1, 120);
		main.sendBroadcast(new Intent("OCWL.BrodcastForUnreadMsg"));
		waitFor(() -> text(main, R.id.tv_unread_msg).equals("99+"));
		click(main, R.id.btn_right);
		// Opening the messages clears the stored count.
		assertEquals(0, Prefs.getInstance().getInt("UnReadMsg", 1));
		MsgCenter center = start(MsgCenter.class, started(main, MsgCenter.class));
		ListView list = center.findViewById(R.id.lv_items);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertTrue(list.getAdapter().getItem(0).toString().contains("Tow detected"));
		assertTrue(list.getAdapter().getItem(1).toString().contains(center.getString(R.string.alarmSOS)));
		// Resuming re-reads the cleared count and hides the badge.
		controller.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void validAppLoginOneKeepsTheUserInZeroLogsOutToLoading() {
		MainUser main = mainUser().get();
		settle();
		assertFalse(main.isFinishing());
		assertNull(started(main, Loading.class));
		// A changed server path makes the login check fail, which logs the user out.
		Prefs.getInstance().putString("ServerPath", "http://api.tracker.example:8080/retired");
		MainUser other = start(MainUser.class, main.getIntent());
		Intent loading = waitStarted(other, Loading.class);
		// Loading is started in a new task, and both MainUser screens finish.
		assertTrue((loading.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(main.isFinishing() && other.isFinishing());
		assertEquals("", Prefs.getInstance().getString("LoginUserPwd"));
		assertEquals("", Prefs.getInstance().getString("ServerPath"));
		assertTrue(App.getInstance().getItems().isEmpty());
		assertEquals(MService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		MainUser main = mainUser().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.press_exit), lastToast());
		assertFalse(main.isFinishing());
		int[] exit = { -1 };
		// The security manager turns System.exit into an exception, so the status can be caught
		// without ending the test JVM; checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			main.dispatchKeyEvent(back);
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so the test runner's own exit works again.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertTrue(main.isFinishing());
	}
}
