package de.elrovan.hauptprogramm.threads;

import de.elrovan.hauptprogramm.threads.api.IIntroDialog;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Stellt das Intro des Hauptprogramms dynamisch dar (Label <code>hintergrundBildLabel</code>)
 * 0. kurze Wartezeit
 * 1. Elrovan-Buchstaben einblenden (ein Buchstabe nach dem anderen)
 * 2. Elrovan-Buchstaben ausblenden (ein Buchstabe nach dem anderen)
 * 3. Hintergrundbild verkleinern und in die obere rechte Ecke verschieben
 */
public final class IntroThread extends Thread {

    private final IIntroDialog gui;

    private final JLabel hintergrundBildLabel;

    private volatile boolean beendet;

    public IntroThread(final IIntroDialog gui, final JLabel hintergrundBildLabel) {
        this.gui = gui;
        this.hintergrundBildLabel = hintergrundBildLabel;
    }

    @Override
    public void run() {
        // Thirteen letters get thirteen labels, placed at x 50, 80, ... 410 and y 200, each 30 px
        // wide.
        String[] buchstaben = { "P", "l", "a", "n", "e", "t", "e", "n", "s", "u", "c", "h", "e" };
        JLabel[] buchstabenLabels = new JLabel[buchstaben.length];

        // 0. kurze Warterzeit
        warten(1000);

        // 1. Text einblenden
        elrovanTextAnzeigen(buchstaben, buchstabenLabels);

        // 2. Zeit zum betrachten geben
        warten(1000);

        // 3. Text ausblenden
        elrovanTextVerbergen(buchstabenLabels);

        // 4. Zeit zum betrachten geben
        warten(1000);

        // 5. Bild verkleinern
        hintergrundBildVerschieben();

        // 6. Intro beenden
        threadEnde();
    }

    /**
     * An interrupt ends the intro via threadEnde, which sets the interrupt flag again. After that
     * the remaining steps stop and finishIntro is not called again.
     */
    private void warten(final int dauer) {
        try {
            sleep(dauer);
        } catch (InterruptedException interruptedException) {
            threadEnde();
        }
    }

    private void elrovanTextAnzeigen(final String[] buchstaben, final JLabel[] buchstabenLabels) {
        int abstand = 0;
        for (var buchstabenIndex = 0; buchstabenIndex < buchstaben.length && !beendet; buchstabenIndex++) {
            // gui Änderung nur aus Event-Thread!
            int finalIndex = buchstabenIndex;
            // Copied into final locals because the lambda runs later, after abstand and the loop
            // index have moved on.
            final int labelX = 50 + abstand;
            SwingUtilities.invokeLater(() -> {
                buchstabenLabels[finalIndex] = getBuchstabenLabel(
                        buchstaben[finalIndex],
                        labelX,
                        200);
            });
            abstand += 30;
            // grobe Warterei, damit man es betrachten kann
            warten(50);
        }
    }

    private void elrovanTextVerbergen(final JLabel[] buchstabenLabels) {
        // Hides from the last letter to the first. These tasks queue behind all creation tasks on
        // the same event thread. The null check skips slots without a label.
        for (var buchstabenLabelIndex = buchstabenLabels.length - 1; buchstabenLabelIndex > -1 && !beendet; buchstabenLabelIndex--) {
            // gui Änderung nur aus Event-Thread!
            final int finalIndex = buchstabenLabelIndex;
            SwingUtilities.invokeLater(() -> {
                if (buchstabenLabels[finalIndex] != null) {
                    buchstabenLabels[finalIndex].setVisible(false);
                    buchstabenLabels[finalIndex] = null;
                }
            });
            // grobe Warterei, damit man es betrachten kann
            warten(50);
        }
    }

    private void hintergrundBildVerschieben() {
        // Start values are read once, so each step interpolates from the same origin.
        final int aktuelleX = this.hintergrundBildLabel.getX();
        final int aktuelleY = this.hintergrundBildLabel.getY();

        final int aktuelleBreite = this.hintergrundBildLabel.getWidth();
        final int aktuelleHoehe = this.hintergrundBildLabel.getHeight();

        final int zielBreite = 150;
        final int zielHoehe = 150;
        // Keeps the 150 px image 5 px from the dialog's right edge.
        final int zielX = this.gui.getWidth() - zielBreite - 5;
        final int zielY = 5;

        // langsam verschieben
        final int rahmen = 40;
        // 40 steps of about 30 ms each take roughly 1.2 s. At i == rahmen each value lands exactly
        // on its target. In between, integer division truncates: x from 0 to 400 moves 10 px per
        // step.
        for (int i = 1; i <= rahmen && !beendet; i++) {
            final int neuX = aktuelleX + (zielX - aktuelleX) * i / rahmen;
            final int neuY = aktuelleY + (zielY - aktuelleY) * i / rahmen;
            final int neuBreite = aktuelleBreite + (zielBreite - aktuelleBreite) * i / rahmen;
            final int neuHoehe = aktuelleHoehe + (zielHoehe - aktuelleHoehe) * i / rahmen;

            // gui Änderung nur aus Event-Thread!
            SwingUtilities.invokeLater(() -> this.hintergrundBildLabel.setBounds(neuX, neuY, neuBreite, neuHoehe));

            warten(30);
        }
    }

    private void threadEnde() {
        if (beendet) {
            return;
        }
        beendet = true;
        this.gui.finishIntro();
        super.interrupt();
    }

    /**
     * Must run on the event thread. The letter is a child of the background label, so x and y are
     * relative to that label.
     */
    private JLabel getBuchstabenLabel(final String buchstabe, final int x, final int y) {
        JLabel label = new JLabel();
        this.hintergrundBildLabel.add(label);
        label.setBackground(Color.BLACK);
        label.setForeground(Color.WHITE);
        label.setFont(new Font("Arial", Font.BOLD, 14));
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setHorizontalAlignment(SwingConstants.CENTER);

        final int labelBreite = 30;
        final int labelHoehe = 30;
        label.setBounds(x, y, labelBreite, labelHoehe);
        label.setText(buchstabe);
        label.setOpaque(false);
        label.setVisible(true);
        return label;
    }
}
