/*
 * Recognizes six SIMBAD object type strings, which are short codes paired with long names, and
 * marks a matched object as a star of type Wolf-Rayet star.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

public class WolfRayetSternMapper implements SimbadObjektTypMapper {
  @Override
  public boolean istZustaendig(String simbadObjektTyp) {
    // Only exact, case-sensitive matches return true, and a null type throws NullPointerException
    // from the string switch.
    switch (simbadObjektTyp) {
      case "WR?":
      case "Possible Wolf-Rayet Star":
      case "C*":
      case "Carbon Star":
      case "WR*":
      case "Wolf-Rayet Star":
        return true;
      default:
        return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt objekt, String simbadObjektTyp) throws SQLException {
    objekt.setCategory(ObjektKategorie.STERNE);
    objekt.setObjekttyp("Wolf-Rayet-Stern");
  }
}
