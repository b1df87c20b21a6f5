/*
 * Names the two control schemes, Keys and Pad.
 */
package pl.com.tellevio.rloc;

public enum RlocControlsType {
	Keys,
	Pad;
}
