/*
 * Builds the subject and technical configuration services, reads the stored settings through them
 * and opens a Konfigurationsdialog filled with that data. Calls run in a fixed order: the
 * constructor runs initServices, then initDialog, and only then may showDialog be called. The save
 * listener reads both DTOs back from the dialog, writes them through the matching service, and
 * then reports success or the IOException to the dialog. The country listener refills the place
 * list, and the add-place listener opens a separate place dialog.
 */
package de.elrovan.hauptprogramm.konfiguration;

import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.components.JComboBoxExtended;
import de.elrovan.hauptprogramm.konfiguration.fachlich.FachlichAllgemeinDto;
import de.elrovan.hauptprogramm.konfiguration.fachlich.KonfigurationsServiceFachlich;
import de.elrovan.hauptprogramm.konfiguration.neuerOrt.BeobachtungsortControler;
import de.elrovan.hauptprogramm.konfiguration.neuerOrt.BeobachtungsortService;
import de.elrovan.hauptprogramm.konfiguration.technisch.KonfigurationsServiceTechnisch;
import de.elrovan.hauptprogramm.konfiguration.technisch.TechnischDto;
import de.elrovan.konfigurator.api.IBeobachtungsortkonfiguration;
import de.elrovan.konfigurator.api.IKonfigurator;
import de.elrovan.konfigurator.api.Land;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Controller für den Konfigurationsdialog.
 *
 */
public final class KonfigurationsdialogControler {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/**
	 * Stays null if reading the settings in initDialog throws an IOException; showDialog relies on
	 * that.
	 */
	private Konfigurationsdialog dialog;
	private KonfigurationsServiceFachlich serviceFachlich;
	private KonfigurationsServiceTechnisch serviceTechnisch;
	/**
	 * Must not be null, which initServices checks. It is only handed to BeobachtungsortService;
	 * serviceFachlich gets its own configuration object from KonfiguratorFabrik instead.
	 */
	private final IBeobachtungsortkonfiguration ortKonfigService;
	private final IDatenbankService datenbankService;

	private boolean firstOpen;

	/**
     * Konstruktor ohne Startdialog.
     */
	public KonfigurationsdialogControler(final IBeobachtungsortkonfiguration ortKonfigService,
	        final IDatenbankService datenbankService) {
		this.ortKonfigService = ortKonfigService;
		this.datenbankService = datenbankService;
		// initServices must come first, because initDialog reads the settings through the services
		// it creates.
		initServices();
		initDialog(null);
	}

	/**
	 * Controller für das beim ersten Programmstart eingeblendete GUI.
	 *
     * @param startDialog Dialog, der diesen Controller erzeugt hat und vor dem sich dieser
     * Controller dann verstecken soll
	 */
	public KonfigurationsdialogControler(final IStartDialog startDialog,
	        final IBeobachtungsortkonfiguration ortKonfigService,
	        final IDatenbankService datenbankService) {
	    this.ortKonfigService = ortKonfigService;
	    this.datenbankService = datenbankService;
		initServices();
	    initDialog(startDialog);
	}

	private ActionListener erzeugeActionListenerFuerBeobachtungsland() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                final JComboBoxExtended cb = dialog.getBeobachtungslandComboBox();
                // With no selection, or an entry without an internal value, the place list is left
                // as it is.
                if (cb.getSelectedIndex() == -1 || cb.getSelectedInternalValue() == null) {
                    return;
                }

