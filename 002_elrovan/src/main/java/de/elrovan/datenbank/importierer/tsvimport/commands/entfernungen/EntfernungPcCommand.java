/*
 * Sets an object's distance from a parsec value in a TSV column by multiplying it by 3.2616, and
 * reports whether setEntfernung accepted the new value.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.entfernungen;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.importierer.tsvimport.api.ITsvCommand;
import de.elrovan.datenbank.importierer.tsvimport.api.ImportOption;
import de.elrovan.datenbank.importierer.tsvimport.api.ImportOptionHelper;

import java.sql.SQLException;

/**
 * Setzt die Entfernung aus einer Angabe in Parsec
 *
 */
public class EntfernungPcCommand implements ITsvCommand  {
  
  private final ImportOption importOption;

  protected EntfernungPcCommand(final ImportOption importOption) {
    this.importOption = importOption;
  }

  @Override
  public boolean execute(IElrovanObjekt zuVeraenderndesObjekt, String inData) throws SQLException {
    // The command applies only when ImportOptionHelper.useNewData agrees, given the option,
    // whether the distance is still unknown and whether inData is filled. It also applies only to
    // stars, galaxies or nebulae, and brown dwarfs typed exactly "Brauner Zwerg ohne Stern" as
    // BraunerZwergMapper assigns it.
    if (ImportOptionHelper.useNewData(importOption, zuVeraenderndesObjekt.isEntfernungUnbekannt(), Check.isFilled(inData))
        && (ObjektKategorie.STERNE.equals(zuVeraenderndesObjekt.getCategory())
            || ObjektKategorie.GALAXIE_NEBEL.equals(zuVeraenderndesObjekt.getCategory())
            || (ObjektKategorie.BR_ZWERGE.equals(zuVeraenderndesObjekt.getCategory())
                && zuVeraenderndesObjekt.getObjekttyp().equals("Brauner Zwerg ohne Stern")))) {
      // Non-numeric text throws NumberFormatException to the caller. For example, 10 becomes
      // 32.616, stored without the rounding the parallax commands apply.
      final double entfernungPc = Double.parseDouble(inData);
      return zuVeraenderndesObjekt.setEntfernung(entfernungPc * 3.2616);
    }
    return false;
  }

}
