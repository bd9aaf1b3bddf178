/*
 * Recognizes SIMBAD codes for eclipsing-binary candidates, in short or long form, and sets the
 * object to the star category with the candidate star type.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.StarObjectType;

import java.sql.SQLException;

/**
 * Kandidaten für Bedeckungsveränderliche laut SIMBAD.
 */
public class BedeckungsveraenderlicherKandidatMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    // The comparison is exact and case-sensitive: "EB?" matches, "eb?" does not.
    switch (objekttyp) {
    case "EB?":
    case "EclBin_Candidate":
    case "Eclipsing Binary Candidate":
    case "Eclipsing binary candidate":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp(StarObjectType.ECLIPSING_BINARY_CANDIDATE.getTypeName());
  }

}
