/*
 * Wires the database main window to its services. The constructor builds the display helper,
 * context menu and window from the Guice injector, then connects the selection widgets, creates
 * the menus and loads the categories. Selecting a category loads its names on a single background
 * thread and hands them to the event thread; choosing a name in the list, in the search or through
 * a menu action goes through zeige and springeZuObjekt, which starts a Lesenthread per request.
 * The controller implements IDatenbankDialog itself and is handed to the window, the context menu
 * and the repair dialog, so they can jump to objects or ask for a reload after an update.
 */
package de.elrovan.datenbank;

import com.google.inject.Injector;

import de.elrovan.core.db.SearchableDataSource;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.impl.ILeuchtkraftklassenService;
import de.elrovan.datenbank.api.IDatenbankDialog;
import de.elrovan.datenbank.api.IStart;
import de.elrovan.datenbank.dbmodel.api.FilterkonfigurationDto;
import de.elrovan.datenbank.dbmodel.api.IBerechnungDurchschnittDAO;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dbmodel.api.IObjektnamenFilterDAO;
import de.elrovan.datenbank.dbmodel.menuextras.rekorde.GalaxienhaufenRekordeDAOThread;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.InjectionDtoFactory;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.exportierer.guis.ExportDialog;
import de.elrovan.datenbank.guis.datenbank.LeuchtkraftklassenErmittelnDialog;
import de.elrovan.datenbank.guis.datenbank.PhtMatchesDialog;
import de.elrovan.datenbank.guis.datenbank.RekordeDialog;
import de.elrovan.datenbank.guis.doublestar.DoubleStarCheckDialogController;
import de.elrovan.datenbank.importierer.ImportDialog;
import de.elrovan.datenbank.importierer.TSVSchemaDialog;
import de.elrovan.datenbank.menuekataloge.KatalogeControler;
import de.elrovan.datenbank.phtmatches.service.IPhtTransitMatchFinder;
import de.elrovan.datenbank.reorganisieren.Aufraeumthread;
import de.elrovan.datenbank.reparatur.ReparaturDialog;
import de.elrovan.datenbank.spi.IPlatteDialogProvider;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IHabitableZoneRepository;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Erzeugt das Hauptfenster der Datenbank und verbindet es mit den Diensten: Kategorie- und
 * Namensliste, Suche, Anzeige eines Objekts (über den {@link Lesenthread}), Notizen und die
 * Menüeinträge, die die übrigen Fenster und Threads des Moduls öffnen.
 */
public final class DatenbankDialogControler implements IDatenbankDialog {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	private final ISprachcontainer i18n;

	/** true, wenn vor dem Öffnen eine Sicherung zurückgespielt wurde */
	private boolean backupWiderHerstellen;

	private final IStart start;

	private final ParameterDto parameter;

	private final KonfigurationDTO konfiguration;

	private final Injector injector;

	private final InjectionDto injectionDto;

	/**
	 * Reads the names of a category by its index, with or without the filter.
	 */
	private final IObjektnamenFilterDAO objektnamenFilterDAO;

	/** Filter der Namensliste; das Fenster der Filteroptionen gehört nicht zum Programm */
	private final FilterkonfigurationDto filterkonfiguration = new FilterkonfigurationDto();

	/** Die Kategorien in der Reihenfolge der Kategorientabelle (Index wie im Namensfilter) */
	private List<String> kategorien = new ArrayList<>();

	/**
	 * Created with this controller as its steuerung, so the calls the window forwards come back
	 * here.
	 */
	private final DatenbankDialog datenbankDialog;

	/** lädt die Namenslisten nacheinander, damit bei schnellem Wechsel die letzte Kategorie bleibt */
	private final ExecutorService namenLader = Executors.newSingleThreadExecutor(r -> {
		// A single worker runs the loads strictly in submission order, so after quick switches the
		// names of the last submitted category are written last; as a daemon it does not keep the
		// JVM running.
		final Thread thread = new Thread(r, "Namensliste");
		thread.setDaemon(true);
		return thread;
	});

	/** wird beim ersten Öffnen der Katalogübersicht erzeugt und behält die gezählten Daten */
	private KatalogeControler katalogeControler;

