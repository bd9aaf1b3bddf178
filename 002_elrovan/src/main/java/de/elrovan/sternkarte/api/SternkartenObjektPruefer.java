package de.elrovan.sternkarte.api;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

/**
 * Klasse zur Bestimmung, ob ein Himmelsobjekt für die Sternkarte anzeigbar ist.
 *
 */
public final class SternkartenObjektPruefer {

    /**
     * default constructor.
     */
    public SternkartenObjektPruefer() {
    }

    /**
     * Diese Methode prüft, ob ein Sternkartenobjekt genügend Informationen
     *		enthält, um auf der Sternkarte angezeigt werden zu können.
     * @param objekt Datenobjekt
     * @return false, wenn das Objekt nicht auf der Sternkarte darstellbar ist,
     *		true, wenn es als Punkt auf der Sternkarte erscheinen darf
     */
    public boolean isObjektInSternkarteAnzeigbar(final IElrovanObjekt objekt) {
		// Unknown apparent magnitude hides an object, except a dark nebula in category SONSTIGES.
		boolean sonstigesObjektMitScheinbarerHelligkeitAnzeigbar = !objekt.isScheinbareHelligkeitUnbekannt();
		ObjektKategorie objektKategorie = objekt.getCategory();
		String objekttyp = objekt.getObjekttyp();
		// Dunkelnebel sind auch ohne bekannte Helligkeit anzeigbar
		if (ObjektKategorie.SONSTIGES.equals(objektKategorie) && "Dunkelnebel".equals(objekttyp)) {
			sonstigesObjektMitScheinbarerHelligkeitAnzeigbar = true;
		}
		// Unknown coordinates always hide the object, dark nebulae included.
		boolean anzeigbar = !objekt.isKoordinatenUnbekannt()
            && sonstigesObjektMitScheinbarerHelligkeitAnzeigbar;
        
        return anzeigbar;
    }
}
