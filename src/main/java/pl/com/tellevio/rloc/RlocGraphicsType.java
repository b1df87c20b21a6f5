/*
 * Selects the layout and bitmap size set; the garage menu derives it from screen width, using
 * LowRes below the normal threshold.
 */
package pl.com.tellevio.rloc;

public enum RlocGraphicsType {
	LowRes,
	Normal,
	HDRes
}
