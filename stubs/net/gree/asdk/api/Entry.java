/* Plain stand-in for GREE (a game service, not rebuilt): what a leaderboard and an achievement share. */
package net.gree.asdk.api;

class Entry {
	private final String id;
	private final String name;

	Entry(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
