/*
 * Recognizes the SIMBAD object type codes and long names for white dwarfs, and marks a matched
 * object as a star of type white dwarf.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

public class WeisserZwergMapper implements SimbadObjektTypMapper {
  @Override
  public boolean istZustaendig(String simbadObjektTyp) {
    // Only exact, case-sensitive matches return true, and a null type throws NullPointerException
    // from the string switch.
    switch (simbadObjektTyp) {
      case "WD?":
      case "White Dwarf Candidate":
      case "WD*":
      case "White Dwarf":
      case "ZZ*":
      case "Pulsating White Dwarf":
        return true;
      default:
        return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt objekt, String simbadObjektTyp) throws SQLException {
    objekt.setCategory(ObjektKategorie.STERNE);
    objekt.setObjekttyp("Weisser Zwerg");
  }
}