	/**
	 * @param backupWiderHerstellen true, wenn vor dem Öffnen eine Sicherung zurückgespielt wurde
	 * @param start Einsprungpunkt des Moduls
	 * @param parameter Sprache und Sternbildsprache
	 * @param konfiguration Einstellungen des Programms
	 * @param koordinatenFormat Format der Koordinaten im Infobereich
	 * @param injector Injector des Datenbankmoduls
	 * @throws IOException wenn ein Dienst seine Dateien nicht lesen kann
	 */
	public DatenbankDialogControler(final boolean backupWiderHerstellen, final IStart start, final ParameterDto parameter,
			final KonfigurationDTO konfiguration, final KoordinatenFormat koordinatenFormat, final Injector injector)
			throws IOException {
		this.backupWiderHerstellen = backupWiderHerstellen;
		this.start = start;
		this.parameter = parameter;
		this.konfiguration = konfiguration;
		this.injector = injector;
		// All texts of the module and of the window come from the language container in the
		// parameters.
		this.i18n = parameter.getSprache();
		// Bundles repositories and services taken from the injector, shared by display, menus and
		// the loading threads.
		this.injectionDto = InjectionDtoFactory.createInjectionDto(injector);
		this.objektnamenFilterDAO = injector.getInstance(IObjektnamenFilterDAO.class);

		// The display helper gets the constellation language and every repository it needs to
		// build the info text.
		final DatenbankZeigeObjekt zeigeObjekt = new DatenbankZeigeObjekt(i18n, koordinatenFormat,
				parameter.getSternbildSprache(), injector.getInstance(IBerechnungDurchschnittDAO.class),
				injectionDto.getNotizenService(), injector.getInstance(IObjekttypenRepository.class),
				injector.getInstance(ILeuchtkraftklassenService.class), injectionDto.getElrovanObjektRepository(),
				injector.getInstance(IHabitableZoneRepository.class), injector.getInstance(PlanetTypeDetectorService.class),
				injectionDto.getSternbilderRepository());
		final DatenbankDialogKontextmenu kontextmenu = new DatenbankDialogKontextmenu(i18n, koordinatenFormat, this);
		// Both the context menu and the window receive this controller, so their jump requests end
		// in springeZuObjekt.
		datenbankDialog = new DatenbankDialog(zeigeObjekt, kontextmenu, this);

		// These calls need the finished window and run in this order: listeners are registered
		// first, so that filling the category box in ladeKategorien already triggers loading the
		// names of the selected category.
		verbindeAuswahl();
		erzeugeMenue();
		ladeKategorien();
	}

	/**
	 * Kategorie, Namensliste und Suche zeigen das gewählte Objekt.
	 */
	private void verbindeAuswahl() {
		datenbankDialog.getKategorien().addActionListener(e -> {
			// The index is read on the event thread and captured, so the worker loads exactly the
			// category selected at that moment; -1, as while the box is emptied, is ignored.
			final int index = datenbankDialog.getKategorien().getSelectedIndex();
			if (index >= 0) {
				namenLader.submit(() -> ladeNamen(index));
			}
		});
		datenbankDialog.getNamensliste().addListSelectionListener(e -> {
			final String name = datenbankDialog.getNamensliste().getSelectedValue();
			// Only the final event of a selection gesture is used; a null value, as after clearing
			// the list model, is skipped.
			if (!e.getValueIsAdjusting() && name != null) {
				zeige(name);
			}
		});
		// The search gets the injector's searchable data source; both choosing a suggestion and
		// pressing Enter lead to zeige.
		datenbankDialog.getSuche().init(injector.getInstance(SearchableDataSource.class));
		datenbankDialog.getSuche().setItemSelectedListener(this::zeige);
		datenbankDialog.getSuche().setEnterKeyListener(this::zeige);
	}

