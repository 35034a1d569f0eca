/*
 * Robolectric tests of the Loading screen's login flow. Each attempt builds a fresh Loading, fills
 * the name and password fields and clicks the login button. A good account login hands an Intent
 * to MainUser and leaves the login mode, selected user and one tree item behind. An empty field or
 * a wrong password keeps Loading open.
 */
package com.yw.ocwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.yw.utils.App;
import com.yw.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends TestSupport {

	/**
	 * Builds a new Loading each call, so the fields start empty. Returns the screen so the caller
	 * can read its toast and started intents.
	 */
	static Loading type(String name, String pwd) {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		((EditText) loading.findViewById(R.id.et_login_name)).setText(name);
		((EditText) loading.findViewById(R.id.et_login_pwd)).setText(pwd);
		click(loading, R.id.btn_login);
		return loading;
	}

	@Test
	public void accountLoginOpensMainUserWithTheGroup() {
		Intent next = login("demo", "123456", true);
		assertEquals(MainUser.class.getName(), next.getComponent().getClassName());
		assertEquals(2, Prefs.getInstance().getInt("LoginMode"));
		assertEquals(1, Prefs.getInstance().getInt("SelectUserID"));
		assertEquals(1, App.getInstance().getItems().size());
		MainUser main = Robolectric.buildActivity(MainUser.class, next).setup().get();
		assertEquals(1, ((ListView) main.findViewById(R.id.lv)).getAdapter().getCount());
		assertTrue(text(main, R.id.tv_user_name).startsWith("Demo"));
	}

	@Test
	public void emptyFieldAndWrongPasswordStayOnLoading() {
		Loading empty = type("", "123456");
		assertEquals(empty.getString(R.string.scr_fill_all), lastToast());
		Loading loading = type("demo", "wrong");
		// lastToast still holds the empty-field message from the first attempt, so this waits for
		// a different toast. A different toast means the wrong-password reply has been handled,
		// and only then is it meaningful to check that Loading stayed open.
		waitFor(() -> !loading.getString(R.string.scr_fill_all).equals(lastToast()));
		assertFalse(loading.isFinishing());
		assertNull(nextStarted(loading));
	}
}
