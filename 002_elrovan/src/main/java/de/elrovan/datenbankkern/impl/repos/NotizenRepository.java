package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import de.elrovan.core.Check;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.INotizenRepository;
import de.elrovan.datenbankkern.querydsl5.Notizen;
import de.elrovan.datenbankkern.querydsl5.QNotizen;

import java.sql.SQLException;

/**
 * Klasse NotizenRepository für SQLDatenbankverbinder.
 */
public final class NotizenRepository implements INotizenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	/**
	 * Static, so one path object is shared by all instances.
	 */
	private static final QNotizen Q_NOTIZEN = QNotizen.notizen;

	@Inject
	public NotizenRepository(final IDatenbankverbinder pDatenbankverbinder) {
		datenbankverbinder = pDatenbankverbinder;
	}

	/* (non-Javadoc)
	 * @see de.elrovan.datenbankkern.api.repos.INotizenRepository#delete(int)
	 */
	@Override
	public void delete(final int datenid) throws SQLException {

		//Löschclause der Tabelle Notizen
		SQLDeleteClause sqlDeleteClause = datenbankverbinder.getNewSqlDeleteClause(Q_NOTIZEN);

		//Angabe der Bedingung
		sqlDeleteClause = sqlDeleteClause.where(Q_NOTIZEN.datenid.eq(datenid));

		//Löschen des Tabelleneintrags
		sqlDeleteClause.execute();
	}

	/**
	 * Gibt die Notiz zur gegebenen datenid zurück.
	 *
	 * @param datenid datenId
	 * @return notiz
	 */
	@Override
	public String getByDatenid(final Integer datenid) throws SQLException {

		//Erzeugen einer Abfragequery für die Notizen
		SQLQuery<String> query = datenbankverbinder.getQueryFactory().select(Q_NOTIZEN.notiz).from(Q_NOTIZEN);

		//Zusatz: Anführen einer Bedingung
		query = query.where(Q_NOTIZEN.datenid.eq(datenid));

		//Ausführen der Abfrage
		return query.fetchFirst();
	}

	/**
	 * Speichert die Notiz in der Datenbank.
	 *
	 * @param datenid datenid
	 * @param notiz   notiz
	 */
	@Override
	public void save(final Integer datenid, final String notiz) throws SQLException {

		// A null datenid is rejected before any lookup, insert or update.
		if (datenid == null) {
			throw new IllegalArgumentException("datenId is null");
		}

		//Erzeugen einer Querye für die Notizen
		SQLQuery<Notizen> query = datenbankverbinder.getQueryFactory().selectFrom(Q_NOTIZEN);

		//Bedingung
		query = query.where(Q_NOTIZEN.datenid.eq(datenid));

		//Ausführen der Query
		Notizen notizenEintrag = query.fetchFirst();

		//Wenn bereits eine nichtleere Notiz existiert oder eine nichtleere Notiz übergeben wurde...
		if (((notizenEintrag != null)
				&& !Check.isEmpty(notizenEintrag.getNotiz()))
				|| !Check.isEmpty(notiz)) {

			//... und wenn noch kein Eintrag mit der übergebenen datenid existiert
			if (notizenEintrag == null) {

				//Erzeugen und Füllen eines Notizen-Objektes
				Notizen neueNotizen = new Notizen();
				// With no existing row, the outer condition only holds for a non-empty notiz, so
				// an empty note is never inserted.
				neueNotizen.setDatenid(datenid);
				neueNotizen.setNotiz(notiz);

				//Einfügeclause der Tabelle Notizen
				SQLInsertClause insertClause = datenbankverbinder.getNewSqlInsertClause(Q_NOTIZEN);

				//Ausführen des Einfügens
				insertClause.populate(neueNotizen).execute();

			} else {
				//Sollte bereits eine Notiz in der
				//Datenbank sein welche nicht zur übergebenen Notiz passt,
				//muss diese ersetzt werden
				if (!notizenEintrag.getNotiz().equals(notiz)) {

					//Sollte der Parameter null sein,
					//so muss die Notiz mit einem leeren String, statt null ersetzt werden
					String notizText = notiz;
					// Reached with a null parameter only when the stored note is non-empty. The
					// stored note is then cleared to an empty string, not set to null.
					if (notiz == null) {
						notizText = "";
					}

					// The text is trimmed before the update, so "  abc " is stored as "abc". A
					// note that differs from the stored one only by outer blanks still triggers an
					// update.
					String getrimmteNotiz = notizText.trim();

					//Erzeugen der Update-Query
					SQLUpdateClause updateClause = datenbankverbinder.getNewSqlUpdateClause(Q_NOTIZEN)
							.set(Q_NOTIZEN.notiz, getrimmteNotiz);

					//Bedingung
					updateClause = updateClause.where(Q_NOTIZEN.id.eq(notizenEintrag.getId()));


					//Ausführen des Updates
					updateClause.execute();
				}
			}
		} // ...sind beide Notizen leer, wird nichts unternommen
	}

	/**
	 * Gibt die Anzahl der Notizen zurück.
	 */
	@Override
	public int countAll() {
		// Counts all rows of the table; the long is narrowed to int.
		return (int) datenbankverbinder.getQueryFactory().selectFrom(Q_NOTIZEN).fetchCount();
	}
}
