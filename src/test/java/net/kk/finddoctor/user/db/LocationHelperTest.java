/*
 * Exercises the location store through its shared instance. Rows belong to a user id and an
 * address, come back newest first, and are deleted either one address at a time or all of a user's
 * at once. A shared seed puts two rows under user 7 and one under user 8, so each test can check
 * that another user's rows stay untouched.
 */
package net.kk.finddoctor.user.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import net.kk.finddoctor.user.AppTest;
import net.kk.finddoctor.user.bean.LocationItem;

import org.junit.Test;

public class LocationHelperTest extends AppTest {
	private final LocationHelper helper = LocationHelper.getInstance();

	/**
	 * Order matters: 王府井 is inserted after 中关村, so it is user 7's newest row.
	 */
	private void insertTwoForUser7AndOneFor8() {
		helper.insertLocation(7, "北京市", "北京市中关村", "116.316", "39.9834");
		helper.insertLocation(7, "北京市", "北京市王府井", "116.4108", "39.9149");
		helper.insertLocation(8, "北京市", "北京市国贸", "116.4595", "39.9086");
	}

	@Test
	public void rowsAreTheUsersOwnAndNewestFirst() {
		insertTwoForUser7AndOneFor8();
		// A place with no longitude is not stored, and the others still load.
		assertEquals(-1, helper.insertLocation(7, "北京市", "北京市西单", null, "39.9131"));
		assertTrue(helper.queryLocationIsExist(7, "北京市中关村"));
		// Existence is checked per user, so the same address under user 8 is not found.
		assertFalse(helper.queryLocationIsExist(8, "北京市中关村"));
		ArrayList<LocationItem> rows = helper.queryLocation(7);
		assertEquals(2, rows.size());
		assertEquals("北京市王府井", rows.get(0).address);
		assertEquals("北京市中关村", rows.get(1).address);
		assertEquals("北京市", rows.get(1).district);
		// Coordinates are passed in as strings and read back as doubles; a zero delta requires
		// 116.316 to come back exactly.
		assertEquals(116.316, rows.get(1).longitude, 0);
		assertEquals(39.9834, rows.get(1).latitude, 0);
	}

	@Test
	public void deleteOneAddressThenAllOfAUser() {
		insertTwoForUser7AndOneFor8();
		// Deletes return the number of rows removed: 1 for the one address, then 1 for the single
		// row user 7 has left.
		assertEquals(1, helper.delLocation(7, "北京市中关村"));
		assertFalse(helper.queryLocationIsExist(7, "北京市中关村"));
		assertEquals(1, helper.queryLocation(7).size());
		assertEquals(1, helper.delAllLocation(7));
		assertTrue(helper.queryLocation(7).isEmpty());
		// User 8's row survives user 7's delete-all.
		assertEquals(1, helper.queryLocation(8).size());
	}
}
