/*
 * Maps SIMBAD codes of variables without a more specific class, such as suspected, eruptive,
 * rotational and cataclysmic variables, to the star category with the type Veraenderlicher
 * unbekannten Typs.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

public class VeraenderlicherUnbekannterTypMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    switch (objekttyp) {
    case "El*":
    case "Ellipsoidal variable Star":
    // CV* is also a double-star code in DoppelOderMehrfachsternMapper, so which type is stored
    // depends on how the caller picks among matching mappers.
    case "CV*":
    case "Cataclysmic Variable Star":
    case "DQ*":
    case "CV DQ Her type (intermediate polar)":
    case "V*?":
    case "Star suspected of Variability":
    case "V*":
    case "Variable Star":
    case "Er*":
    case "Eruptive variable Star":
    case "Ro*":
    case "Rotationally variable Star":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp("Veraenderlicher unbekannten Typs");
  }

}
