package de.elrovan.datenbank.exportierer.threads;

/**
 * Welche Objekte exportiert werden.
 */
public enum ExportOption {

	/** ein Objekt, Auswahl ist sein Name */
	EINZELNES_OBJEKT,
	/** alle Objekte einer Kategorie, Auswahl ist der Kategoriename */
	KATEGORIE,
	/** alle Objekte, Auswahl ist leer */
	ALLE_OBJEKTE,
	/** die Objekte eines Autors, Auswahl ist der Autor */
	OBJEKTE_VON_AUTOR,
	/** die an einem Tag geaenderten Objekte, Auswahl ist der Tag */
	OBJEKTE_FUER_DATUM,
	/** die nach einem Tag geaenderten Objekte, Auswahl ist der Tag */
	OBJEKTE_NACH_DATUM
}
