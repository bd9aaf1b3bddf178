/*
 * Maps a category number to one of six formula factories held in a fixed list, so callers get
 * either the factory itself or the formula keys it reports. The factories are created once per
 * instance and shared by both lookups, and a factory's position in the list is its category
 * number.
 */
package de.elrovan.formelsammlung.impl;

import de.elrovan.formelsammlung.api.IKategoriezuweiser;
import de.elrovan.formelsammlung.berechnungen.api.IFabrik;
import de.elrovan.formelsammlung.berechnungen.impl.AstronomieFabrik;
import de.elrovan.formelsammlung.berechnungen.impl.AtomphysikFabrik;
import de.elrovan.formelsammlung.berechnungen.impl.ElektrizitaetFabrik;
import de.elrovan.formelsammlung.berechnungen.impl.FormelFabrik;
import de.elrovan.formelsammlung.berechnungen.impl.MechanikFabrik;
import de.elrovan.formelsammlung.berechnungen.impl.OptikFabrik;
import de.elrovan.formelsammlung.berechnungen.impl.WaermelehreFabrik;

import java.util.List;

/**
 * Ordnet die sechs Kategorien der Formelsammlung ihren Fabriken zu, in der Reihenfolge der Texte
 * fs_gui7 bis fs_gui12.
 */
public final class Kategoriezuweiser implements IKategoriezuweiser {

	/** Eine Fabrik je Kategorie, Index = Nummer der Kategorie. */
	private final List<FormelFabrik> fabriken = List.of(
			new AstronomieFabrik(),
			new MechanikFabrik(),
			new OptikFabrik(),
			new ElektrizitaetFabrik(),
			new WaermelehreFabrik(),
			new AtomphysikFabrik());

	@Override
	public List<String> getFormelnFuerKategorie(final int kategorie) {
		// Valid numbers are 0 to 5. Any other value, for example 6 or -1, makes List.get throw
		// IndexOutOfBoundsException.
		return fabriken.get(kategorie).getFormelSchluessel();
	}

	@Override
	public IFabrik getFabrikFuerKategorie(final int kategorie) {
		return fabriken.get(kategorie);
	}
}
