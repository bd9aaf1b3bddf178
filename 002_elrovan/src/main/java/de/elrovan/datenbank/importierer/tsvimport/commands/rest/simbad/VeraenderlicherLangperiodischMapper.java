/*
 * Maps SIMBAD long-period variable codes, covering Mira and RV Tau types, to the star category
 * with the type Veraenderlicher langperiodisch.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

public class VeraenderlicherLangperiodischMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    switch (objekttyp) {
    case "LP?":
    case "Long Period Variable candidate":
    case "Mi?":
    case "Mira candidate":
    case "RV*":
    case "Variable Star of RV Tau type":
    case "LP*":
    case "Long-period variable star":
    case "Mi*":
    case "Variable Star of Mira Cet type":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    // Category and type are replaced regardless of their earlier values, so a later mapper call
    // decides the final type.
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp("Veraenderlicher langperiodisch");
  }

}
