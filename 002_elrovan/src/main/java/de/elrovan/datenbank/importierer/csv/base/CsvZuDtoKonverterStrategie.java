package de.elrovan.datenbank.importierer.csv.base;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Liest eine CSV-Datei eines bestimmten Formats in DTOs, eines je Datenzeile.
 */
public interface CsvZuDtoKonverterStrategie {

    /**
     * @param aFile CSV-Datei
     * @return ein DTO je Datenzeile
     * @throws IOException IOException
     */
    List<CsvDto> leseDtos(File aFile) throws IOException;
}
