/*
 * Runs the whole runtime update: pick the newest matching index entry, download it, unpack it into
 * temp, copy it into jre_updates and rewrite the start scripts. searchAndInstallUpdates drives
 * these steps in that fixed order, each stage working on the folder the previous one produced, and
 * it reports progress as localized text in the update dialog. All paths are relative to the
 * working directory, and the archive walker uses the same temp folder that JreDownloadService
 * writes into. Failures are caught at the top, shown to the user and logged rather than rethrown.
 */
package de.elrovan.updater.jre;

import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.dateihelfer.ScriptWriter;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.updater.IUpdateDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.FileUtils;

public class JreUpdateService {

    private static final ILogging LOGGER = LoggingFactory.getLoggerForClass(JreUpdateService.class);

    /**
     * Built from the same configuration, dialog and language container, so downloads report to the
     * same dialog.
     */
    private final JreDownloadService downloadService;
    private final KonfigurationDTO konfiguration;
    private final IUpdateDialog gui;
    private final ISprachcontainer i18n;

    public JreUpdateService(KonfigurationDTO konfiguration, IUpdateDialog gui, ISprachcontainer i18n) {
        this.konfiguration = konfiguration;
        this.gui = gui;
        this.i18n = i18n;
        downloadService = new JreDownloadService(konfiguration, gui, i18n);
    }

    /**
     * if we run with a lower java version, we search for an update with the
     * given major version. if we already have a jre with this major version
     * installed or if we already have installed a newer jre, we look for an
     * update of the minor version.
     * @param majorVersion
     */
    public void searchAndInstallUpdates(int majorVersion) {
        // An exception in any step jumps to the catch blocks below, so later steps never run once
        // one fails.
        try {
            Optional<JreUpdateDto> possibleUpdate = foundNewestUpdateForOs(majorVersion);
            if (possibleUpdate.isEmpty()) {
                LOGGER.info("no JRE updates found");
                gui.appendOutput(i18n.getString("up_m38"));
            } else {
                JreUpdateDto updateInfo = possibleUpdate.get();
                LOGGER.info("use this jre update: " + updateInfo);
                // Display text such as 17.0.5 for major 17 and minor 5.
                String infoText = updateInfo.getJreMajorVersion() + ".0." + updateInfo.getJreMinorVersion();
                gui.appendOutput(i18n.getString("up_m31", infoText));
                File possibleSourceArchive = downloadService.downloadSource(updateInfo);

                if (possibleSourceArchive.exists()) {
                    // Extraction must finish before copying, and copying before the scripts are
                    // rewritten, since each step reads the folder the one before produced.
                    File extractionTarget = extractArchive(possibleSourceArchive, updateInfo);
                    gui.appendOutput(i18n.getString("up_m22"));
                    copyExtractedArchiveToTarget(extractionTarget, updateInfo);
                    gui.appendOutput(i18n.getString("up_m34"));
                    // all scripts must have the correct java version in it
                    writeScribtsWithNewJre();
                    gui.appendOutput(i18n.getString("up_m35"));
                } else {
                    LOGGER.warn("failed to download/save archive " + possibleSourceArchive.getAbsolutePath());
                    gui.appendOutput(i18n.getString("up_m33"));
                }
            }
        } catch (UnknownHostException e) {
            String message = i18n.getString("up_m39") + "\n" + e.getLocalizedMessage();
            JOptionPane.showMessageDialog(gui.getDialog(), message, i18n.getString("up_m8"), JOptionPane.ERROR_MESSAGE);
        } catch (IOException | RuntimeException e) {
            // Falls back to getMessage when there is no localized message; if both are null, the
            // text null is appended.
            String errorMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.getMessage();
            gui.appendOutput(i18n.getString("up_m28_1") + " " + errorMessage);
            LOGGER.error(e);
        }
    }

