/*
 * Callback pair for imports without a dialog: a failure report and a completion signal.
 */
package de.elrovan.datenbank.importierer.threads;

/**
 * Wird von einem Import ohne Dialog ueber dessen Ende oder einen Fehler benachrichtigt.
 */
public interface ImportListener {

  void exceptionOccured(Exception e);

  void afterImport();
}
