/*
 * Reads spectral types, a second numeric spectral-type table and luminosity classes through the
 * query factory of the injected IDatenbankverbinder, which must already be open. Each method runs
 * one select and returns a list or a single id. Categories are resolved by name through a scalar
 * subquery on the category table.
 */
package de.elrovan.datenbankkern.impl.kategorien;

import com.google.inject.Inject;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.kategorien.ISterneRepository;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QLumin;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Read only repository fuer Spektraltypen und Leuchtkraftklassen.
 */
public final class SterneRepository implements ISterneRepository {
  private final IDatenbankverbinder datenbankverbinder;

  private final QSpektraltyp qSpektraltyp = QSpektraltyp.spektraltyp;
  private final QSpektraltyp2 qSpektraltyp2 = QSpektraltyp2.spektraltyp2;
  private final QLumin qLeuchtkraftklassen = QLumin.lumin;
  private final QKategorie qKategorie = QKategorie.kategorie;

  /**
   * Constructor.
   *
   * @param datenbankverbinder Datenbank
   */
  @Inject
  public SterneRepository(IDatenbankverbinder datenbankverbinder) {
    this.datenbankverbinder = datenbankverbinder;
  }

  /**
   * A null or empty kategorieName returns every type; otherwise a type's kid must equal the id
   * found for that name. An unknown name yields an empty list, and several categories sharing the
   * name make the scalar subquery fail.
   */
  @Override
  public List<String> getSpektraltypen(String kategorieName) throws SQLException {
    if (kategorieName == null || kategorieName.isEmpty()) {
      return datenbankverbinder
          .getQueryFactory()
          .select(qSpektraltyp.typ)
          .from(qSpektraltyp)
          .fetch();
    }
    return datenbankverbinder
        .getQueryFactory()
        .select(qSpektraltyp.typ)
        .from(qSpektraltyp)
        .where(qSpektraltyp.kid
            .eq(SQLExpressions.select(qKategorie.id)
                .from(qKategorie)
                .where(qKategorie.name.eq(kategorieName))))
        .fetch();
  }

  @Override
  public List<Double> getSpektraltypen2(boolean alleWerte) throws SQLException {
    // Copied into an ArrayList so that entries can be removed from the fetched result.
    List<Double> typen = new ArrayList<>(datenbankverbinder
        .getQueryFactory()
        .select(qSpektraltyp2.typ)
        .from(qSpektraltyp2)
        .fetch());
    if (!alleWerte) {
      // ohne alleWerte fallen 0.25 sowie 10 bis 13 in Halbschritten heraus
      typen.remove(0.25);
      // i runs through 10, 10.5 and so on up to 13.0, eight values in all; values missing from the
      // table are simply ignored.
      for (double i = 10; i < 13.5; i += 0.5) {
        typen.remove(i);
      }
    }
    return typen;
  }

  @Override
  public List<String> getLeuchtkraftklassen() throws SQLException {
    return datenbankverbinder
        .getQueryFactory()
        .select(qLeuchtkraftklassen.typ)
        .from(qLeuchtkraftklassen)
        .fetch();
  }

  @Override
  public Integer getIDFuerSpektraltyp(String typ, String kategorieName) throws SQLException {
    // fetchFirst returns the first matching id, or null when no row matches, which includes an
    // unknown category name.
    return datenbankverbinder
        .getQueryFactory()
        .select(qSpektraltyp.id)
        .from(qSpektraltyp)
        .where(qSpektraltyp.typ
            .eq(typ)
            .and(qSpektraltyp.kid
                .eq(SQLExpressions.select(qKategorie.id)
                    .from(qKategorie)
                    .where(qKategorie.name.eq(kategorieName)))))
        .fetchFirst();
  }

  @Override
  public Integer getIDFuerSpektraltyp2(final double typ) throws SQLException {
    // Matches by exact double equality, so typ must equal the stored value precisely.
    return datenbankverbinder
        .getQueryFactory()
        .select(qSpektraltyp2.id)
        .from(qSpektraltyp2)
        .where(qSpektraltyp2.typ.eq(typ))
        .fetchFirst();
  }

  @Override
  public Integer getIDFuerLeuchtkraftklasse(final String typ) throws SQLException {
    return datenbankverbinder
        .getQueryFactory()
        .select(qLeuchtkraftklassen.id)
        .from(qLeuchtkraftklassen)
        .where(qLeuchtkraftklassen.typ.eq(typ))
        .fetchFirst();
  }
}