    void writeScribtsWithNewJre() throws IOException {
        // An IOException from writing is passed up to searchAndInstallUpdates, which reports it.
        new ScriptWriter().writeScripts(konfiguration.getXmxInMB(), konfiguration.getVersion());
    }

    /**
     * @param majorVersion the desired major version. if the installed java
     * version is lower than this, only updates with exactly this major version
     * are considered. otherwise only updates compatible with the installed
     * version are considered.
     * @return an optional, possibly empty {@link JreUpdateDto} object.
     * @throws java.io.IOException
     */
    Optional<JreUpdateDto> foundNewestUpdateForOs(int majorVersion) throws IOException {
        List<JreUpdateDto> jreVersionsForCurrentOS;
        // Below the requested major, only that exact major qualifies; at or above it, any major
        // that JavaVersionHelperUtil deems compatible qualifies. Either way an entry must also be
        // newer than the running version and match the operating system.
        if (JavaVersionHelperUtil.getInstalledJavaMajorVersion() < majorVersion) {
            // The OS test is a case-insensitive substring check: an os.name of Windows 11 matches
            // an entry labelled windows.
            jreVersionsForCurrentOS = downloadService.findInstallableUpdates().stream()
                    .filter(ju -> getInstalledOperatingSystemName().toLowerCase().contains(ju.getRequiredOperatingSystem().toLowerCase()))
                    .filter(ju -> ju.getJreMajorVersion() == majorVersion)
                    .filter(ju -> isJreVersionNewer(ju))
                    // the list must begin with the highest minor version
                    .sorted((a, b) -> Integer.compare(b.getJreMinorVersion(), a.getJreMinorVersion()))
                    .collect(Collectors.toList());
        } else {
            // Same pipeline as above, with the compatibility test in place of the exact-major
            // test; the sort compares only the minor number.
            jreVersionsForCurrentOS = downloadService.findInstallableUpdates().stream()
                    .filter(ju -> getInstalledOperatingSystemName().toLowerCase().contains(ju.getRequiredOperatingSystem().toLowerCase()))
                    .filter(ju -> isJreVersionCompatible(ju))
                    .filter(ju -> isJreVersionNewer(ju))
                    // the list must begin with the highest minor version
                    .sorted((a, b) -> Integer.compare(b.getJreMinorVersion(), a.getJreMinorVersion()))
                    .collect(Collectors.toList());
        }

        LOGGER.info("found " + jreVersionsForCurrentOS.size() + " possible JRE updates");
        if (jreVersionsForCurrentOS.isEmpty()) {
            return Optional.empty();
        }
        // The descending sort puts the highest minor version first; on ties the stream keeps index
        // order.
        JreUpdateDto jreUpdateDto = jreVersionsForCurrentOS.get(0);
        LOGGER.info("the newest jre update found was: " + jreUpdateDto);
        return Optional.of(jreUpdateDto);
    }

