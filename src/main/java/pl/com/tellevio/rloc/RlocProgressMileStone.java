/*
 * Decides whether a player has reached a milestone from league points and league position, where
 * -1 turns either check off. Once the milestone is cleared it stays cleared, so later calls return
 * true whatever the input.
 */
package pl.com.tellevio.rloc;

public class RlocProgressMileStone {
	public String title;
	public int referenceTrack;
	public int minLeaguePtsMileStone;
	public int minLeaguePosMileStone;
	
	public boolean isMileStoneCleared;
	
	public RlocProgressMileStone(String tit, int refTrack, int ptsMSt, int posMSt)
	{
		title = tit;
		referenceTrack = refTrack;
		minLeaguePtsMileStone = ptsMSt;
		minLeaguePosMileStone = posMSt;
		
		isMileStoneCleared = false;
		
	}
	
	public boolean updateMileStoneStatus(int playerLeaguePts, int playerLeaguePos)
	{
		if (!isMileStoneCleared) {
			if (minLeaguePtsMileStone > -1 && playerLeaguePts < minLeaguePtsMileStone) {
				return false;
			} else if (minLeaguePosMileStone > -1 && playerLeaguePos > minLeaguePosMileStone) {
				return false;
			}
			isMileStoneCleared = true;
		}
		
		return true;
	}
	
}
