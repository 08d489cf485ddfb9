/*
 * Maps the service's numeric flags to booleans and back; toBoolean treats every value but 1, such
 * as 2 or -1, as false.
 */
package com.evvalio.appinbox.utils;

/**
 * The web service sends its flags as numbers: 1 is true.
 */
public class BooleanUtils {

	public static boolean toBoolean(int value) {
		return value == 1;
	}

	public static int toInt(boolean value) {
		return value ? 1 : 0;
	}
}
