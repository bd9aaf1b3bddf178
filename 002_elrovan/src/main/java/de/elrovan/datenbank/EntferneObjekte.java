/*
 * Deletes objects that were dropped between two XML database files during an import update. start
 * first collects every name from the new file into a set, then walks the old file and deletes an
 * object only if none of its names occurs in that set. The result is a single boolean: any read,
 * XML, SQL or runtime error ends the run at that point, is logged and makes start return false.
 */
package de.elrovan.datenbank;

import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.xml.SaxHelfer;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

/**
 * Entfernt beim Update ueber -import die Objekte aus der Datenbank, die in der alten Datenbankdatei
 * (alt.xml) stehen, in der neuen (neu.xml) aber nicht mehr. Ein Objekt gilt als noch vorhanden,
 * wenn einer seiner Namen in neu.xml vorkommt.
 */
public final class EntferneObjekte {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
	private final File alt;
	private final File neu;
	private final IElrovanObjektRepository elrovanObjektRepository;
	private final IObjektnamenRepository objektnamenRepository;

	/**
	 * @param parameter Parameter des Datenbankmoduls
	 * @param alt XML-Datei des alten Stands
	 * @param neu XML-Datei des neuen Stands
	 * @param elrovanObjektRepository Repository der Objekte
	 * @param objektnamenRepository Repository der Objektnamen
	 */
	public EntferneObjekte(final ParameterDto parameter, final File alt, final File neu,
			final IElrovanObjektRepository elrovanObjektRepository, final IObjektnamenRepository objektnamenRepository) {
		this.alt = alt;
		this.neu = neu;
		this.elrovanObjektRepository = elrovanObjektRepository;
		this.objektnamenRepository = objektnamenRepository;
	}

	/**
	 * @return true, wenn beide Dateien gelesen und alle entfallenen Objekte geloescht wurden
	 */
	public boolean start() {
		try {
			final SaxHelfer saxHelfer = new SaxHelfer();
			// Names are compared after trimming, exactly and case-sensitive.
			final Set<String> neueNamen = new HashSet<>();
			for (final XmlElement objekt : saxHelfer.getAllElementsFromXmlFile(neu)) {
				neueNamen.addAll(namen(objekt));
			}
			int geloescht = 0;
			for (final XmlElement objekt : saxHelfer.getAllElementsFromXmlFile(alt)) {
				final List<String> namen = namen(objekt);
				// Objects without names are skipped because they cannot be matched; with old names
				// A and B, an object stays if B appears in the new file.
				if (namen.isEmpty() || namen.stream().anyMatch(neueNamen::contains)) {
					continue;
				}
				for (final String name : namen) {
					// The first name that has a database id decides; the loop stops after one
					// delete, so each object is deleted and counted at most once.
					final Integer datenid = objektnamenRepository.readDatenid(name);
					if (datenid != null) {
						logger.info("Objekt '" + name + "' ist in " + neu.getName() + " entfallen und wird geloescht");
						elrovanObjektRepository.delete(datenid);
						geloescht++;
						break;
					}
				}
			}
			logger.info(geloescht + " entfallene Objekte geloescht");
			// Also true when nothing had to be deleted.
			return true;
		} catch (final IOException | XMLStreamException | SQLException | RuntimeException e) {
			logger.error("Entfernen entfallener Objekte fehlgeschlagen", e);
			return false;
		}
	}

	private static List<String> namen(final XmlElement objekt) {
		final List<String> namen = new ArrayList<>();
		for (final XmlElement kind : objekt.getChildren()) {
			// Only direct children named name that have a value count; values are trimmed so that
			// whitespace differences do not make an object look dropped.
			if ("name".equals(kind.getName()) && kind.getValue() != null) {
				namen.add(kind.getValue().trim());
			}
		}
		return namen;
	}
}
