/*
 * Category lookups: data ids and counts per category name, the total across categories, all
 * category names, an object's category by name or by id, and a category row or id.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.querydsl5.Kategorie;

import java.sql.SQLException;
import java.util.List;

/**
 * Repository für Kategorien.
 *
 *
 */
public interface IKategorienRepository {

	List<Integer> getDatenidsFuerKategorie(String kategoriename) throws SQLException;

	int getAnzahl(String kategorie) throws SQLException;

	int getAnzahlAllerKategorien();

	List<String> getKategorien() throws SQLException;

	String getKategorieFuerObjekt(String objektname);

	String getKategorieFuerObjekt(int objektid);

	Kategorie read(int id) throws SQLException;

	Integer getId(ObjektKategorie objektkategorie);

}