    /**
     * extracts a jre archive to the temp folder
     * @param compressedArchive the archive to extract
     * @param updateInfo the update information
     * @return a File that represents the temporary folder where the jre was
     * extracted to. should be named jre_{majorVersion}_{minorVersion}
     * @throws IOException if the extraction failed
     */
    File extractArchive(File compressedArchive, JreUpdateDto updateInfo) throws IOException {
        // The file name ending selects the decoder: .tar.gz goes through gzip and then tar, .zip
        // through the zip reader. Anything else raises UnsupportedOperationException before any
        // file is read.
        if (compressedArchive.getName().endsWith(".tar.gz")) {
            String firstFolderName = null;
            try (InputStream fi = Files.newInputStream(Paths.get(compressedArchive.getAbsolutePath()));
                    BufferedInputStream bi = new BufferedInputStream(fi);
                    GzipCompressorInputStream gzi = new GzipCompressorInputStream(bi);
                    TarArchiveInputStream archiveInputStream = new TarArchiveInputStream(gzi);) {
                firstFolderName = copyFilesFromArchiveToFolder(archiveInputStream);
            }

            // If no jdk or zulu root directory is found, there is no folder to rename and the
            // archive is treated as unusable.
            if (firstFolderName != null) {
                return renameExtractedJreFolder(updateInfo, firstFolderName);
            } else {
                throw new IllegalStateException("JRE archive corrupt?");
            }
        } else if (compressedArchive.getName().endsWith(".zip")) {
            String firstFolderName = null;
            try (InputStream fi = Files.newInputStream(Paths.get(compressedArchive.getAbsolutePath()));
                    BufferedInputStream bi = new BufferedInputStream(fi);
                    ZipArchiveInputStream archiveInputStream = new ZipArchiveInputStream(bi);) {
                firstFolderName = copyFilesFromArchiveToFolder(archiveInputStream);
            }

            if (firstFolderName != null) {
                return renameExtractedJreFolder(updateInfo, firstFolderName);
            } else {
                throw new IllegalStateException("JRE archive corrupt?");
            }
        } else {
            throw new UnsupportedOperationException("unsupported archive file type for file '" + compressedArchive.getName() + "'");
        }

    }

    /**
     * Renames temp/<root> to temp/jre_<major>_<minor>, e.g. jdk-17.0.5 to jre_17_5. File.renameTo
     * only returns false on failure, so that is turned into a FileSystemException, an IOException
     * the caller reports.
     */
    private File renameExtractedJreFolder(JreUpdateDto updateInfo, String firstFolderName) throws FileSystemException {
        File firstFolder = new File("temp" + File.separator + firstFolderName);
        File desiredName = new File("temp" + File.separator + getJreDirName(updateInfo));
        LOGGER.debug("rename '" + firstFolder.getAbsolutePath() + "' to '" + desiredName.getAbsolutePath() + "'");
        if (firstFolder.renameTo(desiredName)) {
            return desiredName;
        } else {
            throw new FileSystemException(firstFolder.getAbsolutePath(), desiredName.getAbsolutePath(), "rename of folder '" + firstFolderName + "' failed");
        }
    }

    /**
     * Extracts every entry below temp and returns the first matching root directory name, cut to
     * its first path segment, or null if none matched.
     */
    private String copyFilesFromArchiveToFolder(ArchiveInputStream archiveInputStream) throws IOException {
        String entryRootFolder = null;
        ArchiveEntry archiveEntry;
        long entryCount = 0;
        // Absolute, normalized base against which each entry's resolved path is compared.
        Path extractionBase = new File("temp").toPath().toAbsolutePath().normalize();
        while ((archiveEntry = archiveInputStream.getNextEntry()) != null) {
            // Only the first directory entry whose name starts with jdk or zulu counts, e.g.
            // jdk-14.0.2/; later matches are ignored.
            if (entryRootFolder == null && archiveEntry.isDirectory()
                    && (archiveEntry.getName().startsWith("jdk") || archiveEntry.getName().startsWith("zulu"))) {
                // the first folder of the archive (jdk-14.0.2) is probably the jre version that must have format
                // jdkx.y.z or zulux.y.z.
                entryRootFolder = archiveEntry.getName();
            }
            Path entryTargetPath = new File("temp" + File.separator + archiveEntry.getName()).toPath();
            // Normalizing removes .. segments, so an entry like ../x resolves outside temp and
            // aborts the whole extraction with an IOException.
            if (!entryTargetPath.toAbsolutePath().normalize().startsWith(extractionBase)) {
                throw new IOException("archive entry '" + archiveEntry.getName() + "' lies outside of the extraction folder");
            }
            // createDirectories accepts folders that already exist. Files.copy without options
            // throws FileAlreadyExistsException if a file is already at the target, so files left
            // in temp from an earlier extraction stop this one.
            if (archiveEntry.isDirectory()) {
                Files.createDirectories(entryTargetPath);
            } else {
                // otherwise, just copy this entry to the given file
                Files.copy(archiveInputStream, entryTargetPath);
            }
            entryCount++;
        }
        LOGGER.info("archive extraction done with " + entryCount + " entries and root folder name '" + entryRootFolder + "'");
        // Keeps the text before the first separator, e.g. jdk-14.0.2/ becomes jdk-14.0.2 where the
        // separator is /; a name without it stays unchanged.
        if (entryRootFolder != null && entryRootFolder.indexOf(File.separator) > 0) {
            entryRootFolder = entryRootFolder.substring(0, entryRootFolder.indexOf(File.separator));
        }
        return entryRootFolder;
    }

