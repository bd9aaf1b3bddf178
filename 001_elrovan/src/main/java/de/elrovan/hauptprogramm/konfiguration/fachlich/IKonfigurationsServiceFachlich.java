package de.elrovan.hauptprogramm.konfiguration.fachlich;

import de.elrovan.konfigurator.api.Land;

import java.io.IOException;
import java.util.List;

/**
 * Interface für den Konfigurationsservice
 */
public interface IKonfigurationsServiceFachlich {
    /**
     * reads the given Konfiguration
     *
     * @return konfiguration
     */
    FachlichAllgemeinDto read() throws IOException;

    /**
     * Stores the settings held by the DTO; the implementation here ignores its list of places.
     */
    void write(FachlichAllgemeinDto allgemeinDto) throws IOException;

    /**
     * Returns the list of all cities for a given Land
     */
    List<String> getStaedteFuerLand(Land land) throws IOException;
}
