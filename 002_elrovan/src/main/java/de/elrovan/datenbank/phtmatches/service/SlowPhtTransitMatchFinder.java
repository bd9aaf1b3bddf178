/*
 * Scans one Planet Hunters TESS user's transit markings against planet candidates and records, per
 * candidate, whether a mark matched before the ExoFOP discovery date. startScan first fetches all
 * of the user's transits in one long request and stores the username in the configuration. It then
 * walks the unprocessed candidate rows and gathers the subject ids for each TIC ID. For each
 * subject it fetches the user's marks and the subject's sector metadata, and tests each mark with
 * matchPlanetTransitMarks and isExofopEntryCreatedAfterUserDiscovery. The volatile stopScan flag,
 * set through stopScan(), is polled between candidates, subjects and marks.
 */
package de.elrovan.datenbank.phtmatches.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.csv.exofop.ExofopPlanetStatus;
import de.elrovan.datenbank.phtmatches.IScanProgress;
import de.elrovan.datenbankkern.api.repos.IPhtTransitMatchesRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.querydsl5.PhtTransitMatches;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Findet nach bewerteten PHT Klassifikationen von Nutzern in der Zooniverse Zeit die beste Übereinstimmung mit Pc
 * Kandidaten.
 */
public class SlowPhtTransitMatchFinder implements IPhtTransitMatchFinder {
    /**
     * Milliseconds; used as the client connect timeout and as the request timeout for
     * getDataFromPhtApi and the subject metadata call.
     */
    private final int timeout = 6 * 1000; // 6s
    /**
     * Offset added to sector-relative times so they can be compared with the candidate's full
     * epochBjd values.
     */
    private final int bjdStart = 2457000;
    private final IPhtTransitMatchesRepository transitMatchesRepo;
    private final IElrovanObjektRepository elrovanRepo;
    private final ILogging logger;
    private final HttpClient httpClient;
    private final ObjectMapper objectMapper;
    /**
     * Volatile so that a stopScan() call from another thread is seen by the running scan; cleared
     * at the start of every startScan.
     */
    private volatile boolean stopScan = false;

    @Inject
    public SlowPhtTransitMatchFinder(IPhtTransitMatchesRepository transitMatchesRepo,
            IElrovanObjektRepository elrovanRepo) {
        this.transitMatchesRepo = transitMatchesRepo;
        this.elrovanRepo = elrovanRepo;
        logger = LoggingFactory.getLoggerForClass(getClass());
        httpClient = de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder().connectTimeout(Duration.ofMillis(timeout)).build());
        // Unknown JSON fields from the APIs are ignored, so only the fields mapped in the DTOs
        // need to be present.
        objectMapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    @Override
    public void startScan(String phtUsername, IScanProgress progresse) {
        // Clears a stop request left from an earlier scan; otherwise a new scan would end before
        // its first candidate.
        stopScan = false;
        try {
            // Fetched once with a 20 s timeout and no retry; only its size is used afterwards, and
            // an empty result ends the scan early.
            List<List<String>> dataList = getDataFromPhtApiLongRequest(
                    "https://mast.stsci.edu/phad/api/v0.1/access/transit/users?username=" + phtUsername);
            if (Check.isEmpty(dataList)) {
                progresse.printTextUserHasNoTransits();
                return;
            }

            // The username is saved only once the user is known to have transits; a failed
            // configuration write is logged and the scan continues.
            savePhtUsernameInKonfigFile(phtUsername);
            progresse.printTextUserTransitCount(dataList.size());
            progresse.printTextScanPlanetCandidateList();

            List<PhtTransitMatches> scanList = transitMatchesRepo.findUnprocessedList();
            // Starts at -1 so the first progress report, after the increment, is 0 of
            // scanList.size().
            int currentScan = -1;

            for (PhtTransitMatches pcScan : scanList) {
                // Checked before each candidate; returning here leaves the remaining candidates
                // untouched and skips the final 100/100 progress update.
                if (stopScan) {
                    logger.info("scan stopped");
                    progresse.printTextScanStoppedUser();
                    return;
                }

                currentScan++;
                progresse.updateProgress(currentScan, scanList.size());
                progresse.printScanCurrentlyPcName(pcScan.getPlanetId(), Optional.empty());
                try {
                    List<List<String>> data = getDataFromPhtApi("https://mast.stsci.edu/phad/api/v0.1/access/transit?tic_id="
                            + pcScan.getTicId());
                    // A TIC ID with no PHT transits is marked checked and saved without a matched
                    // subject id.
                    if (Check.isEmpty(data)) {
                        pcScan.setChecked(true);
                        transitMatchesRepo.save(pcScan);
                        continue;
                    }

                    // Column 0 of each row is the subject id; the set removes duplicates so each
                    // subject is queried once per candidate.
                    Set<String> ticUserSubjects = new HashSet<>();
                    for (List<String> dto : data) {
                        ticUserSubjects.add(dto.get(0));
                    }

                    checkAllSubjectsForTicId(ticUserSubjects, phtUsername, pcScan, progresse);
                } catch (IOException | InterruptedException e) {
                    String msg = "skip " + pcScan.getPlanetId() + " because of " + e.getMessage();
                    logger.warn(msg, e);
                    progresse.printMsg(msg);
                }
            }
            logger.debug("PHT scan finished");
            progresse.updateProgress(100, 100);
        } catch (Exception e) {
            progresse.printTextScanStoppedError();
            logger.error("user name '" + phtUsername + "' for scan used", e);
        }
    }

