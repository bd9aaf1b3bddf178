/*
 * Maps SIMBAD codes of irregular variables, including T Tau, Orion, flare, FU Ori and R CrB types,
 * to the star category with the type Veraenderlicher unregelmaessig.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

public class VeraenderlicherUnregelmaessigMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    // Each case must equal the input character for character, so the long descriptions only match
    // when the data spells them exactly as listed.
    switch (objekttyp) {
    case "TT?":
    case "T Tau star Candidate":
    case "TT*":
    case "T Tau-type Star":
    case "Ir*":
    case "Variable Star of irregular type":
    case "Or*":
    case "Variable Star of Orion Type":
    case "Fl*":
    case "Flare Star":
    case "FU*":
    case "Variable Star of FU Ori type":
    case "RC*":
    case "Variable Star of R CrB type":
    case "RC?":
    case "Variable Star of R CrB type candiate":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    // Earlier category and type values are overwritten unconditionally, whatever another mapper
    // stored before.
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp("Veraenderlicher unregelmaessig");
  }

}