	private void erzeugeMenue() {
		// Entries with the same menu key share one menu; the order of these calls is the order in
		// the menu bar and within each menu.
		datenbankDialog.addMenueeintrag("db_hf_menu_datei", "db_hf_import", () -> new ImportDialog(parameter, injectionDto,
				konfiguration, start, injector.getInstance(IDatenbankverbinder.class)).setVisible(true));
		datenbankDialog.addMenueeintrag("db_hf_menu_datei", "db_hf_export",
				() -> new ExportDialog(parameter, injectionDto, konfiguration).setVisible(true));
		datenbankDialog.addMenueeintrag("db_hf_menu_datei", "db_fenster7", () -> new TSVSchemaDialog(parameter).setVisible(true));
		// Only hides the window, like its close button.
		datenbankDialog.addMenueeintrag("db_hf_menu_datei", "db_hf_schliessen", () -> datenbankDialog.setVisible(false));

		datenbankDialog.addMenueeintrag("db_hf_menu_objekt", "db_hf_zufall", this::zeigeZufallsobjekt);
		datenbankDialog.addMenueeintrag("db_hf_menu_objekt", "db_hf_notiz", this::bearbeiteNotiz);
		datenbankDialog.addMenueeintrag("db_hf_menu_objekt", "db_hf_notizsuche", this::sucheInNotizen);

		datenbankDialog.addMenueeintrag("db_hf_menu_extras", "db_hf_kataloge", this::zeigeKataloge);
		datenbankDialog.addMenueeintrag("db_hf_menu_extras", "db_gui155", () -> new DoubleStarCheckDialogController(
				injector.getInstance(IObjekttypenRepository.class), injectionDto.getKatalogerkenner(),
				injectionDto.getObjektnamenRepository(), konfiguration, datenbankDialog,
				injector.getInstance(IDatenbankverbinder.class), injector.getInstance(IIdCacheDAO.class)).showDialog());
		datenbankDialog.addMenueeintrag("db_hf_menu_extras", "db_gui99",
				() -> new LeuchtkraftklassenErmittelnDialog(injector.getInstance(ILeuchtkraftklassenService.class)).showDialog());
		datenbankDialog.addMenueeintrag("db_hf_menu_extras", "db_hf_rekorde", this::zeigeRekorde);
		datenbankDialog.addMenueeintrag("db_hf_menu_extras", "db_hf_pht", () -> new PhtMatchesDialog(
				injector.getInstance(IPhtTransitMatchFinder.class), konfiguration.getPhtUsername()).showDialog());
		// The ServiceLoader lookup runs anew at each click, not when the menu is built.
		datenbankDialog.addMenueeintrag("db_hf_menu_extras", "db_hf_latte", this::oeffneLichtkurvenanalyse);

		datenbankDialog.addMenueeintrag("db_hf_menu_wartung", "db_fenster2",
				() -> new ReparaturDialog(false, parameter, this, injectionDto.getDaoHighService()));
		// Each click creates and starts a new Aufraeumthread.
		datenbankDialog.addMenueeintrag("db_hf_menu_wartung", "db_menu_12",
				() -> new Aufraeumthread(false, false, injector.getInstance(IDatenbankverbinder.class)).start());
	}

	/**
	 * Lädt die Kategorien neu und wählt die erste, deren Namen dann geladen werden.
	 */
	private void ladeKategorien() {
		try {
			// On a database error the list becomes empty instead of keeping the previous
			// categories.
			kategorien = injectionDto.getDaoHighService().getKategorien();
		} catch (SQLException e) {
			logger.error(e);
			kategorien = new ArrayList<>();
		}
		final List<String> angezeigt = new ArrayList<>();
		for (final String kategorie : kategorien) {
			// The raw values stay in kategorien in the same order as the translated entries, so
			// the box index equals the index passed to the name filter.
			angezeigt.add(i18n.getUebersetzungFuerAktuelleSprache(kategorie));
		}
		// Widgets are changed only on the event thread; removing all items first makes a reload
		// replace the entries instead of appending them.
		SwingUtilities.invokeLater(() -> {
			datenbankDialog.getKategorien().removeAllItems();
			angezeigt.forEach(datenbankDialog.getKategorien()::addItem);
		});
	}

	/**
	 * Liest die Namen der Kategorie und zeigt sie in der Liste.
	 *
	 * @param kategorieIndex Index der Kategorie
	 */
	private void ladeNamen(final int kategorieIndex) {
		// Runs on the namenLader thread; the index is passed as the box reports it, matching the
		// order of the category table.
		final List<String> namen = objektnamenFilterDAO.getNamenFuerKategorie(kategorieIndex,
				filterkonfiguration.isFilterAktiv(), filterkonfiguration);
		// Clearing and filling happen together on the event thread; the status line shows the
		// count, e.g. 0 for an empty category.
		SwingUtilities.invokeLater(() -> {
			datenbankDialog.getNamen().clear();
			datenbankDialog.getNamen().addAll(namen);
			datenbankDialog.getStatuszeile().setText(i18n.getString("db_hf_anzahl", i18n.toLocalisedInt(namen.size())));
		});
	}

	/**
	 * Zeigt das Objekt; Fehler werden nur protokolliert.
	 */
	private void zeige(final String name) {
		// Called from listeners and menu actions, which cannot pass on the checked SQLException.
		try {
			springeZuObjekt(name);
		} catch (SQLException e) {
			logger.error(e);
		}
	}

	/**
	 * Öffnet das Fenster.
	 */
	public void showDialog() {
		datenbankDialog.showDialog();
		if (backupWiderHerstellen) {
			// nur beim ersten Öffnen nach dem Zurückspielen
			backupWiderHerstellen = false;
			JOptionPane.showMessageDialog(datenbankDialog, i18n.getString("db_m160"));
		}
	}

