/*
 * Translates the stored configuration from the konfigurator into a TechnischDto of technical
 * settings and back. read copies the fields across and turns the stored language code into a
 * SupportedLanguage; write first reads the whole stored configuration, overwrites only the
 * technical fields, writes it back, then regenerates the start scripts from the heap size and the
 * stored version.
 */
package de.elrovan.hauptprogramm.konfiguration.technisch;

import de.elrovan.dateihelfer.ScriptWriter;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.SupportedLanguage;

import java.io.IOException;

public final class KonfigurationsServiceTechnisch implements IKonfigurationsServiceTechnisch {
    private final IKonfigurator konfigurator;

    public KonfigurationsServiceTechnisch(IKonfigurator konfigurator) {
        this.konfigurator = konfigurator;
    }

    @Override
    public TechnischDto read() throws IOException {
        TechnischDto dto = new TechnischDto();

        KonfigurationDTO dto1 = konfigurator.read();

        dto.setBrowserPfad(dto1.getBrowserpfad());
        dto.setFilmFensterZeigen(dto1.isFilmFensterZeigen());
        dto.setIntroZeigen(dto1.isIntroZeigen());
        dto.setLogDateiInKb(dto1.getLogFileInKb());
        dto.setSchriftgroesseInPixel(dto1.getSchriftgroesseInPixel());
        // The stored language is kept as a code string and resolved through
        // SupportedLanguage.fromCode.
        dto.setSprache(SupportedLanguage.fromCode(dto1.getSprache()));
        dto.setUpdatesSuchen(dto1.isNachUpdatesSuchen());
        dto.setAnonymeBenutzerstatistik(dto1.isAnonymeBenutzerstatistikSenden());
        dto.setXmxInMb(dto1.getXmxInMB());
        dto.setBildZoomAlgorithmus(dto1.getBildZoomAlgorithmus());
        dto.setGuiTheme(dto1.getGuiTheme());

        return dto;
    }

    @Override
    public void write(TechnischDto dto) throws IOException {
        // Starting from the stored configuration keeps every field TechnischDto does not carry,
        // such as the version used for the scripts below.
        KonfigurationDTO dto1 = konfigurator.read();

        // A missing language is stored as null rather than failing on getCode.
        dto1.setSprache(dto.getSprache() != null ? dto.getSprache().getCode() : null);
        dto1.setSchriftgroesseInPixel(dto.getSchriftgroesseInPixel());
        dto1.setNachUpdatesSuchen(dto.isUpdatesSuchen());
        dto1.setAnonymeBenutzerstatistikSenden(dto.isAnonymeBenutzerstatistik());
        // One user choice drives both the statistics flag and the window-access flag.
        dto1.setSendWindowAccess(dto.isAnonymeBenutzerstatistik());
        dto1.setIntroZeigen(dto.isIntroZeigen());
        dto1.setFilmFensterZeigen(dto.isFilmFensterZeigen());
        dto1.setXmxInMB(dto.getXmxInMb());
        dto1.setLogFileInKb(dto.getLogDateiInKb());
        dto1.setBrowserpfad(dto.getBrowserPfad());
        dto1.setBildZoomAlgorithmus(dto.getBildZoomAlgorithmus());
        dto1.setGuiTheme(dto.getGuiTheme());

        this.konfigurator.write(dto1);

        // Script failures are only logged, so write still returns normally once the configuration
        // itself has been saved.
        try {
            new ScriptWriter().writeScripts(dto.getXmxInMb(), dto1.getVersion());
        } catch (IOException e) {
            LoggingFactory.getLoggerForClass(getClass()).error(e);
        }
    }
}
