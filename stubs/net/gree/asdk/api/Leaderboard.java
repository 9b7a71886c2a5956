/* Plain stand-in for GREE's leaderboards (a game service, not rebuilt): see GreePlatform. */
package net.gree.asdk.api;

import java.util.List;

import org.apache.http.HeaderIterator;

public class Leaderboard extends Entry {
	public interface LeaderboardListener {
		void onSuccess(int startIndex, int totalResults, Leaderboard[] data);

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	public interface SuccessListener {
		void onSuccess();

		void onFailure(int responseCode, HeaderIterator headers, String response);
	}

	/** The last score posted, null while none. */
	public Long score;

	public Leaderboard(String id, String name) {
		super(id, name);
	}

	/**
	 * GREE posts the score to its server; this stub just stores it and succeeds at once.
	 */
	public void createScore(long score, SuccessListener listener) {
		this.score = score;
		listener.onSuccess();
	}

	public static void loadLeaderboards(int startIndex, int count, LeaderboardListener listener) {
		List<Leaderboard> data = GreePlatform.page(GreePlatform.LEADERBOARDS, startIndex, count);
		if (data == null)
			listener.onFailure(401, null, "not signed in");
		else
			listener.onSuccess(startIndex, data.size(), data.toArray(new Leaderboard[0]));
	}
}
