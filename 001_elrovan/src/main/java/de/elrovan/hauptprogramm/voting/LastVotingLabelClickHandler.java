/*
 * Mouse listener for a label that opens the voting ranking dialog on click and shows a hand cursor
 * while the pointer is over the label. The dialog controller is created on the first click and
 * kept. Each click hands its showDialog call, together with the frame, to a new
 * AsyncLoadingScreenCallbackExecutor.
 */
package de.elrovan.hauptprogramm.voting;

import de.elrovan.guidesigner.statusfenster.AsyncLoadingScreenCallbackExecutor;
import de.elrovan.web.connector.voting.VotingService;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Öffnet den Dialog für das aktuelle Voting Ranking
 */
public final class LastVotingLabelClickHandler implements MouseListener {

    private final JFrame dialog;
    private final JLabel owner;
    private final VotingService votingService;
    private final DatenbankModulStarter moduleLoader;
    /**
     * Created on the first click and reused, so the dialog and its loaded data are kept between
     * clicks.
     */
    private VotingDialogControler votingDialogControler;

    /**
     * Konstruktor
     * @param dialog - für die Positionierung und den WaitCursor
     * @param owner -  für die wechslung des Cursors
     * @param votingService - liefert die Voting Daten
     * @param moduleLoader - wird an den Dialog weitergereicht
     */
    public LastVotingLabelClickHandler(final JFrame dialog,
                                       final JLabel owner,
                                       final VotingService votingService,
                                       final DatenbankModulStarter moduleLoader) {
        // Only the service and the loader are checked; dialog and owner are stored as given.
        if (votingService == null) {
            throw new IllegalArgumentException("votingService is null");
        }
        if (moduleLoader == null) {
            throw new IllegalArgumentException("moduleLoader is null");
        }

        this.dialog = dialog;
        this.owner = owner;
        this.votingService = votingService;
        this.moduleLoader = moduleLoader;
    }

    @Override
    public void mouseClicked( final MouseEvent event ) {
        if (this.votingDialogControler == null) {
            this.votingDialogControler = new VotingDialogControler(
                    this.votingService,
                    this.moduleLoader);
        }

        // A new executor is created for each click and runs showDialog with the frame as its first
        // argument.
        final AsyncLoadingScreenCallbackExecutor callback = new AsyncLoadingScreenCallbackExecutor();
        callback.execute(dialog, () -> votingDialogControler.showDialog());
    }

    @Override
    public void mousePressed( final MouseEvent event ) {
        // tut nichts
    }

    @Override
    public void mouseReleased( final MouseEvent event ) {
        // tut nichts
    }

    @Override
    public void mouseEntered( final MouseEvent event ) {
        // The hand cursor marks the label as clickable; mouseExited restores the default cursor.
        this.owner.setCursor( new Cursor( Cursor.HAND_CURSOR ) );
    }

    @Override
    public void mouseExited( final MouseEvent event ) {
        this.owner.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
    }
}
