/*
 * Builds the right-click popup menu for an object in the database dialog, and each entry jumps
 * somewhere when it is chosen. erzeugeKontextmenu adds entries in a fixed order: parent object,
 * child objects, double-star components, star map, then the ADS bibcode link, each only when the
 * object has the matching data. Most entries call springeZuObjekt on the dialog passed to the
 * constructor, and an SQLException thrown there is logged rather than shown. The star-map entry
 * goes through a SternkartenFabrik built from the coordinate format, and the bibcode entry goes
 * through an AdsBrowserService.
 */
package de.elrovan.datenbank;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datenbank.ads.AdsBrowserService;
import de.elrovan.datenbank.api.IDatenbankDialog;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sternkarte.api.SternkartenFabrik;
import de.elrovan.sternkarte.api.SternkartenObjektPruefer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public final class DatenbankDialogKontextmenu {
  private final ISprachcontainer i18n;
  private final IDatenbankDialog datenbankDialog;
  private final ILogging logging;
  private final SternkartenFabrik sternkartenFabrik;
  private final SternkartenObjektPruefer sternkartenObjektPruefer;
  private final AdsBrowserService adsBrowserService;

  /**
   * The coordinate format is only handed to the star-map factory. The object checker, factory and
   * ADS service are created once here and reused by every popup this instance builds.
   */
  public DatenbankDialogKontextmenu(final ISprachcontainer i18nSprachcontainer,
      final KoordinatenFormat format, final IDatenbankDialog datenbankDialogParameter) {
    this.i18n = i18nSprachcontainer;
    this.datenbankDialog = datenbankDialogParameter;
    this.logging = LoggingFactory.getLoggerForClass(this.getClass());

    this.sternkartenObjektPruefer = new SternkartenObjektPruefer();
    this.sternkartenFabrik = new SternkartenFabrik(format);
    this.adsBrowserService = new AdsBrowserService();
  }

  /**
   * Get menu after right click.
   *
   * @param p Planetensucheobjekt
   * @param doppelstern Komponenten
   * @return PopupMenu
   */
  public JPopupMenu erzeugeKontextmenu(final IElrovanObjekt p, final String doppelstern) {
    final JPopupMenu popup = new JPopupMenu();
    // Entries are appended in the order of the checks below, so a parent entry, when present, is
    // always first in the menu.
    final String umkreist = p.getUmkreistObjekt();
    if (!umkreist.isEmpty()) {
      final JMenuItem menuItem = this.erzeugePopupMenuItemSpringeZuElternobjekt(umkreist);
      popup.add(menuItem);
    }

    final Set<String> kindobjekte = p.getWirdUmkreistVonNamen();
    // The helper returns its items already sorted by name; with ten or more children it returns a
    // single item that opens a chooser.
    if (!kindobjekte.isEmpty()) {
      final List<JMenuItem> menuItems = this.erzeugePopupMenuItemSpringeZuKindobjekt(kindobjekte);

      for (final JMenuItem menuItem : menuItems) {
        popup.add(menuItem);
      }
    }

    // The double-star string is read as a comma-separated list of component names, and each name
    // becomes its own entry.
    if (!doppelstern.isEmpty()) {
      final List<JMenuItem> menuItems = this.erzeugePopupMenuItemGotoDoppelsternkomponente(doppelstern);
      for (final JMenuItem menuItem : menuItems) {
        popup.add(menuItem);
      }
    }

    // The star-map entry is added only for objects the checker accepts.
    final boolean sternkarte = this.sternkartenObjektPruefer.isObjektInSternkarteAnzeigbar(p);
    if (sternkarte) {
      final JMenuItem item = this.erzeugePopupMenuItemGotoStarMap(p);
      popup.add(item);
    }
    // The ADS entry is skipped only for a null bibcode, so an empty bibcode still gets an entry.
    if (p.getBibCode() != null) {
      popup.add(createAdsBibCodeEntry(p));
    }
    return popup;
  }

  /**
   * The listener reads the bibcode again at click time rather than capturing the value from when
   * the menu was built.
   */
  private JMenuItem createAdsBibCodeEntry(final IElrovanObjekt elrovanObjekt) {
    final JMenuItem menuItemGoToAds = new JMenuItem(this.i18n.getString("db_m510"));
    menuItemGoToAds.addActionListener(event ->
            this.adsBrowserService.openBibcode(elrovanObjekt.getBibCode()));
    return menuItemGoToAds;
  }

  /**
   * Used only when there are ten or more children: the single item opens a selection dialog that
   * lists every name in the list's order, preselects the first, and jumps to the chosen one.
   */
  private JMenuItem erzeugeMenuItemFuerAlleKindobjekte(final List<String> kindobjekte) {
    final JMenuItem item = new JMenuItem(this.i18n.getString("db_m445") + " ...");
    item.addActionListener(event -> {
      // JOptionPane needs an Object array. The caller passes only lists of ten or more names, so
      // possibilities[0] always exists.
      final Object[] possibilities = new Object[kindobjekte.size()];
      int counter = 0;
      for (final String string : kindobjekte) {
        possibilities[counter] = string;
        counter++;
      }
      final Object auswahl = JOptionPane.showInputDialog(null,
          DatenbankDialogKontextmenu.this.i18n.getString("db_m19"),
          DatenbankDialogKontextmenu.this.i18n.getString("db_m20"), JOptionPane.QUESTION_MESSAGE,
          null, possibilities, possibilities[0]);

      // showInputDialog returns null when the dialog is cancelled, and then nothing happens.
      if (auswahl != null) {
        final String objektname = auswahl.toString();
        try {
          DatenbankDialogKontextmenu.this.datenbankDialog.springeZuObjekt(objektname);
        } catch (final SQLException sqle) {
          DatenbankDialogKontextmenu.this.logging.error(sqle);
        }
      }

    });
    return item;
  }

  private JMenuItem erzeugeMenuItemFurEinKindobjekt(final String kindobjekt) {
    final JMenuItem item = new JMenuItem(this.i18n.getString("db_m445") + " " + kindobjekt);
    item.addActionListener(event -> {
      try {
        DatenbankDialogKontextmenu.this.datenbankDialog.springeZuObjekt(kindobjekt);
      } catch (final SQLException sqle) {
        DatenbankDialogKontextmenu.this.logging.error(sqle);
      }
    });
    return item;
  }

  private List<JMenuItem> erzeugePopupMenuItemGotoDoppelsternkomponente(final String doppelsternKomponenten) {
    // For example "A, B" splits into "A" and " B", and trimming turns both the labels and the jump
    // targets into "A" and "B".
    final String[] komponenten = doppelsternKomponenten.split(",");
    final List<JMenuItem> menuItemList = new ArrayList<>(komponenten.length);

    for (final String komponente : komponenten) {
      final JMenuItem menuItemDoppelsternGoto = new JMenuItem(
          this.i18n.getString("db_m448") + " " + komponente.trim());
      menuItemDoppelsternGoto.addActionListener(event -> {
        try {
          DatenbankDialogKontextmenu.this.datenbankDialog.springeZuObjekt(komponente.trim());
        } catch (final SQLException sqle) {
          DatenbankDialogKontextmenu.this.logging.error(sqle);
        }
      });
      menuItemList.add(menuItemDoppelsternGoto);
    }
    return menuItemList;
  }

  private JMenuItem erzeugePopupMenuItemGotoStarMap(final IElrovanObjekt p) {
    final JMenuItem item = new JMenuItem(this.i18n.getString("db_m446"));
    item.addActionListener(event -> {
      try {
        // Only the first of the object's names is used to open the star map, and an SQLException
        // while building it is logged.
        final String wikiNameObjekt = p.getObjektNamen().getFirst();
        DatenbankDialogKontextmenu.this.sternkartenFabrik.getInstance(wikiNameObjekt).show();
      } catch (final SQLException sqle) {
        DatenbankDialogKontextmenu.this.logging.error(sqle);

      }
    });
    return item;
  }

  private JMenuItem erzeugePopupMenuItemSpringeZuElternobjekt(final String elternobjekt) {
    final JMenuItem item = new JMenuItem(this.i18n.getString("db_m444") + " " + elternobjekt);
    item.addActionListener(event -> {
      try {
        DatenbankDialogKontextmenu.this.datenbankDialog.springeZuObjekt(elternobjekt);
      } catch (final SQLException sqle) {
        DatenbankDialogKontextmenu.this.logging.error(sqle);
      }
    });
    return item;
  }

  private List<JMenuItem> erzeugePopupMenuItemSpringeZuKindobjekt(final Set<String> kindobjekte) {
      final List<JMenuItem> items = new ArrayList<>(kindobjekte.size());

      // The names are copied into a list and sorted in natural String order, so both the single
      // entries and the chooser list are alphabetical.
      final List<String> tempList = new ArrayList<>(kindobjekte);
      Collections.sort(tempList);

      // For example 9 children yield 9 separate items, while 10 children yield one chooser item.
      if (tempList.size() < 10) {
        for (final String kindobjekt : tempList) {
          final JMenuItem item = this.erzeugeMenuItemFurEinKindobjekt(kindobjekt);
          items.add(item);
        }
      } else {
        final JMenuItem item = this.erzeugeMenuItemFuerAlleKindobjekte(tempList);
        items.add(item);
      }
      return items;
    }


}
