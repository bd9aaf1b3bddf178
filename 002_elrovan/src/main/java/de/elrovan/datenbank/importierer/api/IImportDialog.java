/*
 * Callback view of the import window used by importer threads. It offers setters for output,
 * progress and remaining time, the option flags importers read and write, and the parent component
 * for their messages.
 */
package de.elrovan.datenbank.importierer.api;

import java.awt.Component;

/**
 * Der Importdialog, wie ihn die Importierer sehen: Ausgabe, Fortschritt und die gewaehlten
 * Importoptionen.
 */
public interface IImportDialog {

    void appendOutput(String text);

    /**
     * ImportDialog shows this on a 0..100 progress bar, which clamps values outside that range.
     */
    void setStatus(int prozent);

    /**
     * @param sekunden geschaetzte Restzeit in Sekunden
     */
    void setRestzeit(long sekunden);

    void setStartButtonEnabled(boolean enabled);

    /**
     * Switches between the wait cursor and the default cursor.
     */
    void setCursurWait(boolean warten);

    boolean objekteErgaenzen();

    boolean objekteErsetzen();

    boolean objekteUpdaten();

    boolean objekteHinzufuegen();

    /**
     * @return true bei einem Testlauf, der nichts speichert
     */
    boolean test();

    /**
     * @return true, wenn die Objekte in eine XML-Datei statt in die Datenbank gehen
     */
    boolean umleitungInXML();

    void setObjekteErgaenzen(boolean wert);

    void setObjekteErsetzen(boolean wert);

    void setObjekteHinzufuegen(boolean wert);

    void setObjekteUpdaten(boolean wert);

    void setUmleitungInXML(boolean wert);

    void setTest(boolean wert);

    /**
     * @return das Fenster des Dialogs, als Elternfenster fuer Meldungen
     */
    Component getDialog();
}
