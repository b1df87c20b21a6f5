/*
 * Integer and long parsers that return -1 instead of throwing when the text is not a valid number.
 */
package pl.com.tellevio.rloc;

public class RlocMath {
	
	public static int tryParsePositive(String s) {
		int num = -1;
		
		try {
			num = Integer.parseInt(s);
		} catch (NumberFormatException e) {						
		}
		
		return num;
	}
	
	public static long tryParsePositiveLong(String s) {
		long num = -1;
		
		try {
			num = Long.parseLong(s);
		} catch (NumberFormatException e) {						
		}
		
		return num;
	}
}
