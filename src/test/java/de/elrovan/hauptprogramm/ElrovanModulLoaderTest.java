package de.elrovan.hauptprogramm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elrovan.formelsammlung.gui.Formelsammlung;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;

import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Der Modullader erzeugt ein Modul beim ersten Aufruf und zeigt beim zweiten dasselbe Fenster
 * wieder an. Fenster: unter Xvfb ausführen.
 */
class ElrovanModulLoaderTest {

    @AfterEach
    void aufraeumen() throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void modulWirdEinmalErzeugtUndWiederAngezeigt() throws Exception {
        final ElrovanModulLoader loader = new ElrovanModulLoader(null, KonfiguratorFabrik.getKonfigurator().getDefault());

        SwingUtilities.invokeAndWait(loader::starteFormelsammlung);
        final List<Frame> nachErstemAufruf = formelsammlungen();
        assertEquals(1, nachErstemAufruf.size());
        final Frame fenster = nachErstemAufruf.get(0);
        assertTrue(fenster.isShowing());

        // Der Benutzer schließt das Fenster; der zweite Aufruf zeigt dasselbe wieder.
        SwingUtilities.invokeAndWait(() -> fenster.setVisible(false));
        assertFalse(fenster.isShowing());
        SwingUtilities.invokeAndWait(loader::starteFormelsammlung);

        final List<Frame> nachZweitemAufruf = formelsammlungen();
        assertEquals(1, nachZweitemAufruf.size());
        assertSame(fenster, nachZweitemAufruf.get(0));
        assertTrue(fenster.isShowing());
    }

    private static List<Frame> formelsammlungen() {
        return Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof Formelsammlung && f.isDisplayable())
                .toList();
    }
}
