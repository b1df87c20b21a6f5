/*
 * Lists three leaderboard time spans: all time, week and today.
 */
package pl.com.tellevio.rloc;

public enum RlocLeaderboardTime {
	alltime,
	week,
	today
}
