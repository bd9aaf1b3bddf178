/*
 * Receives its IDatenbankverbinder through Guice constructor injection and keeps it in a final
 * field. The class has no other state and contains no query logic of its own.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IPhtEbCandidatesRepository;

/**
 * Repository für die Tabellen pht_eb_*; es bietet noch keine Methoden an, da es im Baum keinen
 * Aufrufer gibt.
 */
public final class PhtEbCandidatesRepository implements IPhtEbCandidatesRepository {

	@SuppressWarnings("unused")
	private final IDatenbankverbinder datenbankverbinder;

	@Inject
	public PhtEbCandidatesRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

}
