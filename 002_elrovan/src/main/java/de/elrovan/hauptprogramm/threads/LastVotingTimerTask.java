/*
 * Timer job that fetches the most recent vote from VotingService, turns it into a localized
 * sentence and hands it to IVotingLabel. Each run calls getLast at most twice. A vote fills the
 * placeholders %1 to %4 of the text h_voting_lastVote; no vote shows h_voting_not_available and
 * disables the voting overview. Every exception is caught and logged, so it does not reach the
 * Timer and the label keeps its previous text.
 */
package de.elrovan.hauptprogramm.threads;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.hauptprogramm.threads.api.IVotingLabel;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.web.connector.voting.VotingDtoV1;
import de.elrovan.web.connector.voting.VotingService;

import java.util.Date;
import java.util.TimerTask;

/**
 * Aktualisiert die zentrale Kachel "letztes Voting" mit dem zuletzt abgegebenen Voting.
 */
public final class LastVotingTimerTask extends TimerTask {

    private final ILogging logger = LoggingFactory.getLoggerForClass(LastVotingTimerTask.class);

    private final ISprachcontainer i18n;
    private final IVotingLabel votingLabel;
    private final VotingService service;

    // nur der erste Fehler wird als error geloggt, alle weiteren als warn
    private int errorCount;

    public LastVotingTimerTask(
            final ISprachcontainer i18n,
            final IVotingLabel votingLabel,
            final VotingService service) {

        this.i18n = i18n;
        this.votingLabel = votingLabel;
        this.service = service;
    }

    /**
     * Fehler beim Laden werden nur ins Log geschrieben.
     */
    @Override
    public void run() {
        try {
            VotingDtoV1 vote = this.service.getLast();

            // A null result gets one retry; a second null leads to the not-available branch.
            if (vote == null) {
                // bei null ein zweiter Versuch
                vote = this.service.getLast();
            }

            if (vote != null) {
                // A null category throws here, which lands in the catch block and leaves the label
                // unchanged.
                final String kategorieName = vote.getCategory().name();
                final Date datum = vote.getCreated();
                final String rasterObjekt = vote.getObjectName();
                final String user = vote.getUsername();

                // das lokalisierte Datum
                String lokalisiertesDatum = this.i18n.toLocalisedDate(datum, 1);

                // Strings holen und replacen
                String kategorieString = this.i18n.getString("db_voting_category_" + kategorieName);
                // The leading space and the appended dots frame the text. replace substitutes
                // every occurrence of a placeholder, and a null user or object name makes replace
                // throw, ending in the catch block.
                String ausgabe = " " + this.i18n.getString("h_voting_lastVote");
                ausgabe = ausgabe.replace("%1", lokalisiertesDatum);
                ausgabe = ausgabe.replace("%2", user);
                ausgabe = ausgabe.replace("%3", rasterObjekt);
                ausgabe = ausgabe.replace("%4", kategorieString);

                ausgabe = ausgabe + "...";

                this.votingLabel.setLastVotingText(ausgabe);
            } else {
                final String votingNichtVorhandenString = this.i18n.getString("h_voting_not_available");

                this.votingLabel.setLastVotingText(votingNichtVorhandenString);
                this.votingLabel.disableVotingOverview();
            }
        } catch (final Exception exception) {
            // The counter is never reset, so only the first failure in the task's lifetime is
            // logged as error; a failure in run 1 logs error, a failure in run 5 logs warn.
            this.errorCount++;
            if (this.errorCount < 2) {
                this.logger.error("Fehler beim Laden des letzten Votings", exception);
            } else {
                this.logger.warn("Fehler beim Laden des letzten Votings", exception);
            }
        }
    }
}
