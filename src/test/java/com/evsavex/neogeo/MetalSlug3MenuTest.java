/*
 * Builds the mslug3 menu with two boards placed and posts two scores, checking which board each
 * reaches through GREE's stub lists and logs.
 */
package com.evsavex.neogeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evsavex.neogeo.mslug3.MetalSlug3Activity;

import net.gree.asdk.api.GreePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Posting a score in the mslug3 app, whose boards go by level alone. */
@RunWith(AppRunner.class)
@AppRunner.App("mslug3")
public class MetalSlug3MenuTest {

	@Test
	public void postLeaderboardReachesTheBoardOfTheLevel() {
		MenuTest.placeGameData("10000409", "10000410");
		Robolectric.buildActivity(MetalSlug3Activity.class).setup();
		MenuActivity.startOpenFeint();

		// Level 1 goes to the second board despite control 1, and level 3 to none, so the first
		// board stays null and one post is logged.
		MenuActivity.postLeaderboard(500, 1, 1);
		MenuActivity.postLeaderboard(600, 3, 0);

		assertNull(GreePlatform.LEADERBOARDS.get(0).score);
		assertEquals(Long.valueOf(500), GreePlatform.LEADERBOARDS.get(1).score);
		assertEquals(1, MenuTest.logs("GREE").stream().filter(log -> log.msg.contains("posted")).count());
	}
}
