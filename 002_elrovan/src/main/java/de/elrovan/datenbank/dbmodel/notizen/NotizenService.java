package de.elrovan.datenbank.dbmodel.notizen;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.dbmodel.notizen.api.INotizenService;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.INotizenRepository;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QNotizen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches, saves, counts and reads the free-text notes attached to database objects. The search
 * query is built here directly, while single-note access goes through the notes repository. Search
 * and single-note lookup log database errors and return empty values instead of throwing.
 */
public final class NotizenService implements INotizenService {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IDatenbankverbinder datenbankverbinder;
    private final INotizenRepository notizenRepo;

    @Inject
    public NotizenService(IDatenbankverbinder datenbankverbinder, INotizenRepository notizenRepository) {
        this.datenbankverbinder = datenbankverbinder;
        this.notizenRepo = notizenRepository;
    }

    @Override
    public List<String> findObjekteMitNotiz(String suchtext) {
        try {
            QNotizen notizen = QNotizen.notizen;
            QNamen namen1 = QNamen.namen1;
            // The right join keeps every note whose text contains the search text. A note without
            // a matching name therefore adds a null entry to the list. contains matches the search
            // text anywhere inside the note.
            return datenbankverbinder.getQueryFactory()
                    .select(namen1.namen)
                    .from(namen1)
                    .rightJoin(notizen).on(namen1.datenid.eq(notizen.datenid))
                    .where(notizen.notiz.contains(suchtext))
                    .fetch();
        } catch (Exception e) {
            // Any exception is logged and turned into an empty list, so callers cannot tell a
            // failure from a search with no hits.
            logger.error(e);
            return new ArrayList<>();
        }
    }

    @Override
    public void saveNotiz(final IElrovanObjekt elrovanObjekt, final String notiz) {
        // Without a data id there is no row to attach the note to, so this check throws before the
        // repository is touched.
        if (elrovanObjekt == null || elrovanObjekt.getDatenid() == null) {
            throw new IllegalArgumentException("datenId is required");
        }
        try {
            notizenRepo.save(elrovanObjekt.getDatenid(), notiz);
        } catch (SQLException e) {
            logger.error(e);
        }
    }

    @Override
    public long countNotizen() {
        return notizenRepo.countAll();
    }

    @Override
    public String getByDatenid(final Integer datenId) {
        try {
            String notizText = notizenRepo.getByDatenid(datenId);
            // Missing notes and database errors both come back as an empty string, never null.
            return notizText != null ? notizText : "";
        } catch (SQLException e) {
            logger.error(e);
            return "";
        }
    }

}
