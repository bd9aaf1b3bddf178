/*
 * Sets an object's category from a TSV column that holds the exact name of an ObjektKategorie
 * constant.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.importierer.tsvimport.api.ITsvCommand;
import de.elrovan.datenbank.importierer.tsvimport.api.ImportOption;
import de.elrovan.datenbank.importierer.tsvimport.api.ImportOptionHelper;

import java.sql.SQLException;

public class KategorieCommand implements ITsvCommand {
  
  private final ImportOption importOption;

  protected KategorieCommand(final ImportOption importOption) {
    this.importOption = importOption;
  }

  @Override
  public boolean execute(IElrovanObjekt zuVeraenderndesObjekt, String inData) throws SQLException {
    // A null category counts as unknown for ImportOptionHelper.useNewData. valueOf accepts only
    // exact constant names such as STERNE and throws IllegalArgumentException for anything else.
    if (ImportOptionHelper.useNewData(importOption, zuVeraenderndesObjekt.getCategory() == null, Check.isFilled(inData))) {
      return zuVeraenderndesObjekt.setCategory(ObjektKategorie.valueOf(inData));
    }
    return false;
  }

}
