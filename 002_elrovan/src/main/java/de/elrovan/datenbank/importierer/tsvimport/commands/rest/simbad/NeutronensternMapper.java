/*
 * Maps the four SIMBAD neutron star codes to the star category with the type Neutronenstern.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

public class NeutronensternMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    switch (objekttyp) {
    case "N*?":
    case "Neutron Star Candidate":
    case "N*":
    case "Confirmed Neutron Star":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    // Both values are overwritten whatever they held before, unlike in SternUnmapbarMapper.
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp("Neutronenstern");
  }

}
