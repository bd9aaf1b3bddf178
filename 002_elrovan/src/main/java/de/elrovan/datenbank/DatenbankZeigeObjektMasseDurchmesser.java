/*
 * Appends mass and diameter lines for an object to a text area, choosing the unit label by object
 * category. addMasse and addDurchmesser each pick a branch per category and hand planets to a
 * helper that converts the stored value. A planet orbiting the Sun gets an absolute figure in Kg
 * or Km, while other planets with small values get a second figure in another unit. The language
 * container is fetched from SprachcontainerFabrik in the constructor rather than passed in.
 */
package de.elrovan.datenbank;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import javax.swing.JTextArea;

public final class DatenbankZeigeObjektMasseDurchmesser {

  private final ISprachcontainer i18n;

  public DatenbankZeigeObjektMasseDurchmesser() {
    this.i18n = SprachcontainerFabrik.getSprachcontainer();
  }

  public void addMasse(final IElrovanObjekt elrovanObjekt, final ObjektKategorie kat,
      final JTextArea area) {
    // An unknown mass appends nothing at all.
    if (elrovanObjekt.isMasseUnbekannt()) {
      return;
    }
    if (kat.equals(ObjektKategorie.STERNE) || kat.equals(ObjektKategorie.GALAXIE_NEBEL)
        || kat.equals(ObjektKategorie.GALAXIENHAUFEN) || kat.equals(ObjektKategorie.STERNHAUFEN)
        || kat.equals(ObjektKategorie.SONSTIGES)) {
      area.append(this.i18n.getString("db_m103") + ": "
          + this.i18n.toLocalisedDouble(elrovanObjekt.getMasse()) + " "
          + this.i18n.getString("db_m101") + "\n");
      return;
    }

    if (kat.equals(ObjektKategorie.BR_ZWERGE)) {
      area.append(this.i18n.getString("db_m103") + ": "
          + this.i18n.toLocalisedDouble(elrovanObjekt.getMasse()) + " "
          + this.i18n.getString("db_m102") + "\n");
      return;
    }

    if (kat.equals(ObjektKategorie.PLANETEN)) {
      this.addMassePlaneten(elrovanObjekt, area);
      return;
    }
    // Any category not matched above falls back to the plain value in Kg.
    area.append(this.i18n.getString("db_m103") + ": "
        + this.i18n.toLocalisedDouble(elrovanObjekt.getMasse()) + " Kg\n");
  }

  /**
   * The checks run in order: the Sun test first, then value thresholds, so a planet around the Sun
   * never gets the threshold-based second figure.
   */
  private void addMassePlaneten(final IElrovanObjekt elrovanObjekt, final JTextArea area) {
    final String masse = this.i18n.toLocalisedDouble(elrovanObjekt.getMasse());
    /* 1,898×10^27 */
    if (this.isPlanetInSolarSystem(elrovanObjekt)) {
      // The stored value is scaled by 1.898E27 to give Kg; for example 1.0 shows 1.898E27 Kg,
      // followed by the raw value with the db_m102 unit in brackets.
      final String formattedValue = this.i18n.toLocalisedDouble(elrovanObjekt.getMasse() * 1.898E27);
      area.append(this.i18n.getString("db_m103") + ": " + formattedValue + " Kg (" + this.i18n.toLocalisedDouble(elrovanObjekt.getMasse())
          + " " + this.i18n.getString("db_m102") + ")\n");
    } else if (elrovanObjekt.getMasse() < 0.03) {
      // Below 0.03 the factor is 317.877..., so 0.01 shows about 3.18 with the db_m457 unit.
      final String formattedValue = this.i18n.toLocalisedDouble(elrovanObjekt.getMasse() * 317.87746903247404);
      area.append(this.i18n.getString("db_m103") + ": " + masse + " "
          + this.i18n.getString("db_m102") + " (" + formattedValue + " "
          + this.i18n.getString("db_m457") + ")\n");
    } else if (elrovanObjekt.getMasse() <= 0.25) {
      // From 0.03 up to and including 0.25 the factor is 18.539..., so 0.1 shows about 1.85 with
      // db_m458; larger values get no second figure.
      final String formattedValue = this.i18n.toLocalisedDouble(elrovanObjekt.getMasse() * 18.539490383676657);
      area.append(this.i18n.getString("db_m103") + ": " + masse + " "
          + this.i18n.getString("db_m102") + " (" + formattedValue + " "
          + this.i18n.getString("db_m458") + ")\n");
    } else {
      area.append(this.i18n.getString("db_m103") + ": " + masse + " "
          + this.i18n.getString("db_m102") + "\n");
    }
  }