    @Override
    public void stopScan() {
        // Only sets the flag; the running scan notices it at its next check, so a request or sleep
        // already in progress finishes first.
        stopScan = true;
    }

    @Override
    public void resetScan() {
        try {
            // A failed reset is only logged; callers get no signal of it.
            transitMatchesRepo.resetScanResults();
        } catch (SQLException e) {
            logger.error("error in reset results", e);
        }
    }

    /*
     * Speichert den übergebenen PhtUsername in der aktuellen Konfigurationsdatei ab.
     */
    private void savePhtUsernameInKonfigFile(String phtUsername) {
        // Reads the whole configuration, replaces only the PHT username and writes it back, so
        // other settings keep their stored values.
        try {
            IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator();
            KonfigurationDTO values = konfigurator.read();

            values.setPhtUsername(phtUsername);

            konfigurator.write(values);
        } catch (IOException e) {
            logger.error(e);
        }
    }

    /*
     * Ermittelt für alle gefundenen Subjects zu einer TIC ID, ob der User diese klassifiziert hat und ob die
     * Wasserfallmarkierungen zum Exofop Entry passen.
     */
    private void checkAllSubjectsForTicId(Set<String> ticUserSubjects, String phtUsername, PhtTransitMatches pcScan,
            IScanProgress progresse) throws SQLException, IOException, InterruptedException {
        // The method returns on the first qualifying mark, so later subjects are not queried once
        // a match is saved.
        for (String subject_id : ticUserSubjects) {
            // A stop returns without setting checked or saving, so the candidate keeps its
            // previous state.
            if (stopScan) {
                return;
            }

            progresse.printScanCurrentlyPcName(pcScan.getPlanetId(), Optional.of(subject_id));
            List<List<String>> data = getDataFromPhtApi(
                    "https://mast.stsci.edu/phad/api/v0.1/access/transit/users?subject_id=" + subject_id
                            + "&username=" + phtUsername);
            // Subjects the user did not mark return no rows and are skipped before the metadata
            // request.
            if (Check.isEmpty(data)) {
                continue;
            }

            List<UserTransitDto> userTransitsSubject = createUserTransitList(data, subject_id);
            // Metadata is fetched once per subject and shared by all of that subject's marks, for
            // both sector start and sector end.
            PhtInfoDialogDto phtInfoDialogDto = findMetaDataForSubjectId(subject_id);
            double sectorStart = findSectorStartForSubjectId(phtInfoDialogDto);

            for (UserTransitDto userTransit : userTransitsSubject) {
                if (stopScan) {
                    return;
                }

                // Both conditions must hold: the mark must line up with the candidate epoch,
                // directly or by whole periods, and the discovery date must lie after the
                // subject's sector end plus the fixed offset; the second check runs only when the
                // first passes.
                if (matchPlanetTransitMarks(userTransit, sectorStart, pcScan)
                        && isExofopEntryCreatedAfterUserDiscovery(pcScan, phtInfoDialogDto, subject_id)) {
                    pcScan.setChecked(true);
                    // Long.parseLong throws NumberFormatException for a non-numeric subject id,
                    // which neither this method nor the per-candidate catch handles.
                    pcScan.setMatchedSubjectId(Long.parseLong(subject_id));
                    transitMatchesRepo.save(pcScan);

                    String msg = "user " + phtUsername + " found exoplanet candidate " + pcScan.getPlanetId()
                            + " in PHT talk "
                            + "https://www.zooniverse.org/projects/nora-dot-eisner/planet-hunters-tess/talk/subjects/"
                            + subject_id;
                    logger.info(msg);
                    progresse.printMsg(msg);
                    return;
                }
            }
        }
        // Reached when no subject produced a qualifying mark, including when every subject was
        // skipped; the candidate is still marked checked.
        logger.debug("user " + phtUsername + " missed exoplanet " + pcScan.getPlanetId());
        pcScan.setChecked(true);
        transitMatchesRepo.save(pcScan);
    }

