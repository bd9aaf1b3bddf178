/*
 * Checked exception that carries only a message; CatalogNamesValidator.validate throws it at the
 * first name that does not fit the category.
 */
package de.elrovan.datenbank.importierer.validator;

/**
 * Ein Objektname gehört zu einem Katalog, der für die Objektkategorie nicht gültig ist (z.B. ein
 * Sternkatalog für einen Planeten).
 */
public class InvalidCatalogException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidCatalogException(final String message) {
		super(message);
	}
}
