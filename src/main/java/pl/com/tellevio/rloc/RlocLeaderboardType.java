/*
 * Lists the two leaderboard kinds: public and social.
 */
package pl.com.tellevio.rloc;

public enum RlocLeaderboardType {
	public_leaderboards,
	social_leaderboards
}
