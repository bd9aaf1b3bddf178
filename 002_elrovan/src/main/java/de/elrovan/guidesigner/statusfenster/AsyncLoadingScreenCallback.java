package de.elrovan.guidesigner.statusfenster;

/**
 * Aktionen, die der {@link AsyncLoadingScreenCallbackExecutor} in einem eigenen Thread ausführt,
 * während der Wartedialog angezeigt wird.
 */
@FunctionalInterface
public interface AsyncLoadingScreenCallback {

	/**
	 * Führt die Aktionen aus.
	 */
	void run();
}
