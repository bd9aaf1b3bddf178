/*
 * Opens a database in a temporary folder once for the whole class and saves a star with planets b
 * and c plus a brown dwarf with one planet. The comparisons also include the solar system of the
 * new database. The tests check data collected by the planet charts, the pixel colour at the
 * star's position in the exoplanet system view, the repository's list of systems, and the module's
 * path from the main window to the chart window. All tests share the static injector and database.
 * The one test that adds a planet deletes it again in finally, and the database is closed after
 * all tests.
 */
package de.elrovan.simulationen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Injector;

import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datamodel.impl.PersonDiscoverer;
import de.elrovan.datenbankkern.Datenbanksteuerer;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IHabitableZoneRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.simulationen.dbmodel.BeanFactory;
import de.elrovan.simulationen.diagramme.DiagrammHauptfenster;
import de.elrovan.simulationen.diagramme.IChart;
import de.elrovan.simulationen.diagramme.IChartRepository;
import de.elrovan.simulationen.diagramme.planeten.PlanetRadiusAndSpaceTelescopesChart;
import de.elrovan.simulationen.diagramme.planeten.StarMassAndMassOfExoplanetsChart;
import de.elrovan.simulationen.exoplanetensystem.real.ExoplanetenGui;
import de.elrovan.simulationen.exoplanetensystem.real.ExoplanetenService;
import de.elrovan.simulationen.exoplanetensystem.real.IExoplanetensystemeRepository;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Simulationsmodul auf einer kleinen Datenbank: das Sonnensystem einer neuen Datenbank, ein Stern mit
 * zwei Planeten und ein Brauner Zwerg mit einem Planeten. Öffnet Fenster (Xvfb).
 */
public class SimulationenTest {

	@TempDir
	static Path ordner;

	private static Injector injector;

	@BeforeAll
	static void datenbank() throws Exception {
		// The database is opened first; every save below goes through the injector's repository
		// into it.
		Datenbanksteuerer.oeffnen(true, ordner.resolve("database").toString());
		injector = BeanFactory.getInjector();
		// Hosts are saved before their planets, because objekt asserts that setUmkreistObjekt
		// accepts the host's name.
		speichere(objekt(ObjektKategorie.STERNE, "Einzelstern", "Teststern", null, 0.9, 0, 0, 0, 0));
		// Arguments after the host name: mass 0.5, distance 2.0, eccentricity 0.25, period 1e14
		// and diameter 1.2; the charts below read mass, period and diameter.
		final ElrovanObjektPruefer b = objekt(ObjektKategorie.PLANETEN, "Gasriese", "Teststern b", "Teststern", 0.5, 2.0, 0.25, 1e14, 1.2);
		b.setEntdeckungsjahr(2019);
		b.setEntdeckungsmethode("Transit-Suchmethode");
		// Only b gets TESS as discoverer, replacing the person discoverer set by objekt, so it is
		// the only planet in the telescope chart.
		b.setDiscoverers(Set.of(EntdeckerWeltraumteleskope.TESS));
		speichere(b);
		final ElrovanObjektPruefer c = objekt(ObjektKategorie.PLANETEN, "Gasriese", "Teststern c", "Teststern", 0.3, 0.5, 0.1, 1e14, 0.8);
		c.setEntdeckungsjahr(2021);
		c.setEntdeckungsmethode("Radialgeschwindigkeitsmessung");
		speichere(c);
		speichere(objekt(ObjektKategorie.BR_ZWERGE, "Brauner Zwerg", "Testzwerg", null, 52.45, 0, 0, 0, 0));
		speichere(objekt(ObjektKategorie.PLANETEN, "Gasriese", "Testzwerg b", "Testzwerg", 2.0, 0.3, 0.1, 20, 1.0));
	}

	@AfterAll
	static void schliessen() throws Exception {
		Datenbanksteuerer.schliessen();
	}

