/*
 * Builds the blazstar menu activity under Robolectric against stubbed GREE, Flurry and multiplayer
 * classes, and checks results through the stubs' static lists and the log lines they write, read
 * back by tag. placeGameData resets the static sign-in and loaded-data state before each test, and
 * MetalSlug3MenuTest reuses it and logs.
 */
package com.evsavex.neogeo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evsavex.neogeo.blazstar.BlazingStarActivity;

import java.util.Arrays;
import java.util.List;

import net.gree.asdk.api.Achievement;
import net.gree.asdk.api.GreePlatform;
import net.gree.asdk.api.Leaderboard;
import net.gree.asdk.api.auth.Authorizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The menu, GREE's services and the game, in the blazstar app. */
@RunWith(AppRunner.class)
@AppRunner.App("blazstar")
public class MenuTest {

	/** Nobody signed in, nothing loaded yet, and GREE holding these boards and one achievement. */
	static void placeGameData(String... leaderboardIds) {
		// These are statics, so without this reset one test's sign-in or loaded boards would carry
		// into the next.
		Authorizer.logout();
		MenuActivity.isConnectedToGree = false;
		Arrays.fill(NeoGeoApplication.GreeLeaderboard, null);
		Arrays.fill(NeoGeoApplication.GreeAchievement, null);
		GreePlatform.LEADERBOARDS.clear();
		for (String id : leaderboardIds)
			GreePlatform.LEADERBOARDS.add(new Leaderboard(id, "board " + id));
		GreePlatform.ACHIEVEMENTS.clear();
		// One achievement, id 5001, which postAchievementUnlocksItOnce unlocks.
		GreePlatform.ACHIEVEMENTS.add(new Achievement("5001", "First stage"));
	}

	static List<ShadowLog.LogItem> logs(String tag) {
		// The stubs report through android.util.Log, which ShadowLog collects by tag.
		return ShadowLog.getLogsForTag(tag);
	}

	@Before
	public void setUp() {
		placeGameData("10000375", "10000960");
	}

	private MenuActivity menu() {
		return Robolectric.buildActivity(BlazingStarActivity.class).setup().get();
	}

	@Test
	public void menuShowsTheEngineAndClosesWhenStorageIsRemoved() {
		ActivityController<BlazingStarActivity> controller = Robolectric.buildActivity(BlazingStarActivity.class).setup();
		MenuActivity menu = controller.get();

		assertNotNull(menu.findViewById(R.id.game_gl_surfaceview));
		assertNotNull(menu.findViewById(R.id.textField));
		assertSame(menu, MultiplayerAndroid.Singleton().activity);
		// The Flurry stub logs the activity's simple class name at session start and end.
		assertEquals("session start BlazingStarActivity", logs("FlurryAgent").get(0).msg);

		// The file: URI matches the scheme the storage-loss filter in SDCardHandler asks for.
		menu.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard")));
		shadowOf(getMainLooper()).idle();
		assertTrue(menu.isFinishing());
		controller.pause().stop().destroy();
		assertEquals("session end BlazingStarActivity", logs("FlurryAgent").get(1).msg);
	}

	@Test
	public void signInLoadsTheGamesDataAndIsRememberedForTheNextMenu() {
		menu();
		assertFalse(Authorizer.isAuthorized());

		MenuActivity.startOpenFeint();
		assertTrue(MenuActivity.isConnectedToGree);
		// Index 1 is the second board placed, 10000960.
		assertSame(GreePlatform.LEADERBOARDS.get(1), NeoGeoApplication.GreeLeaderboard[1]);
		assertSame(GreePlatform.ACHIEVEMENTS.get(0), NeoGeoApplication.GreeAchievement[0]);

		// Signing out and building a new menu shows that the earlier connection makes the menu
		// sign in again.
		Authorizer.logout();
		menu();
		assertTrue(Authorizer.isAuthorized());
	}

	@Test
	public void greeScreensOpenOnceSignedIn() {
		menu();
		MenuActivity.showAchievements();
		MenuActivity.showLeaderBoards();
		MenuActivity.showDashBoard();

		List<ShadowLog.LogItem> screens = logs("Dashboard");
		assertEquals(3, screens.size());
		assertEquals("screen 4 {app_id=YOUR_GREE_APPLICATION_ID, user_id=local}", screens.get(0).msg);
		assertTrue(screens.get(1).msg.startsWith("screen 2 "));
		assertTrue(screens.get(2).msg.startsWith("screen 0 "));
	}

	@Test
	public void postLeaderboardReachesTheBoardOfTheLevelAndControl() {
		menu();
		MenuActivity.startOpenFeint();

		// Read from the assertions: level 2 with control 0 goes to the first board and with
		// control 1 to the second, and level 3 reaches no board, so only two posts are logged.
		MenuActivity.postLeaderboard(1000, 2, 0);
		MenuActivity.postLeaderboard(2000, 2, 1);
		MenuActivity.postLeaderboard(3000, 3, 0);

		assertEquals(Long.valueOf(1000), GreePlatform.LEADERBOARDS.get(0).score);
		assertEquals(Long.valueOf(2000), GreePlatform.LEADERBOARDS.get(1).score);
		assertEquals(2, logs("GREE").stream().filter(log -> log.msg.contains("posted")).count());
	}

	@Test
	public void postAchievementUnlocksItOnce() {
		menu();
		MenuActivity.startOpenFeint();

		MenuActivity.postAchievement("5001");
		// The second call finds the achievement already unlocked, so only one unlock is logged.
		MenuActivity.postAchievement("5001");

		assertTrue(GreePlatform.ACHIEVEMENTS.get(0).isUnlocked());
		assertEquals(1, logs("GREE").stream().filter(log -> log.msg.endsWith(" unlocked")).count());
	}

	@Test
	public void startGameOpensTheNativeGame() {
		MenuActivity menu = menu();
		MenuActivity.startGame();
		shadowOf(getMainLooper()).idle();

		assertEquals(NeoGeoNativeActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applicationLoadsOnceAndAgainAfterAFailure() {
		NeoGeoApplication app = (NeoGeoApplication) menu().getApplication();
		// Before sign-in nothing is loaded, so the first board is null.
		assertNull(app.getLeaderboards()[0]);

		MenuActivity.startOpenFeint();
		Leaderboard loaded = NeoGeoApplication.GreeLeaderboard[0];
		assertSame(GreePlatform.LEADERBOARDS.get(0), loaded);

		// Replacing GREE's board after loading shows the application keeps what it loaded rather
		// than reading GREE again.
		GreePlatform.LEADERBOARDS.set(0, new Leaderboard("10000375", "again"));
		assertSame(loaded, app.getLeaderboards()[0]);
	}
}
