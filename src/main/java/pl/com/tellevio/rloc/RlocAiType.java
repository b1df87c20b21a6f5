/*
 * Three AI behaviour variants: normal, slow reflex and nervous.
 */
package pl.com.tellevio.rloc;

public enum RlocAiType {
	Normal,
	SlowReflex,
	Nervous;
}