	/**
	 * Ein bestätigtes Objekt; die Bahnwerte nur für Objekte, die etwas umkreisen.
	 */
	private static ElrovanObjektPruefer objekt(final ObjektKategorie kategorie, final String typ, final String name, final String umkreist,
			final double masse, final double entfernung, final double exzentrizitaet, final double umlaufszeit, final double durchmesser)
			throws Exception {
		// This BeanFactory comes from datenbankkern, not the simulationen BeanFactory that
		// supplies the injector.
		final ElrovanObjektPruefer objekt = new ElrovanObjektPruefer(de.elrovan.datenbankkern.BeanFactory.getInstanceDaoHigh());
		objekt.setCategory(kategorie);
		objekt.setObjekttyp(typ);
		objekt.setObjektNamen(Set.of(name));
		objekt.setMasse(masse);
		// Only orbiting objects get orbit values; stars and the brown dwarf keep the object's
		// defaults.
		if (umkreist != null) {
			assertTrue(objekt.setUmkreistObjekt(umkreist));
			objekt.setEntfernung(entfernung);
			objekt.setExzentritaet(exzentrizitaet);
			objekt.setUmlaufszeit(umlaufszeit);
			objekt.setDurchmesser(durchmesser);
		}
		// Every object starts with a person discoverer and is marked confirmed; callers may
		// replace the discoverers.
		objekt.setDiscoverers(Set.of(new PersonDiscoverer("Vorname", "Nachname")));
		objekt.setEntdeckungBestaetigt(true);
		objekt.setStamp(new Timestamp(System.currentTimeMillis()));
		return objekt;
	}

	private static void speichere(final ElrovanObjektPruefer objekt) throws Exception {
		injector.getInstance(IElrovanObjektRepository.class).create(objekt, false, null);
	}

	private static IChart chart(final String schluessel) {
		final IChartRepository repository = injector.getInstance(IChartRepository.class);
		// Looks among the charts of the category named by the language string "ps_planeten";
		// orElseThrow fails the test when no chart has the key.
		return repository.getCharts(SprachcontainerFabrik.getSprachcontainer().getString("ps_planeten")).stream()
				.filter(c -> schluessel.equals(c.getChartKey())).findFirst().orElseThrow();
	}

	/**
	 * Zeichnet das Diagramm und gibt es zurück.
	 */
	private static JFreeChart zeichne(final IChart chart) {
		// The cast expects createChart to return a ChartPanel; rendering a 400×300 image runs the
		// drawing code before the dataset is inspected.
		final JFreeChart jFreeChart = ((ChartPanel) chart.createChart()).getChart();
		assertNotNull(jFreeChart.createBufferedImage(400, 300));
		return jFreeChart;
	}

	@Test
	void sternmasseUndPlanetenmasse() throws Exception {
		final IChart chart = injector.getInstance(StarMassAndMassOfExoplanetsChart.class);
		chart.collectData();
		final XYDataset daten = zeichne(chart).getXYPlot().getDataset();

		// The series are stars, solar system and brown dwarfs, in that order.
		assertEquals(3, daten.getSeriesCount());
		// Sterne: Summe der Planetenmassen (x) und Sternmasse (y)
		assertEquals(1, daten.getItemCount(0));
		// 0.8 is the sum of planet masses 0.5 (b) and 0.3 (c).
		assertEquals(0.8, daten.getXValue(0, 0), 1e-9);
		assertEquals(0.9, daten.getYValue(0, 0), 1e-9);
		// Sonnensystem: die acht Planeten der neuen Datenbank
		assertEquals(1.404959, daten.getXValue(1, 0), 1e-9);
		assertEquals(1.0, daten.getYValue(1, 0), 1e-9);
		// Brauner Zwerg: 52,45 Jupitermassen sind 0,05 Sonnenmassen
		assertEquals(2.0, daten.getXValue(2, 0), 1e-9);
		// With about 1048 Jupiter masses per solar mass, 52.45 gives about 0.0501, which lies
		// within the 1e-4 tolerance of 0.05.
		assertEquals(0.05, daten.getYValue(2, 0), 1e-4);
	}

