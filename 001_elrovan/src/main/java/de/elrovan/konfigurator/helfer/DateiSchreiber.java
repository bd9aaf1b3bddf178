package de.elrovan.konfigurator.helfer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Diese Klasse ist fuer das Schreiben von Dateien zustaendig. Die Kodierung ist festgelegt auf UTF-8.
 *
 */
public final class DateiSchreiber {
		
	/**
	 * Output is buffered, so nothing is certain to be in the file until schliessen() has run.
	 * Every instance must be closed after writing.
	 */
	private final BufferedWriter writer;
	
	/**
	 * Erzeugt einen neuen DateiSchreiber.
	 * 
	 * @param datei Datei, in die geschrieben wird
	 * @throws IOException Falls die Datei nicht beschrieben werden kann
	 */
	public DateiSchreiber(File datei) throws IOException {
		// Append is false, so an existing file is truncated and rewritten from the start. The
		// encoding is always UTF-8, whatever the platform default is.
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(datei, false), Charset.forName("UTF-8")));
	}
	
	/**
	 * Schreibt eine Zeile in die Datei und fuegt nach der Zeile einen Zeilnumbruch ein.
	 * 
	 * @param zeile Zeile, die in die Datei geschrieben werden soll
	 * @throws IOException  Falls auf die Datei nicht zugegriffen werden kann
	 */
	public void schreibeZeile(String zeile) throws IOException {
		writer.write(zeile);
		// newLine() writes the platform line separator, so files written on different systems
		// differ in their line endings.
		writer.newLine();
	}
	
	/**
	 * Verkettet den Schluessel mit dem Wert durch das '='-Zeichen und schreibt dies in die Datei.
	 * Danach wird ein Zeilenumbruch eingefuegt.
	 * 
	 * @param schluessel Linker Teil des '='-Zeichen
	 * @param wert Rechter Teil des '='-Zeichen
	 * @throws IOException Falls auf die Datei nicht zugegriffen werden kann
	 */
	public void verketteUndSchreibeZeile(String schluessel, String wert) throws IOException {
		writer.write(schluessel + "=" + wert);
		writer.newLine();
	}
	
	/**
	 * Schliesst die Datei.
	 * 
	 * @throws IOException  Falls auf die Datei nicht zugegriffen werden kann
	 */
	public void schliessen() throws IOException {
		writer.close();
	}
}
