/*
 * Holds the call parameters the database module passes to its windows and threads: language
 * container, constellation-name language, category repository and a quiet flag. The first three
 * are final and fixed by the constructor, so an instance is effectively read-only for them.
 */
package de.elrovan.datenbank.dto;

import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbankkern.impl.repos.KategorienRepository;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

/**
 * Aufrufparameter, die das Datenbankmodul an seine Fenster und Threads weitergibt.
 */
public final class ParameterDto {

	private final ISprachcontainer sprache;
	private final SternbildSprache sternbildSprache;
	/** Repository der Kategorien, für die Fenster, die es über die Parameter erhalten */
	private final KategorienRepository kategorienRepository;

	/**
	 * Unterdrückt Erfolgsmeldungen (Erfolgsdialog, Konsolenausgabe) der Importe; das Modul setzt es
	 * nicht, es meldet also alles.
	 */
	private boolean quiet;

	/**
	 * @param sprache Sprachcontainer
	 * @param sternbildSprache Sprache der Sternbildnamen
	 * @param kategorienRepository Repository der Kategorien
	 */
	public ParameterDto(final ISprachcontainer sprache, final SternbildSprache sternbildSprache,
			final KategorienRepository kategorienRepository) {
		// References are stored as given, with no null check and no copying.
		this.sprache = sprache;
		this.sternbildSprache = sternbildSprache;
		this.kategorienRepository = kategorienRepository;
	}

	/**
	 * @return Sprachcontainer
	 */
	public ISprachcontainer getSprache() {
		return sprache;
	}

	/**
	 * @return Sprache der Sternbildnamen
	 */
	public SternbildSprache getSternbildSprache() {
		return sternbildSprache;
	}

	/**
	 * @return true, wenn Erfolgsmeldungen unterdrückt werden
	 */
	public boolean isQuiet() {
		// The constructor never touches quiet, so for an instance built here this returns the
		// field's default, false.
		return quiet;
	}
}