	/**
	 * @return Das Hauptfenster
	 */
	public DatenbankDialog getDatenbankDialog() {
		return datenbankDialog;
	}

	@Override
	public void springeZuObjekt(final String name) throws SQLException {
		// Null or blank input, e.g. from an empty search, ends here without loading anything.
		if (name == null || name.isBlank()) {
			return;
		}
		// Each call starts its own thread with the trimmed name, so loading goes on after this
		// method returns.
		new Lesenthread(name.trim(), datenbankDialog, parameter, false, injectionDto).start();
		// The window comes to the front right away, also when the call comes from another dialog,
		// while the object is still loading.
		datenbankDialog.toFront();
	}

	@Override
	public void updateEnde() {
		// Reloading the categories also reloads the names of the category the box then selects,
		// through its listener.
		ladeKategorien();
	}

	private void zeigeZufallsobjekt() {
		try {
			springeZuObjekt(injectionDto.getDaoHighService().getZufallsObjekt());
		} catch (SQLException e) {
			logger.error(e);
		}
	}

	/**
	 * Die Notiz des angezeigten Objekts bearbeiten; danach wird das Objekt neu angezeigt.
	 */
	private void bearbeiteNotiz() {
		// Without a shown object, e.g. while a constellation is displayed, the action does
		// nothing.
		final IElrovanObjekt objekt = datenbankDialog.getAktuellesObjekt();
		if (objekt == null) {
			return;
		}
		final String alt = injectionDto.getNotizenService().getByDatenid(objekt.getDatenid());
		// The input opens prefilled with the stored note, or empty when there is none; the title
		// is the object's first name.
		final String neu = (String) JOptionPane.showInputDialog(datenbankDialog, i18n.getString("db_m284"),
				objekt.getObjektNamen().getFirst(), JOptionPane.PLAIN_MESSAGE, null, null, alt == null ? "" : alt);
		// Cancel yields null and leaves the note untouched; an empty text is saved as entered.
		if (neu != null) {
			injectionDto.getNotizenService().saveNotiz(objekt, neu);
			// Loads the object again by its first name so the info area shows the new note.
			zeige(objekt.getObjektNamen().getFirst());
		}
	}

	/**
	 * Sucht einen Text in den Notizen und zeigt das gewählte Objekt.
	 */
	private void sucheInNotizen() {
		final String suchtext = JOptionPane.showInputDialog(datenbankDialog, i18n.getString("db_hf_notizsuche_text"));
		if (suchtext == null || suchtext.isBlank()) {
			return;
		}
		// Null names are dropped and duplicates removed, keeping the order of the hits for the
		// choice list.
		final Object[] treffer = injectionDto.getNotizenService().findObjekteMitNotiz(suchtext.trim()).stream()
				.filter(name -> name != null).distinct().toArray();
		if (treffer.length == 0) {
			JOptionPane.showMessageDialog(datenbankDialog, i18n.getString("db_hf_keine_treffer"));
			return;
		}
		// The first hit is preselected; cancelling yields null and shows nothing.
		final Object auswahl = JOptionPane.showInputDialog(datenbankDialog, i18n.getString("db_m19"),
				i18n.getString("db_m284"), JOptionPane.QUESTION_MESSAGE, null, treffer, treffer[0]);
		if (auswahl != null) {
			zeige(auswahl.toString());
		}
	}

	private void zeigeKataloge() {
		if (katalogeControler == null) {
			katalogeControler = new KatalogeControler(parameter, injector, injectionDto.getKatalogerkenner());
		}
		katalogeControler.showDialog(datenbankDialog);
	}

	private void zeigeRekorde() {
		final RekordeDialog rekordeDialog = new RekordeDialog();
		// The records are computed on a separate thread named Rekorde, which receives the dialog
		// to fill.
		rekordeDialog.showDialog();
		new Thread(new GalaxienhaufenRekordeDAOThread(i18n, rekordeDialog, injector.getInstance(IKategorienRepository.class),
				injector.getInstance(IDatenbankverbinder.class))::run, "Rekorde").start();
	}

	/**
	 * Öffnet das Lichtkurvenmodul, das sich über den ServiceLoader anmeldet.
	 */
	void oeffneLichtkurvenanalyse() {
		// Takes the first provider found at each call; without one a message is shown instead.
		final Optional<IPlatteDialogProvider> provider = ServiceLoader.load(IPlatteDialogProvider.class).findFirst();
		if (provider.isPresent()) {
			provider.get().showPlatteDialog();
		} else {
			JOptionPane.showMessageDialog(datenbankDialog, i18n.getString("db_hf_latte_fehlt"));
		}
	}
}
