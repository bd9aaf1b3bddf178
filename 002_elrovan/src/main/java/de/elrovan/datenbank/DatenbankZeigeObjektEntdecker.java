/*
 * Appends an object's discovery details to a text area as localised "label: value" lines.
 * addEntdeckerInfo calls the helpers in a fixed order: discovery method, date, then bibcode and
 * confirmation (only for planets and brown dwarfs), and finally the discoverer list. Every helper
 * except the confirmation line skips its output when the data is missing.
 */
package de.elrovan.datenbank;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import javax.swing.JTextArea;

public class DatenbankZeigeObjektEntdecker {

  private final ISprachcontainer i18n;

  public DatenbankZeigeObjektEntdecker(final ISprachcontainer i18nSprachcontainer) {
    this.i18n = i18nSprachcontainer;
  }

  public void addEntdeckerInfo(final IElrovanObjekt p, final JTextArea area, final ObjektKategorie kategorie) {
    this.addEntdeckungsmethode(p, area);

    this.addEntdeckungsdatum(p, area);

    if ((ObjektKategorie.PLANETEN.equals(kategorie)) || (ObjektKategorie.BR_ZWERGE.equals(kategorie))) {
      this.addBibCode(p, area);
      this.addEntdeckungBestaetigt(p, area);
    }
    this.zeigeEntdecker(p, area);
  }

  private void addEntdeckungBestaetigt(final IElrovanObjekt p, final JTextArea area) {
    // The boolean becomes the text "true" or "false", and that text is itself used as the
    // translation key.
    area.append(this.i18n.getString("db_m451") + ": "
        + this.i18n.getString("" + p.isEntdeckungBestaetigt()) + "\n");
  }

  private void addBibCode(final IElrovanObjekt p, final JTextArea area) {
    if (p.getBibCode() != null) {
      area.append(this.i18n.getString("db_m508") + ": " + p.getBibCode() + "\n");
    }
  }

  private void addEntdeckungsdatum(final IElrovanObjekt p, final JTextArea area) {
    if (!p.isEntdeckungsdatumUnbekannt()) {
      // A date beginning with "00." is shown as the year alone under its own label, while any
      // other known date is localised in full.
      if (p.getEntdeckungsdatum().startsWith("00.")) {
        area.append(this.i18n.getString("db_m509") + ": " + p.getEntdeckungsjahr() + "\n");
      } else {
        final String localisedDate = this.i18n.toLocalisedDate(p.getEntdeckungsdatum());
        area.append(this.i18n.getString("db_m127") + ": " + localisedDate + "\n");
      }
    }
  }

  private void addEntdeckungsmethode(final IElrovanObjekt p, final JTextArea area) {
    // The stored method text is translated into the current language before it is appended.
    if (!p.getEntdeckungsmethode().isEmpty()) {
      area.append(this.i18n.getString("db_m126") + ": "
          + this.i18n.getUebersetzungFuerAktuelleSprache(p.getEntdeckungsmethode()) + "\n");
    }

  }

  private void zeigeEntdecker(final IElrovanObjekt p, final JTextArea area) {
    if (!p.getDiscoverers().isEmpty()) {
      area.append(this.i18n.getString("db_m128") + ":\n");

      for (final Discoverer d : p.getDiscoverers()) {
        if (d.isPerson()) {
          area.append(d.getFirstname() + " " + d.getLastname() + ", ");
        } else {
          area.append(d.getProjectOrTelescopeName() + ", ");
        }
      }
      // Every name is followed by ", ", so cutting the last two characters of the whole area text
      // removes only the final separator; for example "A B, C, " becomes "A B, C".
      area.setText(area.getText().substring(0, area.getText().length() - 2));
      area.append("\n");
    }
  }


}
