/*
 * Recognizes SIMBAD codes for confirmed eclipsing binaries, including the Algol, beta Lyr and W
 * UMa subtypes, and maps all of them to one star type.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.StarObjectType;

import java.sql.SQLException;

/**
 * Bedeckungsveränderliche laut SIMBAD.
 */
public class BedeckungsveraenderlicherMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    // The comparison is exact and case-sensitive; these codes do not overlap with the candidate
    // mapper's, so their order in the mapper list does not change results.
    switch (objekttyp) {
    case "EB*":
    case "EclBin":
    case "Eclipsing Binary":
    case "Eclipsing binary":
    case "Al*":
    case "Eclipsing binary of Algol type":
    case "bL*":
    case "Eclipsing binary of beta Lyr type":
    case "WU*":
    case "Eclipsing binary of W UMa type":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp(StarObjectType.ECLIPSING_BINARY.getTypeName());
  }

}
