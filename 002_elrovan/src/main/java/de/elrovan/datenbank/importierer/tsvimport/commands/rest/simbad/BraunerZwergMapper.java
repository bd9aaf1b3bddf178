/*
 * Maps SIMBAD brown dwarf codes to the brown dwarf category. It chooses between two type names
 * depending on whether the object orbits something or carries a component-style catalogue name.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;
import java.util.List;

public class BraunerZwergMapper implements SimbadObjektTypMapper {

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.BR_ZWERGE);
    // Only an object with no orbited object and no name ending in B, C or D gets the "ohne Stern"
    // type. The distance commands require that type before they set a brown dwarf's distance.
    if (Check.isEmpty(zuVeraenderndesObjekt.getUmkreistObjekt()) && isKatalogWithoutComponent(zuVeraenderndesObjekt.getObjektNamen())) {
      zuVeraenderndesObjekt.setObjekttyp("Brauner Zwerg ohne Stern");
    } else {
      zuVeraenderndesObjekt.setObjekttyp("Brauner Zwerg");
    }
  }

  private boolean istBraunerZwerg(final String objekttyp) {
    switch (objekttyp) {
    case "BD?":
    case "Brown Dwarf Candidate":
    case "BD*":
    case "Brown Dwarf (M<0.08solMass)":
      return true;
    default:
      return false;
    }
  }

  @Override
  public boolean istZustaendig(String objekttyp) {
    return istBraunerZwerg(objekttyp);
  }
  
  private boolean isKatalogWithoutComponent(final List<String> katalogNamen) {
    for (final String name : katalogNamen) {
      // The suffix test is case-sensitive; for example, "XYZ 12 B" marks a component. An empty
      // name list counts as having no component.
      if (name.endsWith("B") || name.endsWith("C") || name.endsWith("D")) {
        return false;
      }
    }
    return true;
  }

}
