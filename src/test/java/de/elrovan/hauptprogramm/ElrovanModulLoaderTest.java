/*
 * Checks that ElrovanModulLoader keeps the windows it creates. Starting the formula collection
 * twice yields one Formelsammlung frame, which is hidden and then shown again. Starting the
 * database and jumping to an object at once must end with a DatenbankDialog whose title names that
 * object. Window work runs on the event thread, and every window is disposed after each test so
 * frames from one test do not count in the next.
 */
package de.elrovan.hauptprogramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.DatenbankDialog;
import de.elrovan.datenbankkern.Datenbanksteuerer;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.formelsammlung.gui.Formelsammlung;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Der Modullader erzeugt ein Modul beim ersten Aufruf und zeigt beim zweiten dasselbe Fenster
 * wieder an. Fenster: unter Xvfb ausführen.
 */
class ElrovanModulLoaderTest {

    @AfterEach
    void aufraeumen() throws Exception {
        // Disposes every window, including the hidden ones the tests leave behind.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void modulWirdEinmalErzeugtUndWiederAngezeigt() throws Exception {
        // No parent is passed, and the loader gets the configurator's default settings.
        final ElrovanModulLoader loader = new ElrovanModulLoader(null, KonfiguratorFabrik.getKonfigurator().getDefault());

        SwingUtilities.invokeAndWait(loader::starteFormelsammlung);
        final List<Frame> nachErstemAufruf = formelsammlungen();
        assertEquals(1, nachErstemAufruf.size());
        final Frame fenster = nachErstemAufruf.get(0);
        assertTrue(fenster.isShowing());

        // Der Benutzer schließt das Fenster; der zweite Aufruf zeigt dasselbe wieder.
        SwingUtilities.invokeAndWait(() -> fenster.setVisible(false));
        assertFalse(fenster.isShowing());
        // The second start must not build a new window; assertSame below checks that the same
        // hidden frame is shown again.
        SwingUtilities.invokeAndWait(loader::starteFormelsammlung);

        final List<Frame> nachZweitemAufruf = formelsammlungen();
        assertEquals(1, nachZweitemAufruf.size());
        assertSame(fenster, nachZweitemAufruf.get(0));
        assertTrue(fenster.isShowing());
    }

    @Test
    void sprungGleichNachDemStartDerDatenbankZeigtDasObjekt(@TempDir final Path ordner) throws Exception {
        // The database is opened before the loader exists, so the object can be written first.
        Datenbanksteuerer.oeffnen(true, ordner.resolve("database").toString());
        // Two BeanFactory classes with the same simple name are used here, so each is written with
        // its package.
        final ElrovanObjektPruefer objekt = new ElrovanObjektPruefer(de.elrovan.datenbankkern.BeanFactory.getInstanceDaoHigh());
        objekt.setCategory(ObjektKategorie.PLANETEN);
        objekt.setObjekttyp("Gasriese");
        objekt.setObjektNamen(Set.of("HD 99999 b"));
        objekt.setStamp(new Timestamp(System.currentTimeMillis()));
        de.elrovan.datenbank.dbmodel.BeanFactory.getInjector().getInstance(IElrovanObjektRepository.class).create(objekt, false, null);
        final ElrovanModulLoader loader = new ElrovanModulLoader(null, KonfiguratorFabrik.getKonfigurator().getDefault());

        // wie der erste Klick in der Voting-Übersicht: starten und sofort springen
        loader.starteDatenbank().springeZuObjekt("HD 99999 b");

        // The window opens and jumps asynchronously, so the test polls the frame titles every 100
        // ms and fails with a message after 30 seconds.
        final long ende = System.currentTimeMillis() + 30000;
        // das Fenster zeigt das Objekt im Titel
        while (Arrays.stream(Frame.getFrames()).noneMatch(f -> f instanceof DatenbankDialog && String.valueOf(f.getTitle()).endsWith(" - HD 99999 b"))) {
            assertTrue(System.currentTimeMillis() < ende, "kein Sprung zum Objekt");
            Thread.sleep(100);
        }
        // Closed here because aufraeumen only disposes windows.
        Datenbanksteuerer.schliessen();
    }

    /**
     * Frame.getFrames also returns disposed frames, so only displayable Formelsammlung frames are
     * counted; a hidden frame that is not disposed still counts.
     */
    private static List<Frame> formelsammlungen() {
        return Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof Formelsammlung && f.isDisplayable())
                .toList();
    }
}
