/*
 * Maps SIMBAD semi-regular variable codes to the star category with the type Veraenderlicher
 * halbregelmaessig.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

public class VeraenderlicherHalbregelmaessigMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    switch (objekttyp) {
    case "sv?":
    case "Semi-regular variable candidate":
    // RS* is also a double-star code in DoppelOderMehrfachsternMapper, so the stored type depends
    // on how the caller picks among matching mappers.
    case "RS*":
    case "Variable of RS CVn type":
    case "sr*":
    case "Semi-regular pulsating Star":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp("Veraenderlicher halbregelmaessig");
  }

}