	@Test
	void planetenradiusNachWeltraumteleskop() throws Exception {
		final IChart chart = injector.getInstance(PlanetRadiusAndSpaceTelescopesChart.class);
		chart.collectData();
		final XYDataset daten = zeichne(chart).getXYPlot().getDataset();

		// nur TESS hat Planeten, nur Teststern b
		assertEquals(1, daten.getSeriesCount());
		assertTrue(daten.getSeriesKey(0).toString().startsWith(EntdeckerWeltraumteleskope.TESS.getNameInDatabase()));
		// x is b's period of 1e14, with a tolerance of 1.
		assertEquals(1e14, daten.getXValue(0, 0), 1);
		// y is b's diameter of 1.2 scaled by the factor 11.209.
		assertEquals(1.2 * 11.209, daten.getYValue(0, 0), 1e-9);
	}

	@Test
	void entdeckungenProJahrUndMethode() throws Exception {
		// The year chart's column count depends on the current year.
		final int aktuellesJahr = new GregorianCalendar().get(Calendar.YEAR);
		for (final String schluessel : List.of("sim_gui12", "sim_gui137")) {
			final IChart chart = chart(schluessel);
			// Abbrechen der Jahresauswahl: ab 1989
			brichDialogAb();
			chart.beforeCollectData();
			chart.collectData();
			final CategoryDataset daten = zeichne(chart).getCategoryPlot().getDataset();

			if ("sim_gui12".equals(schluessel)) {
				// jedes Jahr eine Säule, auch ohne Entdeckung
				assertEquals(aktuellesJahr - 1989 + 1, daten.getColumnCount());
				assertEquals(1, daten.getValue(0, daten.getColumnIndex("2019")).intValue());
				assertEquals(1, daten.getValue(0, daten.getColumnIndex("2021")).intValue());
				assertEquals(0, daten.getValue(0, daten.getColumnIndex("2020")).intValue());
			} else {
				// nur Jahre und Methoden mit Entdeckungen
				assertEquals(2, daten.getColumnCount());
				assertEquals(2, daten.getRowCount());
				assertEquals(1, daten.getValue("Transit-Suchmethode", "2019").intValue());
				assertEquals(1, daten.getValue("Radialgeschwindigkeitsmessung", "2021").intValue());
			}
		}
	}

	/**
	 * Schließt den nächsten Eingabedialog, sobald er sichtbar ist.
	 */
	private static void brichDialogAb() {
		// Every 50 ms the thread runs on the event thread, disposes each visible JDialog and stops
		// after the first round that found one; any exception, interruption included, ends the
		// thread.
		final Thread thread = new Thread(() -> {
			final AtomicBoolean geschlossen = new AtomicBoolean();
			while (!geschlossen.get()) {
				try {
					Thread.sleep(50);
					SwingUtilities.invokeAndWait(() -> {
						for (final Window w : Window.getWindows()) {
							if (w instanceof JDialog && w.isShowing()) {
								w.dispose();
								geschlossen.set(true);
							}
						}
					});
				} catch (final Exception e) {
					return;
				}
			}
		});
		// As a daemon, a thread still waiting for a dialog that never comes does not keep the JVM
		// alive.
		thread.setDaemon(true);
		thread.start();
	}

	@Test
	void exoplanetensystemZeigtDenStern() throws Exception {
		final ExoplanetenService service = new ExoplanetenService(injector.getInstance(IElrovanObjektRepository.class),
				injector.getInstance(IExoplanetensystemeRepository.class), injector.getInstance(IObjektnamenRepository.class),
				injector.getInstance(IHabitableZoneRepository.class));
		final ExoplanetenGui gui = new ExoplanetenGui(service, "Teststern", false);
		try {
			final int breite = gui.getMaxDesktopWidth();
			final int hoehe = gui.getMaxDesktopHeight();
			// The system view is painted into an off-screen image the size the GUI reports for the
			// desktop, so pixels can be read back.
			final BufferedImage bild = new BufferedImage(breite, hoehe, BufferedImage.TYPE_INT_RGB);
			gui.paint(bild.createGraphics());

			// größte Halbachse 2 AE (b), größtes Perihel 1,5 AE (b): der Stern steht bei 1,5 AE + 50 px
			final double proAE = breite / (2.0 * 3.6);
			final int sternX = (int) Math.round(1.5 * proAE) + 50;
			final int sternY = (int) Math.round(hoehe / 2.0);
			// The pixel at the star's centre must have the colour at the centre of the yellow_star
			// icon.
			assertEquals(mitte("yellow_star"), bild.getRGB(sternX, sternY));
		} finally {
			// The window is closed in finally by sending a WINDOW_CLOSING event, as a click on its
			// close button would.
			gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
		}
	}

