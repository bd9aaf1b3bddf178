package de.elrovan.sprachcontainer.api;

import de.elrovan.datamodel.api.ISimpleSprachcontainer;

import java.io.IOException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dieses Interface beschreibt die Funktionalitaet des Sprachcontainers.
 */
public interface ISprachcontainer extends ISimpleSprachcontainer {
    /**
     * Discards all loaded texts and settings and reads them again from the configuration and the
     * language files. In Sprachcontainer, a configuration that cannot be read falls back to German
     * and to unrounded numbers, while a missing or unreadable language file throws IOException.
     * Entries added with addEntry are lost. The JVM default Locale is also set to the configured
     * language.
     */
    void reload() throws IOException;
    
	/**
	 * Gibt fuer den uebergebenen PS-Schluessel den lokalisierten Text zurueck.
	 * 
	 * Diese Methode ist nur fuer Texte ohne Parameter.Sollte der 
	 * uebergebene Schluessel einen Wert fuer Parameter erwarten (z.B. {0}),
	 * wird eine {@link UnsupportedOperationException} geworfen. Anstatt des Textes
	 * wird eine HTML-Formatierung geladen
	 * 
	 * @param schluessel Key aus der Uebersetzungsdatei
	 * @return lokalisierte Ausgabe als HTML formatiert
	 */
	String getHtmlString(String schluessel);

	/**
	 * Setzt die neue Sprache und laedt das Woerterbuch dieser Sprache.
	 * 
	 * @param neueSprache
	 *            die neue Sprache die verwendet werden soll!
	 * @throws IOException
	 */
	void setAktuelleSprache(SupportedLanguage neueSprache) throws IOException;

	/**
	 * Ermittelt die aktuelle Sprache
	 * 
	 * @return die aktuelle Sprache
	 */
	SupportedLanguage getAktuelleSprache();

	/**
	 * Prueft ob die Sprache Deutsch ist.
	 * 
	 * @return true, wenn die Sprache Deutsch ist, ansonsten false
	 */
	boolean isAktuelleSpracheDeutsch();

	/**
	 * Bestimmt die ueber die Konfiguration eingetragene Sprachregion.
	 * 
	 * Wenn keine Sprache gesetzt ist, wird Deutsch zurueckgegeben.
	 * 
	 * @return eingetragene Sprachregion oder Deutsch
	 */
	Locale getConfiguredLocale();

	/**
	 * Retourniert Debug-Informationen ueber den Sprachcontainer
	 * 
	 * @return Text mit Angaben zur Sprache, geladenen Keys,...
	 */
	String getDebugInfo();

	/**
	 * Bestimmt die Liste der unterstuetzten Sprachen.
	 * 
	 * Diese Liste darf nicht veraendert werden!
	 * 
	 * @return Liste der unterstuetzten Sprachen
	 */
	List<SupportedLanguage> getUnterstuetzteSprachen();

	/**
	 * Liefert die übersetzten Objektkategorienbezeichnungen aller Objekte in der
	 * entsprechenden Sprache für die aktuelle Funktion (fuer Objektkart/Suche)!
	 * 
	 * @return Namen der Objektkategorien in der aktuellen Sprache für die Suche
	 */
	List<String> getElrovanObjektKategorien();

	/**
	 * Bestimmt fuer den angegebenen Text den Wert in der konfigurierten
	 * Systemsprache.
	 * 
	 * @param schluessel
	 *            der Originaltext
	 * @return Uebersetzung der aktuellen Systemsprache.
	 */
	String getUebersetzungFuerAktuelleSprache(String schluessel);

	/**
	 * Uebersetzt den englischen Text ins Deutsche.
	 * 
	 * @param schluessel
	 *            der Originaltext
	 * @return Uebersetzung aus dem Englischen ins Deutsche.
	 */
	String getUebersetzungEnglischInDeutsch(String schluessel);

	/**
	 * Versucht den Text als Kommazahl zu interpretieren. Dabei werden auch
	 * Schreibweisen wie z.B.: 1,000.65 bzw. 1.000,65 beruecksichtigt, je
	 * nachdem, ob in Deutsch oder Englisch eingegeben wurde!
	 * 
	 * @param eingabe
	 *            die Kommazahl
	 * @return die interpretierte Zahl als double-Wert
	 * @throws NumberFormatException wenn der Text leer oder keine Zahl ist
	 */
	double parseDouble(String eingabe);

