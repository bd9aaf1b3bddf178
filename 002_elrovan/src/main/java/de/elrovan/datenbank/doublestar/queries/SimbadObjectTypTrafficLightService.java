/*
 * Maps a short SIMBAD object type to a traffic-light icon for the double-star check by asking
 * three importer mappers whether they handle that type. The mappers are created once per service
 * instance and reused across calls.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.core.Check;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.BedeckungsveraenderlicherKandidatMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.BedeckungsveraenderlicherMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.DoppelOderMehrfachsternMapper;
import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Bewertet einen SIMBAD-Objekttyp für die Doppelsternprüfung.
 */
public class SimbadObjectTypTrafficLightService {

    private final DoppelOderMehrfachsternMapper doppelsternMapper = new DoppelOderMehrfachsternMapper();
    private final BedeckungsveraenderlicherMapper bedeckungsveraenderlicherMapper = new BedeckungsveraenderlicherMapper();
    private final BedeckungsveraenderlicherKandidatMapper kandidatMapper = new BedeckungsveraenderlicherKandidatMapper();

    /**
     * @param objectTypeShort SIMBAD-Objekttyp, z.B. "EB*"
     * @return grün für Doppel-, Mehrfachsterne und Bedeckungsveränderliche, gelb für Kandidaten
     *         von Bedeckungsveränderlichen, sonst rot
     */
    public IconPoolCustom getTrafficLightForDoubleStar(final String objectTypeShort) {
        // Null or empty input is red without consulting any mapper.
        if (Check.isEmpty(objectTypeShort)) {
            return IconPoolCustom.AMPEL_ROT;
        }
        // The green mappers are asked before the candidate mapper. A type that both a green mapper
        // and the candidate mapper accept therefore comes out green, and reordering these checks
        // would change that.
        if (doppelsternMapper.istZustaendig(objectTypeShort) || bedeckungsveraenderlicherMapper.istZustaendig(objectTypeShort)) {
            return IconPoolCustom.AMPEL_GRUEN;
        }
        if (kandidatMapper.istZustaendig(objectTypeShort)) {
            return IconPoolCustom.AMPEL_GELB;
        }
        // Any type that no mapper accepts falls through to red.
        return IconPoolCustom.AMPEL_ROT;
    }
}
