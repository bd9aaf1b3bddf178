/*
 * Maps a TIC id and sector number to light-curve and target-pixel FITS file paths in one cache
 * directory, creating that directory on demand. A cached file counts as usable only if it exists
 * and has at least MIN_VALID_FITS_BYTES bytes. getPartFile, atomicMove and deleteQuietly provide a
 * sibling ".part" path, a replacing move and a delete that swallows errors, which callers can use
 * to place files into the cache.
 */
package de.elrovan.platte.services;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LatteFitsCacheService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LatteFitsCacheService.class);

    /**
     * Files smaller than this many bytes are treated as not cached. For example, a 999-byte file
     * makes isLcCached return false.
     */
    public static final long MIN_VALID_FITS_BYTES = 1000;
    public static final String CACHE_SUBDIR = "elrovan_latte_cache";

    private final Path cacheDirectory;

    public LatteFitsCacheService() {
        // The default cache is a fixed subdirectory of the JVM temp directory, so every instance
        // built with the no-arg constructor shares it.
        this(Path.of(System.getProperty("java.io.tmpdir"), CACHE_SUBDIR));
    }

    public LatteFitsCacheService(Path cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    Path getCacheDirectory() {
        ensureCacheDirectoryExists();
        return cacheDirectory;
    }

    /**
     * Called before each path is handed out. A creation failure is only logged, so the problem
     * shows up later as an I/O error on the file itself.
     */
    private void ensureCacheDirectoryExists() {
        try {
            Files.createDirectories(cacheDirectory);
        } catch (IOException e) {
            LOGGER.error("Cache-Verzeichnis konnte nicht erstellt werden: {}", cacheDirectory, e);
        }
    }

    public File getLightcurveFile(long ticId, int sectorNumber) {
        ensureCacheDirectoryExists();
        // For example, TIC 12345 in sector 7 gives "tess_12345_7_lc.fits". The "_lc" and "_tp"
        // suffixes keep the two product types apart for the same target and sector.
        return cacheDirectory.resolve("tess_" + ticId + "_" + sectorNumber + "_lc.fits").toFile();
    }

    public File getTpfFile(long ticId, int sectorNumber) {
        ensureCacheDirectoryExists();
        return cacheDirectory.resolve("tess_" + ticId + "_" + sectorNumber + "_tp.fits").toFile();
    }

    public Path getPartFile(File targetFile) {
        // The ".part" name sits in the same directory as the target, e.g.
        // "tess_12345_7_lc.fits.part".
        return targetFile.toPath().resolveSibling(targetFile.getName() + ".part");
    }

    public boolean isValidFitsFile(File file) {
        return file != null && file.exists() && file.length() >= MIN_VALID_FITS_BYTES;
    }

    public boolean isLcCached(long ticId, int sectorNumber) {
        return isValidFitsFile(getLightcurveFile(ticId, sectorNumber));
    }

    public boolean isTpfCached(long ticId, int sectorNumber) {
        return isValidFitsFile(getTpfFile(ticId, sectorNumber));
    }

    public Optional<File> getValidCachedLc(long ticId, int sectorNumber) {
        File file = getLightcurveFile(ticId, sectorNumber);
        return isValidFitsFile(file) ? Optional.of(file) : Optional.empty();
    }

    public Optional<File> getValidCachedTpf(long ticId, int sectorNumber) {
        File file = getTpfFile(ticId, sectorNumber);
        return isValidFitsFile(file) ? Optional.of(file) : Optional.empty();
    }

    public void atomicMove(Path source, Path target) throws IOException {
        ensureCacheDirectoryExists();
        try {
            // The move is tried atomically first. If the file system rejects ATOMIC_MOVE, a plain
            // replacing move follows, which is not atomic. Any other I/O error propagates to the
            // caller.
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            LOGGER.debug("ATOMIC_MOVE nicht unterstuetzt, weiche auf Standard REPLACE_EXISTING aus: {}", target);
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * A null path, a missing file and a failed delete are all ignored.
     */
    public void deleteQuietly(Path path) {
        if (path != null) {
            try {
                Files.deleteIfExists(path);
            } catch (IOException ignored) {
                // Best-effort cleanup
            }
        }
    }
}
