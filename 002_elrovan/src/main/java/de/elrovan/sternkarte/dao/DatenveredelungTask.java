/*
 * Turns a slice of star-chart query rows into SternkartenObjektVorverarbeitungDto objects. For
 * each row it asks the names repository for the best-known name and looks up the constellation
 * abbreviation by ID. As a Callable it returns the list for its own slice, so several tasks over
 * separate slices can be handed to an executor. The abbreviation map is only read.
 */
package de.elrovan.sternkarte.dao;

import com.querydsl.core.Tuple;

import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bereitet einen Teil des Abfrageergebnisses der Sternkarte auf: liest zu jedem Objekt den
 * bekanntesten Namen und setzt das Kürzel des Sternbildes ein.
 */
public final class DatenveredelungTask implements java.util.concurrent.Callable<List<SternkartenObjektVorverarbeitungDto>> {

	private final List<Tuple> tuples;
	private final IObjektnamenRepository objektnamenRepository;
	/**
	 * Only read through getOrDefault, so one map can be shared by several tasks.
	 */
	private final Map<Integer, String> sternbildIdUndCode;

	/**
	 * Konstruktor.
	 *
	 * @param tuples Tupel (daten.id, kategorie.name, spektraltyp.typ, ra, decl, sh, durchmesser, zt.sternbildid)
	 * @param objektnamenRepository Zugriff auf die Objektnamen
	 * @param sternbildIdUndCode Sternbild-Kürzel je Sternbild-ID
	 */
	public DatenveredelungTask(List<Tuple> tuples, IObjektnamenRepository objektnamenRepository,
			Map<Integer, String> sternbildIdUndCode) {
		this.tuples = tuples;
		this.objektnamenRepository = objektnamenRepository;
		this.sternbildIdUndCode = sternbildIdUndCode;
	}

	@Override
	public List<SternkartenObjektVorverarbeitungDto> call() {
		// Presized to the slice, with one DTO per row, in row order.
		List<SternkartenObjektVorverarbeitungDto> ergebnis = new ArrayList<>(tuples.size());
		for (Tuple tuple : tuples) {
			Integer datenId = tuple.get(0, Integer.class);
			// der bekannteste Name zuerst (Eigenname vor Bayer-/Flamsteed-Name vor Katalognummer)
			List<String> namen = objektnamenRepository.getNamenByDatenId(datenId, ObjektnamenSortierung.BEKANNTHEIT);
			// When there are no names (a null or empty list), the ID as text serves as the name,
			// so ID 4711 is shown as "4711".
			String objektname = namen == null || namen.isEmpty() ? String.valueOf(datenId) : namen.get(0);
			Integer sternbildId = tuple.get(7, Integer.class);
			// A null constellation ID and an ID missing from the map both give an empty
			// abbreviation instead of null.
			String sternbild = sternbildId == null ? "" : sternbildIdUndCode.getOrDefault(sternbildId, "");
			// Columns go into the constructor in its parameter order, not in tuple order: columns
			// 3, 4 and 5 become ra, decl and sh, and column 2, the spectral type, comes after
			// them.
			ergebnis.add(new SternkartenObjektVorverarbeitungDto(datenId, tuple.get(1, String.class),
					tuple.get(3, Double.class), tuple.get(4, Double.class), tuple.get(5, Double.class),
					tuple.get(2, String.class), tuple.get(6, Double.class), objektname, sternbild));
		}
		return ergebnis;
	}
}
