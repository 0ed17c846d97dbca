/*
 * Enumeration with one mode constant, LIGHT.
 */
package welletor.onshine.com;

public enum ModusOperandi {
	LIGHT
}
