/*
 * Reads two semicolon-separated index files over HTTPS. The update index yields the versions newer
 * than a given one. The checksum index yields zip names with their CRC32 values. The constructor
 * fixes both URLs once: test mode takes both from the pstest folder, while live mode takes the
 * update index URL from configuration and the checksum file from the ps folder. Each read opens a
 * fresh stream, so every call sees the server's current contents.
 */
package de.elrovan.updater.ps;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class ElrovanDownloadService {
	private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(ElrovanDownloadService.class);
	
	
	private final URL updateIndexDateiURL;
	private final URL crcIndexDateiURL;
	private final String baseURL;

	
	/**
	 * A malformed URL is logged and rethrown as IllegalArgumentException, so no instance exists
	 * with unusable URLs.
	 */
	public ElrovanDownloadService(boolean isTestVersion, final KonfigurationDTO config) {
		try {
			if (isTestVersion) {
				LOGGER.info("use test URL");
				// Testversion
				baseURL = "https://www." + config.getHomepageHostname() + "/pstest/";
				
				updateIndexDateiURL = new URL(baseURL + "update.txt");
				crcIndexDateiURL = new URL(baseURL + "chksum.txt");
			} else {
				LOGGER.info("use live URL");
				// Liveversion
				baseURL = "https://www." + config.getHomepageHostname() + "/ps/";

				// In live mode only the update index comes from the configured URL rather than
				// from baseURL.
				updateIndexDateiURL = new URL(config.getUpdateUrl());
				crcIndexDateiURL = new URL(baseURL + "chksum.txt");
			}
		} catch (MalformedURLException e) {
			LOGGER.error(e);
			throw new IllegalArgumentException(e);
		}
	}

	
	/**
	 * listet die verfuegbaren Updates auf
	 *
	 * @return Versionsnummer, Zip-Dateiname, Groesse der Distribution in MB, benoetigte JDK-Version
	 * @throws IOException Fehler beim Lesen der Update-Indexdatei
	 */
	public List<ElrovanUpdateDto> findInstallableUpdates(int archiverkeAktuelleVersion) throws IOException {
		// Result order follows the index lines; an empty list means no newer version is listed.
		List<ElrovanUpdateDto> updates = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(updateIndexDateiURL.openStream()))) {
			String zeile;
			
			while ((zeile = reader.readLine()) != null) {
				if (!zeile.isEmpty()) {
					// Example: "42;elrovan42.zip;12.5;11" gives version 42, file elrovan42.zip,
					// 12.5 MB and Java 11; extra fields are ignored, and a non-numeric number
					// throws NumberFormatException and aborts the whole read.
					String[] rohdaten = zeile.split(";");

					if (rohdaten.length > 3) {
						int neueElrovanVersion = 	Integer.parseInt(rohdaten[0]);

						// Only strictly newer versions are kept; a line equal to the current
						// version is skipped.
						if (neueElrovanVersion > archiverkeAktuelleVersion) {
							ElrovanUpdateDto updateDto = new ElrovanUpdateDto();
							updateDto.setElrovanVersion(neueElrovanVersion);
							updateDto.setFileName(rohdaten[1]);
							updateDto.setSizeInMb(Double.parseDouble(rohdaten[2]));
							updateDto.setRequireJavaVersion(Integer.parseInt(rohdaten[3]));
							
							
							updates.add(updateDto);
						}
					}
				}
			}
		} 
		
		return updates;
	}
	
	
	/**
	 * Zip-Files und CRC Hash lesen 
	 * 
	 * @return Paar aus Dateinamen und zugehoerigen CRC32-Werten
	 * @throws IOException Fehler beim Lesen der CRC-Indexdatei
	 */
	public Pair<List<String>, List<Long>> readZipFilesAndCrcHashs() throws IOException {
		List<String> zipDateiNamen = new ArrayList<>();
		List<Long> crcWerte = new ArrayList<>();
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(crcIndexDateiURL.openStream()))) {
			String zeile;

			while ((zeile = reader.readLine()) != null) {
				if (!zeile.isEmpty()) {
					String[] rohdaten = zeile.split(";");

					// Only lines with exactly two fields count, e.g. "a.zip;123456"; both lists
					// grow together, so the same index pairs a name with its CRC.
					if (rohdaten.length == 2) {
						zipDateiNamen.add(rohdaten[0]);
						crcWerte.add(Long.parseLong(rohdaten[1]));
					}
				}
			}
		}

		// The two lists are parallel, and ZipDownloader.download looks a name up in the first to
		// read its CRC from the second.
		return Pair.of(zipDateiNamen, crcWerte);
	}
}
