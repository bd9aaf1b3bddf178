/*
 * Contract for handling the full settings as a KonfigurationDTO. Only getDefault is declared
 * without IOException.
 */
package de.elrovan.konfigurator.api;

import java.io.IOException;

public interface IKonfigurator {

    KonfigurationDTO read() throws IOException;

    void write(KonfigurationDTO konfigurationDTO) throws IOException;

    boolean updateConfigurationFromOldConfFile() throws IOException;

    KonfigurationDTO getDefault();
}
