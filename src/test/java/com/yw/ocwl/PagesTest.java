/*
 * Robolectric tests of three simple screens. RiskManagement and DeviceInstructions are checked by
 * the URL their WebView last loaded. StyleSwitch is checked by the style number it stores and by
 * the title bar drawables of screens opened later. The two helpers read these values through
 * Robolectric shadows.
 */
package com.yw.ocwl;

import static com.yw.ocwl.DeviceInfoTest.openMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.yw.utils.App;
import com.yw.utils.Prefs;

import java.util.Locale;

import org.junit.Test;

/** DeviceInstructions, RiskManagement and StyleSwitch. */
public class PagesTest extends TestSupport {

	static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl();
	}

	static int background(Activity screen, int id) {
		// getCreatedFromResId gives the drawable resource the background was inflated from, so
		// backgrounds are compared by resource id.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void riskManagementRowInMoreShowsThePageAtFkUrl() {
		Activity more = openMore(tree("demo"), 101);
		click(more, R.id.rl_risk_management);
		RiskManagement risk = start(RiskManagement.class, nextStarted(more));
		assertEquals("http://risk.tracker.example/index.html", loaded(risk));
	}

	@Test
	public void deviceInstructionsLoadTheAddressFromGetUrlByModel() {
		tree("demo");
		Intent intent = new Intent(App.getInstance(), DeviceInstructions.class).putExtra("DeviceID", 101);
		DeviceInstructions page = start(DeviceInstructions.class, intent);
		// the manual of the device's model, in the phone's language
		waitFor(() -> ("http://help.tracker.example/manual.html?modelType=GT90&language=" + Locale.getDefault()).equals(loaded(page)));
		assertEquals(View.GONE, page.findViewById(R.id.tv_no_result).getVisibility());

		// a device that is not stored: no request, the no-result text
		DeviceInstructions none = start(DeviceInstructions.class, intent.putExtra("DeviceID", 999));
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_result).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.pb).getVisibility());
	}

	@Test
	public void styleChosenInStyleSwitchIsStoredAndColoursLaterTitleBars() {
		MainUser main = start(MainUser.class, login("demo", "123456", true));
		click(main, R.id.tv_setting);
		Setting setting = start(Setting.class, nextStarted(main));
		click(setting, R.id.tv_style);
		StyleSwitch styles = start(StyleSwitch.class, nextStarted(setting));
		CheckBox first = (CheckBox) styles.findViewById(R.id.cb_style), third = (CheckBox) styles.findViewById(R.id.cb_style_c);
		assertTrue(first.isChecked());
		// Clicking the third box twice still leaves it checked, so clicking the chosen style does
		// not clear it; the first box is unchecked.
		third.performClick();
		third.performClick();
		assertTrue(third.isChecked());
		assertFalse(first.isChecked());
		// Style 3 is stored under StyleType, and StyleSwitch's own title bar changes at once.
		assertEquals(3, Prefs.getInstance().getInt("StyleType"));
		assertEquals(R.drawable.style_title_3, background(styles, R.id.rl_title));
		click(styles, R.id.btn_left);
		assertTrue(styles.isFinishing());

		// UserInfo is opened after StyleSwitch has closed, so its title bar and top line come from
		// the stored style when the screen is created.
		click(main, R.id.iv_head);
		UserInfo info = start(UserInfo.class, nextStarted(main));
		assertEquals(R.drawable.style_title_3, background(info, R.id.rl_title));
		assertEquals(R.drawable.style_line_3, background(info, R.id.top_line));
	}
}
