/*
 * String codes naming who sent a message, compared with a push payload's owner field.
 */
package com.evvalio.appinbox.model;

public class MessageBy {
	public final static String AFFILIATE = "1";
	public final static String ADMIN = "2";
	public final static String AUTOMETED = "4";
}
