package de.elrovan.datenbankkern.api.repos;

/**
 * Repository für Kandidaten bedeckungsveränderlicher Sterne aus Planet Hunters TESS (Tabellen
 * pht_eb_*). Im Baum gibt es keinen Aufrufer, daher bietet es noch keine Methoden an.
 */
public interface IPhtEbCandidatesRepository {

}