  private boolean isPlanetInSolarSystem(final IElrovanObjekt elrovanObjekt) {
    // The match is exact and case-sensitive against either name, and calling equals on the literal
    // makes a null orbited object simply yield false.
    return "Sonne".equals(elrovanObjekt.getUmkreistObjekt())
        || "Sun".equals(elrovanObjekt.getUmkreistObjekt());
  }

  public void addDurchmesser(final IElrovanObjekt elrovanObjekt, final ObjektKategorie kat,
      final JTextArea area) {
    if (!elrovanObjekt.isDurchmesserUnbekannt()) {
      if (kat.equals(ObjektKategorie.GALAXIE_NEBEL) || kat.equals(ObjektKategorie.GALAXIENHAUFEN)
          || kat.equals(ObjektKategorie.STERNHAUFEN) || kat.equals(ObjektKategorie.SONSTIGES)) {
        // Extended objects show the value with a ' suffix and no unit label.
        area.append(this.i18n.getString("db_m97") + ": "
            + this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser()) + "'\n");
      } else if (kat.equals(ObjektKategorie.STERNE)) {
        area.append(this.i18n.getString("db_m97") + ": "
            + this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser()) + " "
            + this.i18n.getString("db_m98") + "\n");
      } else if (kat.equals(ObjektKategorie.BR_ZWERGE)) {
        area.append(this.i18n.getString("db_m97") + ": "
            + this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser()) + " "
            + this.i18n.getString("db_m99") + "\n");
      } else if (kat.equals(ObjektKategorie.PLANETEN)) {
        this.addDurchmesserPlaneten(elrovanObjekt, area);
      } else {
        area.append(this.i18n.getString("db_m97") + ": "
            + this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser()) + " km\n");
      }
    }

    // This is checked independently of the diameter above, so both lines can appear for one
    // object.
    if (!elrovanObjekt.isGalaxiendurchmesserInLyUnbekannt()) {
      area.append(this.i18n.getString("db_m100") + ": "
          + this.i18n.toLocalisedDouble(elrovanObjekt.getGalaxienDurchmesserInLy()) + " ly\n");
    }

  }

  private void addDurchmesserPlaneten(final IElrovanObjekt elrovanObjekt, final JTextArea area) {
    final String d = this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser());
    if (this.isPlanetInSolarSystem(elrovanObjekt)) {
      // For example 0.5 gives 71492 Km, followed by (0.5 db_m99).
      final String formattedValue = this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser() * 142984);
      area.append(this.i18n.getString("db_m97") + ": " + formattedValue + " Km (" + this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser())
          + " " + this.i18n.getString("db_m99") + ")\n");
    } else if (elrovanObjekt.getDurchmesser() < 0.15) {
      // Below 0.15 the factor is 11.194..., so 0.1 shows about 1.12 with db_m459.
      final String formattedValue = this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser() * 11.194418312950768);
      area.append(this.i18n.getString("db_m97") + ": " + d + " "
          + this.i18n.getString("db_m99") + " (" + formattedValue + " "
          + this.i18n.getString("db_m459") + ")\n");
    } else if (elrovanObjekt.getDurchmesser() <= 1) {
      // Up to and including 1 the factor is 2.883..., so 0.5 shows about 1.44 with db_m460; above
      // 1 only the raw value appears.
      final String formattedValue = this.i18n.toLocalisedDouble(elrovanObjekt.getDurchmesser() * 2.8831368115005653);
      area.append(this.i18n.getString("db_m97") + ": " + d + " "
          + this.i18n.getString("db_m99") + " (" + formattedValue + " "
          + this.i18n.getString("db_m460") + ")\n");
    } else {
      area.append(this.i18n.getString("db_m97") + ": " + d + " "
          + this.i18n.getString("db_m99") + "\n");
    }
  }


}