                try {
                    // Orte für das selektierte Land bestimmen
                    final List<String> orte =
                        serviceFachlich.getStaedteFuerLand((Land) cb.getSelectedInternalValue());
                    // getStaedteFuerLand runs before this line, so if it throws, the old place
                    // list stays unchanged. Clearing before the loop keeps only the places of the
                    // newly chosen country.
                    dialog.getOrt().removeAllItems();
                    for (final String o : orte) {
                        dialog.getOrt().addItem(o);
                    }
                } catch (final IOException ioe) {
                    logger.error(ioe);
                }
            }
        };
    }

	private ActionListener erzeugeActionListenerFuerOrtHinzufuegen() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ae) {
                // Each click builds a new service and controller. The subject sub-dialog is passed
                // along so the place service can work with it.
                final BeobachtungsortService beobachtungsortService = new BeobachtungsortService(
                        ortKonfigService, dialog.getFachlichSubDialog());
                final BeobachtungsortControler csp = new BeobachtungsortControler(beobachtungsortService);
                csp.showDialog();
            }
        };
    }

    /**
     * Der ActionListener für den Speichern-Button.
     */
    private ActionListener erzeugeActionListenerFuerSpeichern() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Once the two tabs from initTabs exist, an index of -1 would only mean no tab is
                // selected; in that case nothing is saved.
                if (dialog.tabbedPane.getSelectedIndex() != -1 ) {
                    try {
                        // Technik speichern
                        final TechnischDto technischDto = dialog.getTechnischDto();
                        serviceTechnisch.write(technischDto);

                        // Fachlich speichern
                        final FachlichAllgemeinDto fachlichDto = dialog.getFachlichDto();
                        serviceFachlich.write(fachlichDto);

                        // With a start dialog, this also counts the installation, opens the manual
                        // and calls starteNormal.
                        dialog.nachDemSpeichern();
                    } catch (final IOException ioe) {
                        logger.error(ioe);
                        dialog.nachDemSpeichern(ioe);
                    }
                }
            }
        };
    }

	/**
	 * Erzeugt die fachlichen und technischen Services.
	 */
	private void initServices() {
		// Fails before any service is built; datenbankService is passed on without a null check.
		if (ortKonfigService == null) throw new IllegalArgumentException("ortKonfigService ist null!");

		final IBeobachtungsortkonfiguration beobachtungskonfiguration = KonfiguratorFabrik.getBeobachtungskonfiguration();
		final IKonfigurator konfigurator = KonfiguratorFabrik.getKonfigurator();

		serviceFachlich = new KonfigurationsServiceFachlich(beobachtungskonfiguration,
		        konfigurator, datenbankService);
		serviceTechnisch = new KonfigurationsServiceTechnisch(konfigurator);
	}

    /**
     * Initialisiert den Dialog.
     *
     * @param hauptprogramm kann null sein, dann wurde der Controller nicht mit einem Startdialog initialisiert
     */
	private void initDialog(final IStartDialog hauptprogramm) {
		try {
			final FachlichAllgemeinDto fachlichDto = serviceFachlich.read();
			final TechnischDto technischDto = serviceTechnisch.read();
			// Replaces the stored language with the one the language container currently uses, so
			// the dialog shows the active language.
			technischDto.setSprache(SprachcontainerFabrik.getSprachcontainer().getAktuelleSprache());

			// The start-dialog constructor also shows an info message and hides the start dialog,
			// so it is used only when a caller is given.
			if (hauptprogramm == null) {
			    dialog = new Konfigurationsdialog(technischDto, fachlichDto);
			} else {
			    dialog = new Konfigurationsdialog(hauptprogramm, technischDto, fachlichDto);
			}

            // Action Listener werden erst hinzugefügt,
            // nachdem alle Daten gesetzt wurden.
			dialog.speichernButton.addActionListener(erzeugeActionListenerFuerSpeichern());
			dialog.getBeobachtungslandComboBox().addActionListener(erzeugeActionListenerFuerBeobachtungsland());
			dialog.getOrtHinzufuegenButton().addActionListener(erzeugeActionListenerFuerOrtHinzufuegen());
		} catch (final IOException ioe) {
		    // The dialog is not created on this path; the user gets an error message and
		    // showDialog later does nothing.
		    logger.error(ioe);
		    final ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer();
		    JOptionPane.showMessageDialog(null, i18n.getString("h_einstellungen_fehler3"),
		            i18n.getString("h_einstellungen_fehler4_titel"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Stores the flag and shows the dialog, if initDialog has created it.
	 */
	public void showDialog(final boolean firstOpen) {
		this.firstOpen = firstOpen;
		// Returns silently when initDialog could not build the dialog; the flag is still stored.
		if (dialog == null) {
			return;
		}
		dialog.setVisible(true);
	}
}
