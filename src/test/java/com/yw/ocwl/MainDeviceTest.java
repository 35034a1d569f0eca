/*
 * Logs in with a device number instead of an account, checks that Loading hands over to
 * MainDevice, and then reads MainDevice's map by reflection to confirm that this one device is
 * drawn and centred.
 */
package com.yw.ocwl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;

public class MainDeviceTest extends TestSupport {

	@Test
	public void deviceLoginShowsThatDeviceOnTheMap() {
		Intent next = login("358800000000101", "123456", false);
		assertEquals(MainDevice.class.getName(), next.getComponent().getClassName());
		MainDevice screen = start(MainDevice.class, next);
		Object map = MainUserTest.field(screen, "map");
		Map<String, Object> markers = MainUserTest.field(map, "iconMarkers");
		// The marker map is keyed by device id as a string and fills in only when the server's
		// status reply arrives, so the test polls before reading it.
		waitFor(() -> markers.containsKey("101"));
		assertEquals("Car 90", text(screen, R.id.tv_title));
		assertEquals(22.5431, (double) MainUserTest.field(markers.get("101"), "lat"), 1e-9);
		assertEquals(22.5431, (double) MainUserTest.field(map, "centerLat"), 1e-9);
	}
}
