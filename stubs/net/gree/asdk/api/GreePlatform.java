/*
 * Plain stand-in for GREE (a sign-in and game service, not rebuilt). It holds the game's leaderboards
 * and achievements, which a run or a test places in LEADERBOARDS and ACHIEVEMENTS.
 */
package net.gree.asdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.gree.asdk.api.auth.Authorizer;

public class GreePlatform {
	public static final List<Leaderboard> LEADERBOARDS = new ArrayList<Leaderboard>();
	public static final List<Achievement> ACHIEVEMENTS = new ArrayList<Achievement>();

	public static void initialize(Context context, int configId, Properties options) {
		// Only opens and closes the config XML; options are ignored and no GREE service is
		// contacted.
		context.getResources().getXml(configId).close();
	}

	public static String getLocalUserId() {
		return Authorizer.isAuthorized() ? "local" : null;
	}

	/** The items from startIndex (1 is the first) on, count at most; null while nobody is signed in. */
	static <T> List<T> page(List<T> all, int startIndex, int count) {
		if (!Authorizer.isAuthorized())
			return null;
		int from = Math.min(startIndex - 1, all.size());
		return all.subList(from, Math.min(from + count, all.size()));
	}
}
