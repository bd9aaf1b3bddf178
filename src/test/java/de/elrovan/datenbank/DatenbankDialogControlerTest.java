/*
 * Drives the real database main window on a fresh database in a JUnit temp folder. Before each
 * test a star and a planet are stored through the repository, and then a controller is built from
 * the injector. After each test the dialog is disposed on the event thread before the database is
 * closed. Tests change Swing components only through invokeAndWait and then poll with warte,
 * because search results, category filtering and the info text appear later.
 */
package de.elrovan.datenbank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbankkern.Datenbanksteuerer;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.impl.repos.KategorienRepository;
import de.elrovan.guidesigner.components.search.JComboBoxWithSearch;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.platte.LatteDialog;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Hauptfenster der Datenbank auf einer Datenbank in einem temporären Ordner (Fenster unter Xvfb).
 */
class DatenbankDialogControlerTest {

	@TempDir
	Path ordner;

	private Injector injector;
	private ISprachcontainer i18n;
	private DatenbankDialogControler controler;

	@BeforeEach
	void oeffnen() throws Exception {
		// The database is opened before the injector is fetched, and both objects are stored
		// before the controller is built, so the window starts with them present.
		Datenbanksteuerer.oeffnen(true, ordner.resolve("database").toString());
		injector = BeanFactory.getInjector();
		speichere(ObjektKategorie.STERNE, "Einzelstern", "Teststern");
		speichere(ObjektKategorie.PLANETEN, "Gasriese", "HD 99999 b");

		i18n = SprachcontainerFabrik.getSprachcontainer();
		final KonfigurationDTO konfiguration = KonfiguratorFabrik.getKonfigurator().getDefault();
		final ParameterDto parameter = new ParameterDto(i18n, SternbildSprache.LATEINISCH,
				injector.getInstance(KategorienRepository.class));
		// The controller owns the DatenbankDialog that every test reaches through
		// getDatenbankDialog.
		controler = new DatenbankDialogControler(false, null, parameter, konfiguration,
				konfiguration.getKoordinatenFormat(), injector);
	}

	@AfterEach
	void schliessen() throws Exception {
		// Waits for the dispose on the event thread to finish before the database is closed.
		SwingUtilities.invokeAndWait(() -> controler.getDatenbankDialog().dispose());
		Datenbanksteuerer.schliessen();
	}

	private void speichere(final ObjektKategorie kategorie, final String typ, final String name) throws Exception {
		// Uses the DAO from the datenbankkern BeanFactory, a different class from the imported
		// dbmodel BeanFactory, hence the fully qualified name.
		final ElrovanObjektPruefer objekt = new ElrovanObjektPruefer(
				de.elrovan.datenbankkern.BeanFactory.getInstanceDaoHigh());
		objekt.setCategory(kategorie);
		objekt.setObjekttyp(typ);
		objekt.setObjektNamen(Set.of(name));
		objekt.setStamp(new Timestamp(System.currentTimeMillis()));
		injector.getInstance(IElrovanObjektRepository.class).create(objekt, false, null);
	}

	/**
	 * Polls every 50 ms for at most 10 s, then asserts the condition once more, so a condition
	 * that never turns true fails with Zeit abgelaufen instead of hanging.
	 */
	private static void warte(final BooleanSupplier bedingung) throws Exception {
		final long ende = System.currentTimeMillis() + 10_000;
		while (!bedingung.getAsBoolean() && System.currentTimeMillis() < ende) {
			Thread.sleep(50);
		}
		assertTrue(bedingung.getAsBoolean(), "Zeit abgelaufen");
	}

	@Test
	void sucheFindetGespeichertesObjektUndZeigtEs() throws Exception {
		final JComboBoxWithSearch suche = controler.getDatenbankDialog().getSuche();
		SwingUtilities.invokeAndWait(() -> {
			((JTextComponent) suche.getEditor().getEditorComponent()).setText("HD 99");
			// Triggers the search with a key code, after the editor text HD 99 has been set, which
			// only the planet's name matches.
			suche.fireSearch(KeyEvent.VK_9);
		});
		warte(() -> suche.getItemCount() == 1);
		assertEquals("HD 99999 b", suche.getItemAt(0));

		// die Auswahl des Treffers zeigt das Objekt im Infobereich
		SwingUtilities.invokeAndWait(() -> suche.setSelectedItem("HD 99999 b"));
		warte(() -> controler.getDatenbankDialog().getTextarea().getText().contains("HD 99999 b"));
		assertEquals("HD 99999 b", controler.getDatenbankDialog().getAktuellesObjekt().getObjektNamen().getFirst());
	}

	@Test
	void kategorieSchraenktDieNamenslisteEin() throws Exception {
		final List<String> kategorien = injector.getInstance(IDAOhighService.class).getKategorien();
		final DatenbankDialog dialog = controler.getDatenbankDialog();
		// Waits until the combo box lists every category from the service, so the index lookups
		// below pick real entries.
		warte(() -> dialog.getKategorien().getItemCount() == kategorien.size());

		// The index comes from the service's list, which assumes the combo box holds the
		// categories in the same order.
		SwingUtilities.invokeAndWait(() -> dialog.getKategorien()
				.setSelectedIndex(kategorien.indexOf(ObjektKategorie.PLANETEN.getKategorienName())));
		// Each selection must show its own object and drop the other one, so a list that only
		// grows would fail.
		warte(() -> dialog.getNamen().contains("HD 99999 b") && !dialog.getNamen().contains("Teststern"));

		SwingUtilities.invokeAndWait(() -> dialog.getKategorien()
				.setSelectedIndex(kategorien.indexOf(ObjektKategorie.STERNE.getKategorienName())));
		warte(() -> dialog.getNamen().contains("Teststern") && !dialog.getNamen().contains("HD 99999 b"));
	}

	@Test
	void lichtkurvenanalyseWirdUeberDenServiceLoaderGeoeffnet() throws Exception {
		// The entry is found by its localised text, so the lookup follows the active language
		// container.
		final JMenuItem eintrag = findeMenueeintrag(controler.getDatenbankDialog().getJMenuBar(), i18n.getString("db_hf_latte"));

		// invokeLater: fehlt das Modul, hielte seine modale Meldung invokeAndWait auf
		SwingUtilities.invokeLater(eintrag::doClick);

		// das Programm meldet das Modul selbst an (PlatteDialogProviderImpl): sein Fenster geht auf
		warte(() -> Arrays.stream(Window.getWindows()).anyMatch(f -> f instanceof LatteDialog && f.isShowing()));
		// Disposes every LatteDialog, shown or not, so no window from this test outlives it.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
				.filter(LatteDialog.class::isInstance).forEach(Window::dispose));
	}

	/**
	 * Searches the direct items of each top-level menu in order and returns the first whose text
	 * matches; items inside submenus are not searched, and no match fails the test with an
	 * AssertionError.
	 */
	private static JMenuItem findeMenueeintrag(final JMenuBar leiste, final String text) {
		for (int i = 0; i < leiste.getMenuCount(); i++) {
			final JMenu menue = leiste.getMenu(i);
			for (int j = 0; j < menue.getItemCount(); j++) {
				if (text.equals(menue.getItem(j).getText())) {
					return menue.getItem(j);
				}
			}
		}
		throw new AssertionError("kein Menüeintrag '" + text + "'");
	}
}
