/*
 * Runs Zeitupdater once with a fixed Clock and captures the four strings it hands to the
 * IZeitaktualisierGUI. The mock GUI writes UT to texte[0], JD to texte[1], Greenwich sidereal time
 * to texte[2] and local sidereal time to texte[3]. The fixed instant makes every string
 * deterministic. The Clock's zone and the "GMT +01:00h" label describe CET, while the expected UT
 * values show that the zone does not shift the UT field.
 */
package de.elrovan.hauptprogramm.threads;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.elrovan.datamodel.impl.Koordinate;
import de.elrovan.hauptprogramm.threads.api.IZeitaktualisierGUI;
import de.elrovan.sprachcontainer.test.SprachcontainerMock;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

/**
 * Die Zeitangaben des Hauptfensters für einen festen Zeitpunkt: J2000.0 (1.1.2000, 12:00 UT),
 * beobachtet in MEZ von Leipzig (12°22'26" Ost).
 */
class ZeitupdaterTest {

    /**
     * Filled by the mock GUI's setters; index 0 is UT, 1 is JD, 2 is Greenwich and 3 is local
     * sidereal time.
     */
    private final String[] texte = new String[4];

    private final IZeitaktualisierGUI gui = new IZeitaktualisierGUI() {
        @Override
        public void setTextUT(final String ut) {
            texte[0] = ut;
        }

        @Override
        public void setTextJD(final String jd) {
            texte[1] = jd;
        }

        @Override
        public void setTextGreenwichSternzeit(final String siderischeZeit) {
            texte[2] = siderischeZeit;
        }

        @Override
        public void setTextLokaleSternzeit(final String siderischeZeit) {
            texte[3] = siderischeZeit;
        }
    };

    @Test
    void zeitenZurEpocheJ2000() {
        // The instant is given in UT; the +1 offset shows the updater must not add the zone to the
        // UT field.
        final Clock uhr = Clock.fixed(Instant.parse("2000-01-01T12:00:00Z"), ZoneOffset.ofHours(1));
        new Zeitupdater(new SprachcontainerMock(), new Koordinate(12, 22, 26.0), "GMT +01:00h", gui, uhr).run();

        assertEquals("UT: 12:00:00", texte[0]);
        // JD 2451545.0 ist die Epoche J2000.0.
        assertEquals("JD: 2451545.0", texte[1]);
        // Mittlere Greenwich-Sternzeit zu J2000.0: 18h 41m 50.5s.
        assertEquals("mdgreenwich: 18:41:50", texte[2]);
        // Plus 12°22'26" / 15 = 49m 29.7s.
        assertEquals("mdsternzeit: 19:31:20", texte[3]);
    }

    @Test
    void kurzNachMitternachtMEZGiltNochDerUTTag() {
        // 23.9.2000, 0:30 MEZ ist der 22.9.2000, 23:30 UT.
        final Clock uhr = Clock.fixed(Instant.parse("2000-09-22T23:30:00Z"), ZoneOffset.ofHours(1));
        new Zeitupdater(new SprachcontainerMock(), new Koordinate(12, 22, 26.0), "GMT +01:00h", gui, uhr).run();

        assertEquals("UT: 23:30:00", texte[0]);
        // 265 days after J2000.0 (2000 is a leap year) plus 11.5 h / 24 = 0.4791666 gives
        // 2451810.4791666; the expected text shows five decimals, cut rather than rounded.
        assertEquals("JD: 2451810.47916", texte[1]);
        assertEquals("mdgreenwich: 23:38:31", texte[2]);
        // 23:38:31 plus 49m 29.7s ergibt 24:28:00, also 0:28:00.
        assertEquals("mdsternzeit: 0:28:00", texte[3]);
    }
}
