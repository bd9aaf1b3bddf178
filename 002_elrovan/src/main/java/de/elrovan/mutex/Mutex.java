package de.elrovan.mutex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Stream;

/**
 * einfacher dateibasierter Mutex über temp/processes.log.<br>
 */
public final class Mutex implements IMutex {

    private final Path processesLog;
    private final String key;
    private boolean bereit;

    /**
     * ohne externe Abhängigkeiten
     * @param types ProcessTypes; darf nicht null sein
     * @throws IOException wenn Pfad nicht angelegt werden kann oder mutexpfad nicht angelegt werden konnte
     * @throws IllegalArgumentException wenn der Key leer ist
     */
    public Mutex(final ProcessTypes types) throws IOException {
        this.key = types.getKey();
        this.bereit = false;


        // fester relativer Pfad temp/processes.log

        processesLog = Path.of("temp","processes.log");

        // Checked before any directory or file is created, so an empty key leaves the file system
        // unchanged. A null types already fails on getKey().
        if (key == null || key.isEmpty()) {

            throw new IllegalArgumentException("key is empty!");
        }

        // The path is relative, so it resolves against the working directory. Both steps skip what
        // already exists.
        if (processesLog.getParent() != null && !Files.exists(processesLog.getParent())) {

            Files.createDirectories(processesLog.getParent());
        }

        if (!Files.exists(processesLog)) {

            Files.createFile(processesLog);
        }
        this.bereit = true;
    }

    @Override
    public boolean isBereit() {
        return bereit;
    }

    @Override
    public void prozessBeendet() throws IOException {
        // delete line by key
        final List<String> zeilen = Files.readAllLines(processesLog, StandardCharsets.UTF_8);
        // Removes every line equal to the key, so one call also clears duplicates left by repeated
        // prozessGestartet calls.
        zeilen.removeIf(s -> s.equals(key));
        Files.write(processesLog, zeilen, StandardCharsets.UTF_8);
    }

    /**
     * Appends without checking istBereitsGestartet, so calling twice leaves the key in the file
     * twice.
     */
    @Override
    public void prozessGestartet() throws IOException {
        // append-modus
        Files.writeString(processesLog, key + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.APPEND); // anfügen
    }

    @Override
    public boolean istBereitsGestartet() throws IOException {
        // Lines are compared whole and exactly, so a key that is only a prefix of another key does
        // not match.
        try (Stream<String> lines = Files.lines(processesLog, StandardCharsets.UTF_8)) {

            return lines.anyMatch(s -> s.equals(key));
        }
    }

    @Override
    public void alleProzesseBeenden() throws IOException {
        // Truncates the file, which drops the keys of all processes, not just this one.
        Files.write(processesLog, List.of(), StandardCharsets.UTF_8); // zurücksetzen
    }
}