    /*
     * Erstellt eine Liste mit Dtos für geloggte UserTransits für die übergebene Subject ID.
     */
    private List<UserTransitDto> createUserTransitList(List<List<String>> long_list, String subjectId) {
        // Columns 3 and 4 of each row are passed as the mark's center and width strings; a row
        // shorter than five columns throws IndexOutOfBoundsException.
        List<UserTransitDto> userTransitsList = new ArrayList<>();
        for (List<String> dto : long_list) {
            String tCenterStr = dto.get(3);
            String widthStr = dto.get(4);
            userTransitsList.add(new UserTransitDto(subjectId, tCenterStr, widthStr));
        }
        return userTransitsList;
    }

    /*
     * ExoFOP kennt aktuell die übergebene Pc Planet ID. Ermittelt, ob das Datum der ersten Veröffentlichung später ist
     * als das erste mögliche Datum, wann der User diese in der Zooniverse Zeit entdecken konnte.
     */
    private boolean isExofopEntryCreatedAfterUserDiscovery(PhtTransitMatches pcScan, PhtInfoDialogDto phtInfoDialogDto,
            String subjectId) {
        double planetDiscoveryDate = getPlanetDiscoveryDate(pcScan);

        // Example: sector end 1000.0 gives 1000.0 + 2457000 + 28 = 2458028.0; a discovery date of
        // 2458030.0 passes, while 2458028.0 itself fails because the comparison is strict.
        final double sectorEnd = findSectorEndForSubjectId(phtInfoDialogDto) + bjdStart + 28;
        logger.debug("first possible user discovery bjd: " + sectorEnd + " for subject id " + subjectId);

        return (planetDiscoveryDate > sectorEnd);
    }

    /*
     * Gibt das Datum der Entdeckung eines Exoplaneten als BJD Timestamp zurück.
     */
    private double getPlanetDiscoveryDate(PhtTransitMatches pcScan) {
        // Only known planets look up the discovery date in the local object table; every other
        // status uses the ExoFOP entry creation date directly.
        ExofopPlanetStatus planetStatus = ExofopPlanetStatus.parse(pcScan.getExofopState());
        if (planetStatus.equals(ExofopPlanetStatus.KNOWN_PLANET)) {
            // getDiscoveryDate von elrovan table, ist gefuellt
            try {
                IElrovanObjekt exoplanet = elrovanRepo.read(pcScan.getPlanetId());
                if (exoplanet != null) {
                    String discoveryDateStr = exoplanet.getEntdeckungsdatum();
                    if (Check.isFilled(discoveryDateStr)) {
                        return DateTimeUtil.convertDiscoveryDateToTimestamp(discoveryDateStr);
                    }
                }
            } catch (SQLException | IllegalArgumentException e) {
                logger.warn("read of exofop known planet " + pcScan.getPlanetId() + " failed", e);
            }
        }
        // Also the fallback for a known planet when the row is missing, the date is empty, the
        // read fails or the date cannot be converted.
        return DateTimeUtil.convertToBjd(pcScan.getExofopEntryCreated());
    }