	@Test
	void exoplanetensystemeMitPlanetOhneNamen() throws Exception {
		// Adds planet d to Teststern just for this test.
		speichere(objekt(ObjektKategorie.PLANETEN, "Gasriese", "Teststern d", "Teststern", 0.1, 1.0, 0.0, 100, 1.0));
		final IObjektnamenRepository namen = injector.getInstance(IObjektnamenRepository.class);
		final Integer id = namen.readDatenid("Teststern d");
		// Saving an empty list of names for d's id leaves the planet without any name.
		namen.save(List.of(), id, null);
		try {
			// der Planet ohne Namen wird übergangen, die übrigen Systeme bleiben in der Liste
			assertEquals(Map.of("Teststern", 2), injector.getInstance(IExoplanetensystemeRepository.class).getExoplanetensysteme());
		} finally {
			// Deleting d in finally keeps the shared database as the other tests expect it, even
			// when the assertion fails.
			injector.getInstance(IElrovanObjektRepository.class).delete(id);
		}
	}

	/**
	 * @return Farbe der Bildmitte eines Bildes aus icons/simulation/ (Arbeitsordner = Kopie von dist/)
	 */
	private static int mitte(final String bild) throws Exception {
		// The path is relative to the working directory.
		final BufferedImage gelesen = ImageIO.read(new File("icons/simulation/" + bild + ".png"));
		// OR with 0xFF000000 forces the alpha to opaque, matching getRGB of the TYPE_INT_RGB image
		// it is compared with.
		return gelesen.getRGB(gelesen.getWidth() / 2, gelesen.getHeight() / 2) | 0xFF000000;
	}

	@Test
	void modulOeffnetDiagrammfenster() throws Exception {
		// Opening runs on the event thread and must leave SimulationHauptfenster showing when
		// invokeAndWait returns, since fenster does not wait.
		SwingUtilities.invokeAndWait(() -> new Start(null).showDialog());
		final SimulationHauptfenster hauptfenster = fenster(SimulationHauptfenster.class);
		// The button is found by its language text and clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> knopf(hauptfenster, SprachcontainerFabrik.getSprachcontainer().getString("sim_hf_diagramme")).doClick());
		final DiagrammHauptfenster diagramme = fenster(DiagrammHauptfenster.class);

		final JList<?> liste = komponente(diagramme, JList.class);
		// Entdeckungsjahr zweimal, Planetenradius, Sternmasse
		assertEquals(4, liste.getModel().getSize());
		SwingUtilities.invokeAndWait(() -> {
			diagramme.dispose();
			hauptfenster.dispose();
		});
	}

	/**
	 * Returns the first showing window of the type and fails the test at once if none is open.
	 */
	private static <T extends Window> T fenster(final Class<T> typ) {
		for (final Window w : Window.getWindows()) {
			if (typ.isInstance(w) && w.isShowing()) {
				return typ.cast(w);
			}
		}
		throw new AssertionError(typ.getSimpleName() + " nicht geöffnet");
	}

	private static JButton knopf(final Container container, final String text) {
		for (final JButton b : alle(container, JButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("kein Knopf " + text);
	}

	private static <T> T komponente(final Container container, final Class<T> typ) {
		// getFirst throws NoSuchElementException when the container holds no component of the
		// type.
		return alle(container, typ).getFirst();
	}

	/**
	 * Collects matches depth-first, each component before its own children, recursing into every
	 * Container at any depth.
	 */
	public static <T> List<T> alle(final Container container, final Class<T> typ) {
		final List<T> result = new java.util.ArrayList<>();
		for (final Component c : container.getComponents()) {
			if (typ.isInstance(c)) {
				result.add(typ.cast(c));
			}
			if (c instanceof Container inner) {
				result.addAll(alle(inner, typ));
			}
		}
		return result;
	}
}
