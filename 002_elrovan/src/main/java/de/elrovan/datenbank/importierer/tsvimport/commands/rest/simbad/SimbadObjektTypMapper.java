package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.sql.SQLException;

/**
 * Ordnet einen SIMBAD-Objekttyp (Kurzform wie "EB*" oder Langform wie "Eclipsing Binary") der
 * Kategorie und dem Objekttyp eines Elrovan-Objektes zu.
 */
public interface SimbadObjektTypMapper {

  /**
   * @param objekttyp SIMBAD-Objekttyp
   * @return ob dieser Mapper den Objekttyp abbildet
   */
  boolean istZustaendig(String objekttyp);

  /**
   * Setzt Kategorie und Objekttyp des Objektes passend zum SIMBAD-Objekttyp.
   */
  void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException;

}