    /**
     * Folder name built from the version numbers, e.g. major 17 and minor 5 give jre_17_5.
     */
    String getJreDirName(JreUpdateDto updateInfo) {
        return "jre_" + updateInfo.getJreMajorVersion() + "_" + updateInfo.getJreMinorVersion();
    }

    /**
     * A version check that throws IOException counts as not newer, so that entry is dropped from
     * the candidates.
     */
    boolean isJreVersionNewer(JreUpdateDto updateInfo) {
        try {
            return JavaVersionHelperUtil.isVersionNewer(updateInfo.getJreMajorVersion(), updateInfo.getJreMinorVersion());
        } catch (IOException ex) {
            LOGGER.error(ex);
            return false;
        }
    }

    /**
     * As with the newer check, an IOException makes the entry count as incompatible and drops it.
     */
    boolean isJreVersionCompatible(JreUpdateDto updateInfo) {
        try {
            return JavaVersionHelperUtil.isVersionCompatible(updateInfo.getJreMajorVersion());
        } catch (IOException ex) {
            LOGGER.error(ex);
            return false;
        }
    }

    /**
     * Both filters lower-case this value before the substring match against the entry's OS label.
     */
    String getInstalledOperatingSystemName() {
        return System.getProperty("os.name");
    }

    /**
     * @param extractionTarget the temporary extracted jre folder
     * @param updateInfo the update information
     * @return the new JRE folder that is used to program the jre scripts
     * @throws IOException
     */
    File copyExtractedArchiveToTarget(File extractionTarget, JreUpdateDto updateInfo) throws IOException {
        // we will copy the extracted folder to the jre_updates folder first
        File targetdirectory = new File("jre_updates");
        // Created on first use; later runs reuse the existing folder.
        if (!targetdirectory.exists()) {
            Files.createDirectory(targetdirectory.toPath());
        }
        // The target name adds the lower-cased OS label to the extracted folder name, e.g.
        // jre_17_5 and Linux give jre_17_5_linux.
        String nextFreeNumberedJreDirectoryName = extractionTarget.getName() + "_"
                + updateInfo.getRequiredOperatingSystem().toLowerCase();
        File resultingFolder = new File(targetdirectory.getAbsolutePath() + File.separator + nextFreeNumberedJreDirectoryName);
        // Copies rather than moves the tree, so the extracted folder also remains under temp.
        FileUtils.copyDirectory(extractionTarget, resultingFolder);
        // the new /bin/java -program must be executable
        resultingFolder.setReadable(true, false);
        // Both launcher names are marked executable for all users. Where one of them does not
        // exist, setExecutable returns false and that result is ignored.
        new File(resultingFolder.getAbsolutePath() + File.separator + "bin" + File.separator + "java").setExecutable(true, false);
        new File(resultingFolder.getAbsolutePath() + File.separator + "bin" + File.separator + "java.exe").setExecutable(true, false);
        // Hands the version text, e.g. 17+5 for major 17 and minor 5, and the absolute folder path
        // to JavaVersionHelperUtil.setNewDefaultJre.
        JavaVersionHelperUtil.setNewDefaultJre(updateInfo.getJreMajorVersion() + "+" + updateInfo.getJreMinorVersion(), resultingFolder.getAbsolutePath());
        return resultingFolder;
    }
}
