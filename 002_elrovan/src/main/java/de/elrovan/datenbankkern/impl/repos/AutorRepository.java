/*
 * Reads from the autor column of the data table: the distinct authors in sorted order, and the
 * data ids of one author.
 */
package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IAutorRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für die Autoren der Datensätze (Spalte daten.autor).
 */
public final class AutorRepository implements IAutorRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final QDaten qDaten = QDaten.daten;

	@Inject
	public AutorRepository(final IDatenbankverbinder datenbankverbinder) {
		this.datenbankverbinder = datenbankverbinder;
	}

	@Override
	public List<String> getAutoren() throws SQLException {
		// Each author appears once, sorted ascending.
		return datenbankverbinder.getQueryFactory()
				.selectDistinct(qDaten.autor)
				.from(qDaten)
				.orderBy(qDaten.autor.asc())
				.fetch();
	}

	@Override
	public List<Integer> getDatenIdsFuerAutor(final String autor) throws SQLException {
		// Matches the author exactly and returns the ids in ascending order.
		return datenbankverbinder.getQueryFactory()
				.select(qDaten.id)
				.from(qDaten)
				.where(qDaten.autor.eq(autor))
				.orderBy(qDaten.id.asc())
				.fetch();
	}

}
