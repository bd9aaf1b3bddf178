/*
 * Answers whether a feature is switched on by reading conf/features.xml as an XML properties file
 * on every call.
 */
package de.elrovan.konfigurator.impl;

import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.ElrovanFeature;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Stellt einen einfachen Lesezugriff auf die xml Konfigurationsdatei der Features dar.
 * 
 */
public final class FeatureRepository {
	
	
	public boolean isFeatureActive(ElrovanFeature feature) {
		File file = new File("conf" + File.separator + "features.xml");
		if (!file.exists()) {
			return false;
		}
		try (FileInputStream stream = new FileInputStream(file)) {
			Properties props = new Properties();
			props.loadFromXML(stream);
			// The key is the enum constant's name; a missing key or any value other than "true"
			// (case ignored) yields false.
			return Boolean.parseBoolean(props.getProperty(feature.name()));
		} catch (Exception e) {
			// Any read or parse failure is logged and counts as inactive.
			LoggingFactory.getLoggerForClass(getClass()).error(e);
			return false;
		}
	}
}
