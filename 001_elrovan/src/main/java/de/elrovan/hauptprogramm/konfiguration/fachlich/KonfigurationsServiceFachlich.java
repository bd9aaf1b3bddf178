/*
 * Maps between the stored configuration (KonfigurationDTO from the konfigurator) and the page DTO
 * FachlichAllgemeinDto. read copies the stored values into a new page DTO and adds the sorted city
 * list for the stored country. write first reads the current configuration, overwrites only the
 * fields the page carries, writes it back and then hands the constellation language to the
 * database service. City lists come from the observation place configuration.
 */
package de.elrovan.hauptprogramm.konfiguration.fachlich;

import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.konfigurator.api.IBeobachtungsortkonfiguration;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.api.Land;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Standardimplementierung für den Konfigurationsservice
 */
public final class KonfigurationsServiceFachlich implements IKonfigurationsServiceFachlich {

    /**
     * All three collaborators come in through the constructor and are never replaced.
     */
    private final IBeobachtungsortkonfiguration beobachtungsortkonfig;
    private final IKonfigurator konfigurator;
    private final IDatenbankService datenbankService;

    /**
     * Standardkonstruktor
     */
    public KonfigurationsServiceFachlich(final IBeobachtungsortkonfiguration beobachtungsortkonfig,
                                         final IKonfigurator konfigurator,
                                         final IDatenbankService datenbankService) {
        this.beobachtungsortkonfig = beobachtungsortkonfig;
        this.konfigurator = konfigurator;
        this.datenbankService = datenbankService;
    }


    @Override
    public FachlichAllgemeinDto read() throws IOException {
        FachlichAllgemeinDto flk = new FachlichAllgemeinDto();
        // Every call goes back to the konfigurator, so the DTO reflects what is stored now, not
        // earlier edits in the panel.
        KonfigurationDTO konfig = konfigurator.read();
        flk.setKoordinatenFormat(konfig.getKoordinatenFormat());
        flk.setLand(konfig.getBeobachtungsortLand());
        flk.setOrt(konfig.getBeobachtungsortStadt());
        // The city list follows the stored country, not a country chosen later in the panel.
        flk.setOerterFuerLand(getStaedteFuerLand(konfig.getBeobachtungsortLand()));
        flk.setKoordinate(konfig.getBeobachtungsortKoordinate());
        flk.setZahlenRunden(konfig.isErgebnisseRunden());
        flk.setZeitzone(konfig.getZeitzoneFuerBeobachtungsort());
        flk.setSternbildSprache(konfig.getSternbildSprache());
        flk.setVotingActive(konfig.isVotingActive());
        flk.setUseFlickr(konfig.isUseFlickr());
        return flk;
    }

    @Override
    public void write(final FachlichAllgemeinDto allgemeinDto) throws IOException {
        // Reading first keeps every stored setting the page does not carry; writing a fresh object
        // would lose them.
        KonfigurationDTO konfig = konfigurator.read();
        konfig.setKoordinatenFormat(allgemeinDto.getKoordinatenFormat());
        konfig.setBeobachtungsortLand(allgemeinDto.getLand());
        konfig.setBeobachtungsortStadt(allgemeinDto.getOrt());
        konfig.setBeobachtungsortKoordinate(allgemeinDto.getKoordinate());
        konfig.setErgebnisseRunden(allgemeinDto.isZahlenRunden());
        konfig.setZeitzoneFuerBeobachtungsort(allgemeinDto.getZeitzone());
        konfig.setSternbildSprache(allgemeinDto.getSternbildSprache());
        konfig.setVotingActive(allgemeinDto.isVotingActive());
        konfig.setUseFlickr(allgemeinDto.isUseFlickr());
        konfigurator.write(konfig);
        // Runs only after konfigurator.write returns; if the write throws IOException, the
        // database language is left unchanged.
        datenbankService.setSternbildsprache(allgemeinDto.getSternbildSprache());
    }

    @Override
    public List<String> getStaedteFuerLand(final Land land) throws IOException {
        /* Liefert die Namen der Beobachtungsorte, alphabetisch sortiert */

        List<String> stadtliste = beobachtungsortkonfig.getBeobachtungsoerterFuerLand(land);
        // Sorts in place, in the natural String order, which compares by character code and is
        // case-sensitive, so "Zell" comes before "aachen".
        Collections.sort(stadtliste);
        return stadtliste;
    }
}
