/*
 * Keeps a client id given as a char array and returns it and the password as Strings for Basic
 * authentication. The array is kept by reference, so changes the caller makes to it show up in the
 * next getC result. getGetter rebuilds the password from RemoteEchoHelper.l on every call.
 */
package de.elrovan.web.connector.internal;

import de.elrovan.web.connector.config.RemoteEchoHelper;

/**
 * Hands the Basic credentials of the voting client on: the user is the client id given by the
 * caller, the password the hidden characters held in RemoteEchoHelper. Both are passed on as
 * they are, nothing is decoded.
 */
public final class RestHelperFactory {

	private final char[] clientId;

	public RestHelperFactory(final char[] clientId) {
		this.clientId = clientId;
	}

	/**
	 * @return the user name: the client id
	 */
	public String getC() {
		return new String(this.clientId);
	}

	/**
	 * @return the password: the characters of RemoteEchoHelper.l joined in their order
	 */
	public String getGetter() {
		final StringBuilder builder = new StringBuilder();
		for (final Character zeichen : RemoteEchoHelper.l) {
			// Appending a Character adds its single character, so the result has one character per
			// array element, in array order.
			builder.append(zeichen);
		}
		return builder.toString();
	}
}
