/*
 * Maps an export choice and its selection text to the data ids of the objects to export. Each
 * option goes to exactly one source: the object-name repository, the category repository, the
 * database service or the timestamp DAO. The four collaborators are set once in the constructor,
 * and the class keeps no other state. Lookup failures reach the caller as SQLException.
 */
package de.elrovan.datenbank.exportierer.threads;

import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ermittelt die Datenids der zu exportierenden Objekte, wie ExportthreadXML es fuer seine
 * Optionen 1 bis 5 und 7 tut.
 */
public final class DatenIdSammler {

	private final ITimestampDAO timestampDAO;
	private final IObjektnamenRepository objektnamenRepository;
	private final IKategorienRepository kategorienRepository;
	private final IDatenbankService datenbankService;

	public DatenIdSammler(final ITimestampDAO timestampDAO, final IObjektnamenRepository objektnamenRepository,
			final IKategorienRepository kategorienRepository, final IDatenbankService datenbankService) {
		this.timestampDAO = timestampDAO;
		this.objektnamenRepository = objektnamenRepository;
		this.kategorienRepository = kategorienRepository;
		this.datenbankService = datenbankService;
	}

	/**
	 * @param option Auswahlart
	 * @param auswahl Objektname, Kategorie, Autor oder Tag, je nach Auswahlart; bei
	 *        {@link ExportOption#ALLE_OBJEKTE} leer
	 * @return Datenids der zu exportierenden Objekte
	 * @throws SQLException SQLException
	 */
	public List<Integer> getDatenIdsForExportOption(final ExportOption option, final String auswahl) throws SQLException {
		// Each case returns the collaborator's list as it comes back; only the single-object case
		// builds a new list.
		switch (option) {
		case EINZELNES_OBJEKT:
			// The single lookup is wrapped in a one-element list, so callers handle every option
			// as a list of ids.
			final List<Integer> datas = new ArrayList<>(1);
			datas.add(this.objektnamenRepository.getIDFuerNamen(auswahl, true));
			return datas;
		case KATEGORIE:
			return this.kategorienRepository.getDatenidsFuerKategorie(auswahl);
		case ALLE_OBJEKTE:
			return this.datenbankService.getAllDatenids();
		case OBJEKTE_VON_AUTOR:
			return this.datenbankService.getDatenIdsFuerAutor(auswahl);
		case OBJEKTE_FUER_DATUM:
			return this.timestampDAO.getIDsFuerTag(auswahl);
		case OBJEKTE_NACH_DATUM:
			return this.timestampDAO.getIDsNachTag(auswahl);
		// Reached only by an enum constant that has no case above; a null option throws
		// NullPointerException at the switch instead.
		default:
			throw new IllegalArgumentException("unknown option '" + option + "'");
		}
	}
}
