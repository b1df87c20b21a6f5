/*
 * Switch read by the garage menu: only enabled lets it connect the games client and unlock
 * achievements.
 */
package pl.com.tellevio.rloc;

public enum RlocGooglePlayGamesMode 
{
	enabled,
	disabled
	
}
