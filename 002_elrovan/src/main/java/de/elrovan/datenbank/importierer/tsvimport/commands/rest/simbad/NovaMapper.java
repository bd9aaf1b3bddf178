/*
 * Maps SIMBAD nova, dwarf nova and nova-like codes to the star category with the type Nova.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

// TODO cataclysmic variables dabei?
public class NovaMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    switch (objekttyp) {
    case "NL*":
    case "Nova-like Star":
    // No* also matches DoppelOderMehrfachsternMapper, which gives it the double-star type. The
    // stored type depends on how the caller chooses among the matching mappers.
    case "No*":
    case "Nova":
    case "DN*":
    case "Dwarf Nova":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp("Nova");
  }

}