    /**
     * Makes at most two attempts, sleeping 550 ms before the first and 1100 ms before the second,
     * which also spaces out consecutive API calls. Jackson parse errors are IOExceptions and are
     * retried too. The HTTP status is not checked, so the body is parsed whatever the status code.
     */
    private List<List<String>> getDataFromPhtApi(String url) throws IOException, InterruptedException {
        IOException ioException = null;
        int retryCount = 1;
        // retryCount takes only the values 1 and 2, so after two failures the last IOException is
        // rethrown.
        while (retryCount < 3) {
            try {
                Thread.sleep(550L * retryCount);
                HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url))
                        .timeout(Duration.ofMillis(timeout)).GET().build();
                HttpResponse<String> response = httpClient.send(request, BodyHandlers.ofString());
                UserFindingsRawDataDto userFindingResponse = objectMapper.readValue(response.body(),
                        UserFindingsRawDataDto.class);
                return userFindingResponse.getData();
            } catch (IOException ioEx) {
                ioException = ioEx;
                retryCount++;
            }
        }

        if (ioException != null) {
            throw ioException;
        }
        return List.of();
    }

    /**
     * Single attempt with a 20 s request timeout and no leading pause; any IOException goes
     * straight to the caller.
     */
    private List<List<String>> getDataFromPhtApiLongRequest(String url) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).timeout(Duration.ofSeconds(20)).GET()
                .build();
        HttpResponse<String> response = httpClient.send(request, BodyHandlers.ofString());
        UserFindingsRawDataDto userFindingResponse = objectMapper.readValue(response.body(),
                UserFindingsRawDataDto.class);
        return userFindingResponse.getData();
    }

    /*
     * Prüft, ob der übergebene UserTransit mit der Transitzeit des Pc Kandidaten übereinstimmt, auch um ein
     * Vielfaches der Periode versetzt.
     */
    private boolean matchPlanetTransitMarks(UserTransitDto userTransitsSubject, double sectorStart,
            PhtTransitMatches pcScan) {
        // compare t_center und width von UserTransitDto Liste mit epochBjd und epochBjdError
        final double userTransitMarkBjd = sectorStart + bjdStart + userTransitsSubject.getCenter();
        // Absolute distance in days between the candidate epoch and the mark. Example: sector
        // start 1000 and center 5.0 give 2458005.0; with epoch 2458005.1, epoch error 0.01 and
        // width 0.2, the distance 0.1 is within 0.21, a direct hit.
        final double diff = (pcScan.getEpochBjd().doubleValue() > userTransitMarkBjd
                ? pcScan.getEpochBjd().doubleValue() - userTransitMarkBjd
                : userTransitMarkBjd - pcScan.getEpochBjd().doubleValue());

        if (diff <= pcScan.getEpochBjdError() + userTransitsSubject.getWidth()) {
            // its a hit!
            return true;
        }

        logger.debug("user marked planet transit BJD " + userTransitMarkBjd);

        // Without a period only the direct comparison is made.
        if (pcScan.getPeriodDays() != null) {
            // konnte transit bei n*periodBjd liegen?
            for (int n = 1; n < 200; n++) {
                // i = 0 shifts the mark back by n periods and i = 1 forward, so epochs up to 199
                // periods on either side are tried.
                for (int i = 0; i < 2; i++) {
                    double modifiedPlanetEpochBjd;
                    if (i == 0) {
                        // less than user marked epoch BJD
                        modifiedPlanetEpochBjd = sectorStart + bjdStart + userTransitsSubject.getCenter()
                                - (pcScan.getPeriodDays() * n);
                    } else {
                        // larger than user marked epoch BJD
                        modifiedPlanetEpochBjd = sectorStart + bjdStart + userTransitsSubject.getCenter()
                                + (pcScan.getPeriodDays() * n);
                    }
                    final double diffPeriodBjd = (pcScan.getEpochBjd().doubleValue() > modifiedPlanetEpochBjd
                            ? pcScan.getEpochBjd().doubleValue() - modifiedPlanetEpochBjd
                            : modifiedPlanetEpochBjd - pcScan.getEpochBjd().doubleValue());

                    // The period error is added once, not scaled by n. Example: period 3.0, epoch
                    // 2458011.05, mark 2458005.0 and tolerance 0.21 match at n = 2 forward, with
                    // distance 0.05.
                    double errorRange = pcScan.getEpochBjdError() + userTransitsSubject.getWidth();
                    if (pcScan.getPeriodDaysError() != null) {
                        // error bar optional
                        errorRange += pcScan.getPeriodDaysError();
                    }
                    if (diffPeriodBjd <= errorRange) {
                        // its a match!
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /*
     * Liefert den Sektorbeginn des Subjects, in welchem der Transit von dem User markiert wurde.
     */
    private double findSectorStartForSubjectId(PhtInfoDialogDto phtInfoDialogDto) {
        // Uses the first entry of the subjects array; an empty array throws
        // ArrayIndexOutOfBoundsException, which ends the scan through the outer catch in
        // startScan.
        return phtInfoDialogDto.getSubjects()[0].getMetadata().getSectorStart();
    }

    /*
     * Liefert das Sektorende des Subjects, in welchem der Transit von dem User markiert wurde.
     */
    private double findSectorEndForSubjectId(PhtInfoDialogDto phtInfoDialogDto) {
        return phtInfoDialogDto.getSubjects()[0].getMetadata().getSectorEnd();
    }

    /*
     * Ruft von der Zooniverse API die Metadaten eines Subjects ab.
     */
    private PhtInfoDialogDto findMetaDataForSubjectId(String subjectIdStr)
            throws IOException, InterruptedException {
        // Sends the JSON:API media type header and parses the body straight into PhtInfoDialogDto,
        // with no status check and no retry.
        String url = "https://www.zooniverse.org/api/subjects/" + subjectIdStr + "?http_cache=true";
        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).timeout(Duration.ofMillis(timeout))
                .header("Accept", "application/vnd.api+json; version=1").GET().build();
        HttpResponse<String> response = httpClient.send(request, BodyHandlers.ofString());

        return objectMapper.readValue(response.body(), PhtInfoDialogDto.class);
    }

}
