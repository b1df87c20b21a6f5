/*
 * Holds one best lap (time, player name, car type index, optional split times and recorded car
 * positions) and converts it to and from a line-based text format. writeTo emits a block that
 * starts with "highScore" and ends with "endHighScore". readHighScores walks the lines from a
 * start index, adding each completed record to the list, until it meets "endtrack" or runs out of
 * lines, and returns the index where it stopped.
 */
package pl.com.tellevio.rloc;

import java.util.ArrayList;

public class RlocHighScore {

	public String playerName;
	public long lapTime;
	public ArrayList<RlocLapElement> lapElements;
	public int carTypeIndex;
	public long splitTimes[];
	
	public RlocHighScore(long time, String name, int carTypeIdx)
	{
		playerName = name;
		lapTime = time;
		carTypeIndex = carTypeIdx;
	}
	
	public void writeTo(StringBuilder out)
	{
		out.append("highScore\n");
		out.append("time;"+ Long.toString(lapTime)+ ";");
		out.append("player;"+ playerName + ";");
		// The header line reads time;T;player;NAME;cartype;N, so the reader takes the time from
		// part 1, the name from part 3 and the car type from part 5.
		out.append("cartype;" + carTypeIndex + "\n");
		if(splitTimes != null)
		{
			out.append("splitTimes");
			for(int j=0; j< splitTimes.length; j++)
			{
				out.append(";"+splitTimes[j]);
			}
			out.append("\n");
		}
		
		if(lapElements != null && lapElements.size() > 0)
		{
			int i = 0;
			for(i=0; i<lapElements.size(); i++)
			{
				RlocLapElement elem = lapElements.get(i);
				out.append(elem.carX+","+elem.carY+","+elem.carRotation+","+elem.timeStamp+";");
				// Ten positions go on each line, and a closing newline is added only when the last
				// line is partial: 25 elements give lines of 10, 10 and 5.
				if((i+1)%10 == 0)
				{
					//new line
					out.append("\n");
				}
			}
			if(lapElements.size() % 10 != 0)
			{
				out.append("\n");
			}
		}
		
		out.append("endHighScore\n");
	}
	
	public static int readHighScores(ArrayList<RlocHighScore> highScoresRead, String[] lines, int startLineIndex)
	{
		RlocHighScore score = null;
		ArrayList<RlocLapElement> highScoreElements = null;
		
		int i= startLineIndex;
		// lines[startLineIndex] is read before any bounds check, so the start index must be below
		// lines.length.
		String line = lines[i];
		
		while(i< lines.length)
		{
			// A record is added only at its end marker; a new time line opened before it discards
			// the unfinished record.
			if(line.startsWith("endHighScore") && score != null)
			{
				score.lapElements = highScoreElements;
				highScoresRead.add(score);
				score = null;
				highScoreElements = null;
			}
			else if(line.startsWith("time"))
			{
				String [] parts = line.split(";");
				// At least four fields and a positive time are needed; with fewer than six fields
				// the car type defaults to 0.
				if(parts.length > 3 )
				{
					long time = RlocMath.tryParsePositiveLong(parts[1]);
					if(time > 0)
					{
						int carType = 0;
						if(parts.length > 5)
						{
							// A non-numeric car type makes Integer.parseInt throw
							// NumberFormatException, which is not caught here.
							carType = Integer.parseInt(parts[5]);
						}
						score = new RlocHighScore(time, parts[3], carType);
						highScoreElements = new ArrayList<RlocLapElement>();
					}
				}
			}
			else if(line.startsWith("splitTimes") && score != null)
			{
				String [] parts = line.split(";");
				if(parts.length > 1)
				{
					boolean allOk = true;
					// A single non-positive or unparsable split time discards the whole array.
					score.splitTimes = new long[parts.length - 1];
					for(int j= 1; j< parts.length; j++)
					{
						long time = RlocMath.tryParsePositiveLong(parts[j]);
						if(time <= 0)
						{
							allOk = false;
							break;
						}
						else
						{
							score.splitTimes[j-1] = time; 
						}
					}
					if(!allOk)
					{
						score.splitTimes = null;
					}
				}
			}
			else if(line.startsWith("endtrack"))
			{
				// The loop stops on the endtrack line, so the returned index points at that line.
				break;
			}
			else
			{
				// Lines such as "highScore" contain no commas and are skipped by the four-field
				// check.
				String [] lapElemStrings = line.split(";");
				for(int j=0; j< lapElemStrings.length; j++)
				{
					String[] lapElemParts = lapElemStrings[j].split(",");
					if(lapElemParts.length == 4)
					{
						int x = RlocMath.tryParsePositive(lapElemParts[0]);
						int y = RlocMath.tryParsePositive(lapElemParts[1]);
						int rot = RlocMath.tryParsePositive(lapElemParts[2]);
						long time = RlocMath.tryParsePositiveLong(lapElemParts[3]);
						
						// Elements with non-positive x, y or time, or outside an open record, are
						// dropped; rotation is not checked.
						if(x > 0 && y > 0 && time > 0 && highScoreElements != null)
						{
							highScoreElements.add(new RlocLapElement(x, y, rot, time));
						}
					}
				}
			}
			
			i++;
			if(i < lines.length)
			{
				line = lines[i];
			}
		}
		
		// Returns the index of the endtrack line, or lines.length when none was found.
		return i;
	}

	public String writeToString()
	{
		// Compact form with only time, name and car type; splits and positions are left out.
		return (Long.toString(lapTime)+";"+playerName+";"+carTypeIndex);
	}
}
