package de.elrovan.konfigurator.impl;

import de.elrovan.konfigurator.api.IBeobachtungsortkonfiguration;
import de.elrovan.konfigurator.api.IDatenbankkonfiguration;
import de.elrovan.konfigurator.api.IFinsternisseKonfiguration;
import de.elrovan.konfigurator.api.IHauptkonfiguration;
import de.elrovan.konfigurator.api.IKonfigurator;

import java.io.File;

/**
 * Erzeugt die Implementierungen der Konfigurations-Interfaces (IKonfigurator, IHauptkonfiguration,
 * IDatenbankkonfiguration, IFinsternisseKonfiguration und IBeobachtungsortkonfiguration).
 */
public final class KonfiguratorFabrik {

    /**
     * Die globale Konfiguratordatei. Enthält Einstellungen genereller Art.
     */
    public static final String KONFIG_DATEI_GLOBAL = "conf" + File.separator + "globalConfig.xml";
    /**
     * Read on every getKonfigurator() call, so init affects only Konfigurators created afterwards;
     * init(null) restores the global file.
     */
    private static String eigeneKonfigDatei;
    /**
     * Shared cache for both getFinsternisseKonfiguration overloads. Whichever call comes first
     * fixes file and aktualisieren for the rest of the run.
     */
    private static FinsternisseKonfiguration finsternisseKonfiguration;

    private KonfiguratorFabrik() {
        super();
        // privat um Instanziierung zu vermeiden
    }

    /**
     * Legt den Pfad zu der eigenen Konfigurationsdatei fest, die anstelle der globalen
     * Konfigurationsdatei verwendet wird.
     * 
     * @param saveThanLoadConfigFile Pfad der eigenen Konfigurationsdatei
     */
    public static void init(final String saveThanLoadConfigFile) {
        // Stored only; nothing is read or checked until getKonfigurator() is called.
        KonfiguratorFabrik.eigeneKonfigDatei = saveThanLoadConfigFile;
    }

    /**
     * Erzeugt einen IKonfigurator für die angegebene Datei.
     * 
     * @param dateiname Pfad der Konfigurationsdatei
     * @return neuer Konfigurator
     */
    public static IKonfigurator getKonfigurator(final String dateiname) {
        // Not cached: each call returns a new Konfigurator for the given path.
        return new Konfigurator(dateiname);
    }

    /**
     * Erzeugt einen IKonfigurator. Wurde vorher <code>init</code> aufgerufen, wird die dort
     * festgelegte Datei verwendet, sonst die globale Konfigurationsdatei.
     * 
     * @return neuer Konfigurator
     */
    public static IKonfigurator getKonfigurator() {
        // The path set by init takes priority over KONFIG_DATEI_GLOBAL, which is relative to the
        // working directory.
        if (eigeneKonfigDatei != null) {
            return new Konfigurator(eigeneKonfigDatei);
        }
        return new Konfigurator(KONFIG_DATEI_GLOBAL);
    }

    /**
     * Erzeugt eine IHauptkonfiguration mit der Standarddatei.
     * 
     * @return neue Hauptkonfiguration
     */
    public static IHauptkonfiguration getHauptkonfiguration() {
        // Unlike the Finsternisse configuration, a new instance is created on every call.
        return new Hauptkonfiguration();
    }

    /**
     * Erzeugt eine IHauptkonfiguration für die übergebene Datei.
     * 
     * @param dateiplathalter Konfigurationsdatei
     * @return neue Hauptkonfiguration
     */
    public static IHauptkonfiguration getHauptkonfiguration(final File dateiplathalter) {
        return new Hauptkonfiguration(dateiplathalter);
    }

    /**
     * Erzeugt eine IDatenbankkonfiguration mit der Standarddatei.
     * 
     * @return neue Datenbankkonfiguration
     */
    public static IDatenbankkonfiguration getDatenbankkonfiguration() {
        return new Datenbankkonfiguration();
    }

    /**
     * Erzeugt eine IDatenbankkonfiguration für die übergebene Datei.
     * 
     * @param dateiplathalter Konfigurationsdatei
     * @return neue Datenbankkonfiguration
     */
    public static IDatenbankkonfiguration getDatenbankkonfiguration(final File dateiplathalter) {
        return new Datenbankkonfiguration(dateiplathalter);
    }

    /**
     * Liefert die IFinsternisseKonfiguration. Damit sind Einstellungen bezogen auf Finsternisse
     * gemeint. Die Instanz wird beim ersten Aufruf erzeugt und danach wiederverwendet.
     * 
     * @param aktualisieren wird an die FinsternisseKonfiguration übergeben
     * 
     * @return Standard-Implementierung, auf die Datei <code>conf/finsternisse.conf</code>
     *         gerichtet
     */
    public static synchronized IFinsternisseKonfiguration getFinsternisseKonfiguration(final boolean aktualisieren) {
        // Once the instance exists, aktualisieren is ignored.
        if (KonfiguratorFabrik.finsternisseKonfiguration==null) {
            // Relative path, resolved against the working directory.
            KonfiguratorFabrik.finsternisseKonfiguration = new FinsternisseKonfiguration(new File("conf"
                    + File.separator + "finsternisse.conf"),aktualisieren);
        }
        return KonfiguratorFabrik.finsternisseKonfiguration;
    }

    /**
     * Liefert die IFinsternisseKonfiguration. Damit sind Einstellungen bezogen auf Finsternisse
     * gemeint. Die Instanz wird beim ersten Aufruf erzeugt und danach wiederverwendet.
     * 
     * @param file Datei mit Inhalt im gleichen Format wie die Standard-Datei
     * @param aktualisieren wird an die FinsternisseKonfiguration übergeben
     * @return die zwischengespeicherte Instanz
     */
    public static synchronized IFinsternisseKonfiguration getFinsternisseKonfiguration(final File file,final boolean aktualisieren) {
        // If an instance already exists from either overload, file and aktualisieren are ignored
        // and that instance is returned.
        if (KonfiguratorFabrik.finsternisseKonfiguration==null) {
            KonfiguratorFabrik.finsternisseKonfiguration = new FinsternisseKonfiguration(file,aktualisieren);
        }
        return KonfiguratorFabrik.finsternisseKonfiguration;
    }

    /**
     * Erzeugt eine IBeobachtungsortkonfiguration.
     *
     * @return neue Beobachtungsortkonfiguration
     */
    public static IBeobachtungsortkonfiguration getBeobachtungskonfiguration() {
        return new Beobachtungsortkonfiguration();
    }

}
