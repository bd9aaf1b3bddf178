/*
 * Checks that an offered version with a lower major number counts as not newer than the installed
 * one, even when its minor number is higher.
 */
package de.elrovan.core;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Comparing the installed Java with the version the update server offers.
 */
class JavaVersionHelperUtilTest {

	@Test
	void aeltereMajorVersionMitHoehererMinorVersionIstNichtNeuer() throws IOException {
		final Integer[] installiert = JavaVersionHelperUtil.getInstalledMajorMinorVersion();

		// e.g. installed 22.0.1, offered 21.0.2
		assertFalse(JavaVersionHelperUtil.isVersionNewer(installiert[0] - 1, installiert[1] + 1));
	}
}
