package de.elrovan.datenbank.importierer.tsvimport.api;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.sql.SQLException;

/**
 * Uebertraegt den Wert einer Spalte der TSV-Datei in das Objekt.
 */
public interface ITsvCommand {

  /**
   * @param zuVeraenderndesObjekt Objekt, das den Wert erhaelt
   * @param inData Zellinhalt der Spalte
   * @return true, wenn das Objekt geaendert wurde
   * @throws SQLException SQLException
   */
  boolean execute(IElrovanObjekt zuVeraenderndesObjekt, String inData) throws SQLException;
}