	/**
	 * Liefert die ganze Zahl formatiert zurueck.
	 * 
	 * @param zahl
	 *            die Zahl
	 * @return formatierte Ganzzahl oder "", wenn null
	 */
	String toLocalisedInt(Integer zahl);

	/**
	 * Liefert die ganze Zahl, Zahl mit Kommastelle oder {@link BigDecimal}
	 * formatiert zurueck.
	 * 
	 * @param zahl
	 *            die Zahl
	 * @return formatierte Zahl oder "", wenn null
	 */
	String toLocalisedNumber(Number zahl);

	/**
	 * Liefert die Komma-Zahl formatiert zurueck.
	 * 
	 * @param zahl
	 *            die Zahl
	 * @return formatierte Komma-Zahl oder "", wenn null
	 */
	@Override
	String toLocalisedDouble(Double zahl);

	/**
	 * Liefert das deutsche Datum formatiert zurueck, d.h. wenn es im Format
	 * "dd.MM.yyyy" uebergeben wird.
	 * 
	 * Fuer alle anderen Zeichenketten wird der uebergebene Wert zurueckgegeben!
	 * 
	 * @param datum
	 *            das deutsche Datum im Format "dd.MM.yyyy" zu formatieren
	 * @return lokalisiertes Datum oder Originaldatum, falls "dd.MM.yyyy" nicht
	 *         zutrifft
	 */
	String toLocalisedDate(String datum);

	/**
	 * Formatiert das uebergebene Datum je nach Lokale und der gewuenschten
	 * Datumsart.
	 * 
	 * @param datum
	 *            das eigentliche Datum
	 * @param datumsart
	 *            einer der folgenden moeglichen Werte:<br>
	 *            <ul>
	 *            <li>{@link DateFormat#SHORT}</li>
	 *            <li>{@link DateFormat#LONG}</li>
	 *            <li>{@link DateFormat#MEDIUM}</li>
	 *            <li>{@link DateFormat#DEFAULT}</li>
	 *            </ul>
	 * @return formatiertes Datum
	 */
	String toLocalisedDate(Date datum, int datumsart);

	/**
	 * Formatiert den uebergebene Tag und Monat je nach Lokale.
	 * 
	 * @param tag
	 *            das eigentliche Datum
	 * @return formatiertes Datum
	 */
	String toLocalisedDate(MonthDay tag);

	/**
	 * Formatiert das uebergebene Datum je nach Lokale.
	 * 
	 * @param tag
	 *            das eigentliche Datum
	 * @return formatiertes Datum
	 */
	String toLocalisedDate(LocalDate tag);

	/**
	 * Formatiert den uebergebenen Zeitstempel je nach Lokale.
	 * 
	 * @param zeit
	 *            die Zeit
	 * @return formatierte Zeit
	 */
	String toLocalisedDateTime(Timestamp zeit);

	/**
	 * Formatiert die uebergebene Zeit je nach Lokale.
	 * 
	 * @param zeit
	 *            die Zeit
	 * @return formatierte Zeit
	 */
	String toLocalisedDateTime(ZonedDateTime zeit);

	/** Retourniert den lokalisierten Lizenztext. 
	 * @throws IOException wenn der Text nicht gelesen werden kann
	 * @return lokalisierter Lizenztext */
	String getLokalisiertenLizenzText() throws IOException;

	/**
	 * Retourniert den lokalisierten Datenschutztext.
	 * 
	 * @return lokalisierter Datenschutztext
	 * @throws IOException wenn der Text nicht gelesen werden kann
	 */
	String getLokalisiertenDatenschutzText() throws IOException;

	/**
	 * Ermittelt den Link zum Handbuch in der aktuellen Sprache.
	 * 
	 * @return Link zum Handbuch
	 */
	String getLinkZumHandbuch();

	/**
	 * true limits formatted numbers to 4 fraction digits and false allows up to 12, both with
	 * HALF_UP rounding; Double and BigDecimal keep at least one digit. The flag applies to every
	 * formatter created afterwards, including those used by getString with arguments. The next
	 * reload replaces it with the configured value.
	 */
	void setRoundNumbers(boolean roundNumbers);
}
