/*
 * Works like ParallaxeBogensekundenCommand, but the parallax is read in milliarcseconds. The value
 * is divided by 1000 before 1/p gives parsec, which is then multiplied by 3.2616, rounded and
 * stored.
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
 * Setzt Entfernung aus Parallaxe in Milli-Bogensekunden
 *
 */
public class ParallaxeCommand implements ITsvCommand  {
  
  private final ImportOption importOption;

  protected ParallaxeCommand(final ImportOption importOption) {
    this.importOption = importOption;
  }

  @Override
  public boolean execute(IElrovanObjekt zuVeraenderndesObjekt, String inData) throws SQLException {
    // The command applies only to stars and brown dwarfs typed "Brauner Zwerg ohne Stern". It also
    // needs ImportOptionHelper.useNewData to allow it for the current distance state and the
    // input.
    if (ImportOptionHelper.useNewData(importOption, zuVeraenderndesObjekt.isEntfernungUnbekannt(), Check.isFilled(inData))
        && (ObjektKategorie.STERNE.equals(zuVeraenderndesObjekt.getCategory())
            || (ObjektKategorie.BR_ZWERGE.equals(zuVeraenderndesObjekt.getCategory())
                && zuVeraenderndesObjekt.getObjekttyp().equals("Brauner Zwerg ohne Stern")))) {
      double entfernung;
      final double parallaxe = Double.parseDouble(inData);
      // Non-positive values are skipped and return false. Non-numeric text throws
      // NumberFormatException in the parse above.
      if (parallaxe > 0) {
        // aus Parallaxe in Bogensekunden erhaelt man die Entfernung in Parsec
        final double entfernungPc = 1 / (parallaxe / 1000);
        entfernung = entfernungPc * 3.2616;
        // For example, 768.5 becomes 0.7685 arcseconds, about 1.3012 pc, then 4.2441 after
        // scaling, stored as 4.24. A value of 10 gives 100 pc and 326.16, stored as 326.
        if (entfernung < 100) {
            entfernung = Math.round(entfernung * 100) / 100.;
        } else {
            entfernung = Math.round(entfernung);
        }
        return zuVeraenderndesObjekt.setEntfernung(entfernung);
      }
    }
    return false;
  }

}
