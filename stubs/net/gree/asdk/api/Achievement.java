/* Plain stand-in for GREE's achievements (a game service, not rebuilt): see GreePlatform. */
package net.gree.asdk.api;

import java.util.List;

import org.apache.http.HeaderIterator;

public class Achievement extends Entry {
	public interface AchievementListUpdateListener {
		void onSuccess(int startIndex, int totalResults, Achievement[] data);

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	public interface AchievementChangeListener {
		void onSuccess();

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	private boolean unlocked;

	public Achievement(String id, String name) {
		super(id, name);
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	/**
	 * Always succeeds at once, with no request to GREE's servers.
	 */
	public void unlock(AchievementChangeListener listener) {
		unlocked = true;
		listener.onSuccess();
	}

	public static void loadAchievements(int startIndex, int count, AchievementListUpdateListener listener) {
		List<Achievement> data = GreePlatform.page(GreePlatform.ACHIEVEMENTS, startIndex, count);
		if (data == null)
			listener.onFailure(401, null, "not signed in");
		else
			listener.onSuccess(startIndex, data.size(), data.toArray(new Achievement[0]));
	}
}
