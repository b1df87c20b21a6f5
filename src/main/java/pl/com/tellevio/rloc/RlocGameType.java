/*
 * Lists the three kinds of race the game can run.
 */
package pl.com.tellevio.rloc;

public enum RlocGameType {
	quickRace,
	leagueRace,
	timeTrial
}
