/*
 * Checked exception with a fixed message and no cause, so callers must catch or declare it.
 */
package de.elrovan.web.connector.featurerequest;

/**
 * The feature request could not be saved on the server.
 */
public class FeatureRequestSaveFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public FeatureRequestSaveFailedException() {
		super("feature request could not be saved");
	}
}
