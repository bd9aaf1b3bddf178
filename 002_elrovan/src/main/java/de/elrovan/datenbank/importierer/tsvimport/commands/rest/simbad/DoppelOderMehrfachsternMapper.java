/*
 * Maps SIMBAD codes for binaries and for double or multiple stars to the star category. Binary
 * codes get the real double-star type, and the double-or-multiple codes get the multi-star type.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.StarObjectType;

import java.sql.SQLException;

public class DoppelOderMehrfachsternMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    // Matching is exact and case-sensitive, which is why spelling variants are listed separately.
    // RS*, BY*, CV* and No* also match other mappers, so which type is stored depends on how the
    // caller chooses among matching mappers.
    return istDoppelstern(objekttyp) || istMehrfachstern(objekttyp);
  }

  private boolean istDoppelstern(final String objekttyp) {
    switch (objekttyp) {
    case "SB*":
    case "SB?":
    case "Spectroscopic binary":
    case "Spectroscopic Binary":
    case "BY*":
    case "BY?":
    case "BY Dra Variable":
    case "RS*":
    case "RS?":
    case "RS CVn Variable":
    case "Sy*":
    case "Sy?":
    case "Symbiotic Star":
    case "XB*":
    case "XB?":
    case "X-ray Binary":
    case "LXB":
    case "LX?":
    case "Low Mass X-ray Binary":
    case "HXB":
    case "HX?":
    case "High Mass X-ray Binary":
    case "*i*":
    case "Star in double system":
    case "CV*":
    case "CV?":
    case "Cataclysmic Binary":
    case "No*":
    case "No?":
    case "Classical Nova":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    // The category is set even when neither list matches, in which case the type keeps its value.
    // The two lists share no code, so their check order does not change the result.
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    // falls Doppelstern
    if (istDoppelstern(objekttyp)) {
      zuVeraenderndesObjekt.setObjekttyp(StarObjectType.DOUBLE_STAR_REAL.getTypeName());
    } else if (istMehrfachstern(objekttyp)) {
      zuVeraenderndesObjekt.setObjekttyp(StarObjectType.MULTI_STAR_SYSTEM.getTypeName());
    }
  }

  private boolean istMehrfachstern(final String objekttyp) {
    switch (objekttyp) {
    case "**":
    case "**?":
    case "Double or multiple star":
    case "Double or Multiple Star":
      return true;
    default:
      return false;
    }
  }

}
