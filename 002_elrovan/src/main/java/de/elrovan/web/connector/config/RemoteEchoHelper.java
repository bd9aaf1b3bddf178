package de.elrovan.web.connector.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the client classes and methods that talk to the author's server, and holds the hidden
 * parts of their credentials. The clients only join these characters, nothing is decoded here.
 * The characters themselves are not part of this source: 'X' placeholders stand in their place,
 * like the suffixes in AbstractRestClient.funke().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface RemoteEchoHelper {

	/**
	 * Password prefix of the current clients (see AbstractRestClient.feuer()).
	 */
	Character[] l = { 'X', 'X', 'X', 'X', 'X' };

	/**
	 * Password prefix of the older clients (see AbstractRestClient.feuerOld()).
	 */
	Character[] lOld = { 'X', 'X', 'X' };

	/**
	 * Returned by AbstractRestClient.getLegendText().
	 */
	Character[] xx = { 'X', 'X', 'X' };
}
