/*
 * Derives an object's distance from a parallax in arcseconds. The parsec value 1/p is multiplied
 * by 3.2616, rounded, and stored through setEntfernung.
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
 * Setzt die Entfernung aus der Parallaxe in Bogensekunden
 *
 */
public class ParallaxeBogensekundenCommand implements ITsvCommand  {
  
  private final ImportOption importOption;

  protected ParallaxeBogensekundenCommand(final ImportOption importOption) {
    this.importOption = importOption;
  }

  @Override
  public boolean execute(IElrovanObjekt zuVeraenderndesObjekt, String inData) throws SQLException {
    // This is the same gate as EntfernungPcCommand except that galaxies and nebulae are excluded:
    // only stars and brown dwarfs typed "Brauner Zwerg ohne Stern" qualify.
    if (ImportOptionHelper.useNewData(importOption, zuVeraenderndesObjekt.isEntfernungUnbekannt(), Check.isFilled(inData))
        && (ObjektKategorie.STERNE.equals(zuVeraenderndesObjekt.getCategory())
            || (ObjektKategorie.BR_ZWERGE.equals(zuVeraenderndesObjekt.getCategory())
                && zuVeraenderndesObjekt.getObjekttyp().equals("Brauner Zwerg ohne Stern")))) {
      double entfernung;
      final double parallaxe = Double.parseDouble(inData);
      // A zero or negative parallax yields no distance, so the object stays unchanged and false is
      // returned. Non-numeric text has already thrown NumberFormatException above.
      if (parallaxe > 0) {
        // aus Parallaxe in Bogensekunden erhaelt man die Entfernung in Parsec
        final double entfernungPc = 1 / parallaxe;
        entfernung = entfernungPc * 3.2616;
        // Values below 100 keep two decimals, and larger ones become whole numbers. For example, p
        // = 0.5 gives 2 pc, then 6.5232, stored as 6.52; p = 0.01 gives 100 pc, then 326.16,
        // stored as 326.
        if (entfernung < 100) {
          entfernung = Math.round(entfernung * 100) / 100.0;
        } else {
          entfernung = Math.round(entfernung);
        }
        return zuVeraenderndesObjekt.setEntfernung(entfernung);
      }
    }
    return false;
  }

}
