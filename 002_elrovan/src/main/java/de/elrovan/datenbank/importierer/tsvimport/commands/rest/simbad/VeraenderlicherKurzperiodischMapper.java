/*
 * Maps SIMBAD short-period variable codes, such as RR Lyr, Cepheid and delta Sct types, to the
 * star category with the type Veraenderlicher kurzperiodisch.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;

public class VeraenderlicherKurzperiodischMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    // Only an exact, case-sensitive match of a short code or its long description counts. A null
    // objekttyp throws NullPointerException in the switch.
    switch (objekttyp) {
    case "RR?":
    case "Possible Star of RR Lyr type":
    case "RR*":
    case "Variable Star of RR Lyr type":
    case "Ce?":
    case "Possible Cepheid":
    case "Ce*":
    case "Cepheid variable Star":
    case "a2*":
    case "Variable Star of alpha2 CVn type":
    // BY* is also a double-star code in DoppelOderMehrfachsternMapper, so the stored type depends
    // on how the caller picks among matching mappers.
    case "BY*":
    case "Variable of BY Dra type":
    case "dS*":
    case "Variable Star of delta Sct type":
    case "WV*":
    case "Variable Star of W Vir type":
    case "bC*":
    case "Variable Star of beta Cep type":
    case "cC*":
    case "Classical Cepheid (delta Cep type)":
    case "gD*":
    case "Variable Star of gamma Dor type":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
    zuVeraenderndesObjekt.setObjekttyp("Veraenderlicher kurzperiodisch");
  }

}
