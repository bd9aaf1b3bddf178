package de.elrovan.datenbank.importierer.xml;

import de.elrovan.core.Check;
import de.elrovan.datenbank.importierer.xml.dtos.XmlElement;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Teilt alle XML-Elemente in nach Verweis-Konsistenz geordnete Listen auf.
 * So können die Einträge in einer Liste gleichzeitig importiert werden,
 * da kein Verweis auf ein Objekt in einer späteren Liste existiert.
 */
public class PsObjektListenGruppierer {

  private final ILogging logging = LoggingFactory.getLoggerForClass(getClass());

  /**
   * Teilt alle XML-Elemente in nach Verweis-Konsistenz geordnete Listen auf.
   *
   * Die erste Liste enthält alle Elemente ohne Verweise,
   * Liste 2 die Objekte, die auf Objekte in Liste 1 verweisen,
   * Liste 3 die Objekte, die auf Objekte in Liste 2 verweisen.
   *
   * @param elemente Die XML-Elemente, die sortiert werden sollen
   * @return Liste von Listen von XML-Elementen
   */
  public List<List<XmlElement>> teileListeNachImportReihenfolge(List<XmlElement> elemente) {
    // Liste aller Listen von Elementen
    List<List<XmlElement>> importLists = new ArrayList<>();
    // Initialisiere die grundlegende Liste für Objekte ohne Verweise
    importLists.add(new ArrayList<>());

    // This maps each object name to its list index (level). A name seen again takes the latest
    // level.
    Map<String, Integer> referenzLookup = new HashMap<>();
    // Each key is an element's name list, and each value is a one-entry map from the parent name
    // to the element. Keys are compared by identity, so pending elements with equal names are all
    // kept. The loop below iterates over a copy, so entries can be removed during it.
    Map<List<String>, Map<String, XmlElement>> verweise = new IdentityHashMap<>();

    // für jedes Element aus der gegebenen Liste die passende Liste ermitteln
    // oder den Verweis zurückstellen
    for (XmlElement element : elemente) {
      boolean hatVerweis = false;
      String verweisName = null;
      List<String> namen = new ArrayList<>();
      // Only the first filled reference counts. Names listed after the reference child are not
      // collected.
      for (XmlElement child : element.getChildren()) {
        if ("name".equals(child.getName())) {
          namen.add(child.getValue());
        } else if ("referenz".equals(child.getName()) && Check.isFilled(child.getValue())) {
          hatVerweis = true;
          verweisName = child.getValue();
          break;
        }
      }

      if (hatVerweis) {
        // Objekt besitzt Verweis
        Integer referenzKey = referenzLookup.get(verweisName);
        if (referenzKey != null) {
          // Example: A has no reference and goes to level 0. B refers to A and goes to level 1. C
          // refers to B and goes to level 2.
          insertObjectInOrder(referenzKey, importLists, element, namen, referenzLookup);
        } else {
          Map<String, XmlElement> verweis = new ConcurrentHashMap<>();
          verweis.put(verweisName, element);
          verweise.put(namen, verweis);
        }
      } else {
        // Objekt besitzt keinen Verweis
        importLists.get(0).add(element);
        // jeder Name des Objekts wird mit seiner Ebene gespeichert
        for (String name : namen) {
          referenzLookup.put(name, 0);
        }
      }

      // ausstehende Verweise bearbeiten
      boolean aufgeloest;
      do {
        aufgeloest = false;
        for (Map.Entry<List<String>, Map<String,XmlElement>> verweis : new ArrayList<>(verweise.entrySet())) {
          List<String> namen2 = verweis.getKey();
          Integer referenzKey = referenzLookup.get(verweis.getValue().keySet().iterator().next());
          if (referenzKey != null) {
            insertObjectInOrder(referenzKey, importLists, verweis.getValue().values().iterator().next(), namen2, referenzLookup);

            verweise.remove(namen2);
            aufgeloest = true;
          }
        }
      } while (aufgeloest);
    }

    // ausstehende Objekte, deren Eltern unbekannt sind und nicht mehr bekannt werden, ausgeben
    if (!verweise.isEmpty()) {
      logging.warn("---------------------------------------------------");
    }
    for (Map.Entry<List<String>, Map<String,XmlElement>> verweis : verweise.entrySet()) {
      String name = verweis.getValue().keySet().iterator().next();
      logging.warn("object " + verweis.getKey() + " with unknown parent object '" + name + "' will be ignored");
    }
    // Debugger-Ausgaben
    if (logging.isDebugEnabled()) {
      loggeErgebnis(elemente, importLists);
    }

    return importLists;
  }

  private void loggeErgebnis(List<XmlElement> elemente, List<List<XmlElement>> importLists) {
    // ursprüngliche Liste
    logging.debug("gesamte input liste: " + elemente.size() + " objekte");
    logging.debug("anzahl sub-listen: " + importLists.size());
    // neu strukturierte Listen
    int i = 0;
    int anzahlGesamt = 0;
    for (List<XmlElement> liste : importLists) {
      logging.debug("sublist " + i + ": " + liste.size() + " objekte");
      anzahlGesamt += liste.size();
      i++;
    }
    logging.debug("gesamte output liste: " + anzahlGesamt + " objekte");
  }

  private void insertObjectInOrder(Integer referenzKey,
                                   List<List<XmlElement>> importLists,
                                   XmlElement value,
                                   List<String> namen,
                                   Map<String, Integer> referenzLookup) {
    int ebene = referenzKey + 1;
    // The level is at most one past the last list, so adding one list is always enough.
    if (importLists.size() <= ebene) {
      importLists.add(new ArrayList<>());
    }
    importLists.get(ebene).add(value);
    // jeder Name des Objekts wird mit seiner Ebene gespeichert
    for (String name : namen) {
      referenzLookup.put(name, ebene);
    }
  }
}
