package de.elrovan.konfigurator.api;

import de.elrovan.datamodel.api.IKoordinate;

import java.io.IOException;
import java.util.List;

/**
 *  Diese Klasse dient zum Bearbeiten der Dateien, die alle benoetigten
 *  Beobachtungsorte fuer ein bestimmtes Land enthalten.
 *
 */
public interface IBeobachtungsortkonfiguration {

    void addNeuenBeobachtungsort(Land dasLand, String derStandort, IKoordinate dieKoordinate) throws IOException;

    /**
     * Takes the country as free text rather than as a Land value.
     */
    void addNeuenBeobachtungsort(String land, String beobachtungsort, IKoordinate dieKoordinate) throws IOException;

    /**
     * The sites of each Land are kept in their own file, so the list covers one country only.
     */
    List<String> getBeobachtungsoerterFuerLand(Land dasLand) throws IOException;
}
