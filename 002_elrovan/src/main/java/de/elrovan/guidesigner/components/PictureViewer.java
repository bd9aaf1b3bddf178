/*
 * Shows one picture at a time from a PictureViewerDataSource in a scroll pane. A toolbar above
 * holds a name combobox plus previous, next and fullsize buttons, and an info line sits below. The
 * current index and filename are shared state: initPictures resets them to the first picture, and
 * the buttons and combobox move them. Each move then calls showCurrentPicture, which scales the
 * picture to the visible area, updates the info line and notifies the optional
 * PictureChangeListener. Resizing the panel calls showCurrentPicture again so the scaling follows
 * the size, and changePictures swaps in a new data source and repeats the reset.
 */
package de.elrovan.guidesigner.components;

import de.elrovan.guidesigner.icons.IconPoolDefault;
import de.elrovan.guidesigner.icons.IconPoolNavigation;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * A panel, that contains an image viewer with navigation buttons and can be
 * added to other panels.
 */
public final class PictureViewer extends JPanel {
    private final ISprachcontainer sprache = SprachcontainerFabrik.getSprachcontainer();
    /**
     * Passed on unchanged to each fullsize dialog.
     */
    private final BasisdialogId basisdialogId;
    /**
     * One of the java.awt.Image SCALE_ constants, fixed at construction and used both for the
     * inline scaling and for the fullsize dialog.
     */
    private final int pictureZoomAlgorithmus;
    /**
     * Kept in step with currentPictureNumber by every navigation path; it is the name shown in the
     * info line and passed to the listener.
     */
    private String currentPictureFilename;
    /**
     * Zero-based index into the data source; the navigation guards keep it between 0 and
     * numberOfPictures() - 1.
     */
    private int currentPictureNumber;
    /**
     * Optional; while null, showCurrentPicture notifies nobody.
     */
    private PictureChangeListener listener;
    private PictureViewerDataSource pictureViewerDataSource;
    private JButton fullsizeButton;
    private JLabel infoLabel;
    private JButton nextButton;
    private JComboBox<String> pictureCombobox;
    private JLabel pictureLabel;
    private JButton previousButton;
    private JScrollPane scrollPane;
    private JToolBar toolBar;

    /**
     * Creates new form PictureViewer
     */
    public PictureViewer(final BasisdialogId basisdialogId, final String bildzoom, final PictureViewerDataSource dataSource) {
        this.pictureViewerDataSource = dataSource;
        this.basisdialogId = basisdialogId;
        // A null bildzoom throws a NullPointerException here, because the method calls equals on
        // it.
        this.pictureZoomAlgorithmus = this.getZoomAlgorithmusFromUserSettings(bildzoom);
        // The components must exist before the icon setup below and initPictures touch them.
        initComponents();
        toolBar.setFloatable(false);
        nextButton.setIcon(IconPoolNavigation.FORWARD.getImageIcon());
        // Clearing the text leaves only the icon, replacing the "<", ">" and "fullsize" texts set
        // in initComponents.
        nextButton.setText(null);
        previousButton.setIcon(IconPoolNavigation.BACK.getImageIcon());
        previousButton.setText(null);
        fullsizeButton.setIcon(IconPoolDefault.ZOOM_IN.getImageIcon());
        fullsizeButton.setText(null);
        // initPictures fills the combobox and resets the index; the picture itself is drawn by
        // showCurrentPicture, which the resize listener calls once the panel gets a size.
        this.initPictures();
        this.addComponentListener(new java.awt.event.ComponentListener() {
            @Override
            public void componentResized(final java.awt.event.ComponentEvent evt) {
                // showCurrentPicture fetches the picture from the data source again and scales it
                // to the new size.
                showCurrentPicture();
            }

            @Override
            public void componentMoved(final java.awt.event.ComponentEvent evt) {
                // do nothing
            }

            @Override
            public void componentShown(final java.awt.event.ComponentEvent evt) {
                // do nothing
            }

            @Override
            public void componentHidden(final java.awt.event.ComponentEvent evt) {
                // do nothing
            }
        });
    }

    public void setListener(final PictureChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Exposes the label that holds the scaled picture or, when there are no pictures or a picture
     * is missing, the message text.
     */
    public JLabel getPictureLabel() {
        return pictureLabel;
    }

    /**
     * With no pictures, every control is disabled and a message is shown; otherwise the combobox
     * is refilled with the names and the index goes back to 0.
     */
    private synchronized void initPictures() {
        if (this.pictureViewerDataSource.numberOfPictures() == 0) {
            pictureLabel.setText(sprache.getString("db_m141"));
            pictureLabel.setIcon(null);
            infoLabel.setText(null);
            // Removing all items clears the selection, so the combobox listener sees index -1 and
            // ignores it.
            pictureCombobox.removeAllItems();
            pictureCombobox.setEnabled(false);
            fullsizeButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        } else {
            pictureCombobox.setEnabled(true);
            pictureCombobox.removeAllItems();
            for (final String pictureName : this.pictureViewerDataSource.getPictureNames()) {
                pictureCombobox.addItem(pictureName);
            }
            // With exactly one picture both navigation buttons stay disabled, since there is
            // nowhere to move.
            final boolean morePicturesThanOne = pictureViewerDataSource.numberOfPictures() > 1;
            nextButton.setEnabled(morePicturesThanOne);
            previousButton.setEnabled(morePicturesThanOne);
            fullsizeButton.setEnabled(true);
            currentPictureNumber = 0;
            // Only the index and name are reset here; the label keeps its old content until
            // showCurrentPicture runs.
            currentPictureFilename = pictureViewerDataSource.getPictureName(currentPictureNumber);
        }
    }

    /**
     * Change the pictures
     */
    public void changePictures(final PictureViewerDataSource pictureViewerDataSource) {
        // The previous index is not kept; initPictures starts the new set at its first picture.
        this.pictureViewerDataSource = pictureViewerDataSource;
        this.initPictures();
    }

    /**
     * Calculate the maximum scale and show the current picture
     */
    public void showCurrentPicture() {
        // With no pictures, the empty-state text set by initPictures stays in place.
        if (pictureViewerDataSource.numberOfPictures() == 0) {
            return;
        }
        // prepare picture for view
        ImageIcon image = pictureViewerDataSource.getPicture(currentPictureNumber);
        if (image != null) {
            // Decided by the case-sensitive file name suffix, so a name ending in ".GIF" is scaled
            // like any other picture.
            final boolean imageIsGif = pictureViewerDataSource.getPictureName(currentPictureNumber).endsWith(".gif");
            // GIF pictures skip this block and are shown at their own size.
            if (!imageIsGif) {
                // scale the picture to fit the viewable area
                if (scrollPane.getWidth() == 0 || scrollPane.getHeight() == 0) {
                    scrollPane.setSize(this.getWidth(), this.getHeight());
                }
                // A 10-pixel margin is kept on each axis: a scroll pane of 800 by 600 gives a
                // target area of 790 by 590.
                final int viewerAreaWidth = scrollPane.getWidth() - 10;
                final int viewerAreaHeight = scrollPane.getHeight() - 10;
                final PictureZoomCalculator pictureZoomCalculator = new PictureZoomCalculator();
                final int imageWidth = image.getIconWidth();
                final int imageHeight = image.getIconHeight();
                final int zoomInProzent = pictureZoomCalculator.getZoomInPercent(viewerAreaWidth, viewerAreaHeight, imageWidth, imageHeight);
                // Integer arithmetic truncates: a 1600 by 1200 picture at 49 percent becomes 784
                // by 588 pixels.
                final int pictureWidth = imageWidth * zoomInProzent / 100;
                final int pictureHeight = imageHeight * zoomInProzent / 100;
                // The scroll pane never shows scroll bars, so scaling is what makes the whole
                // picture visible.
                image = new ImageIcon(image.getImage().getScaledInstance(pictureWidth, pictureHeight,
                        pictureZoomAlgorithmus));
            }
            // Connect the Picture with pictureLabel
            pictureLabel.setText(null);
            pictureLabel.setIcon(image);
            fullsizeButton.setEnabled(true);
        } else {
            // A null picture from the data source shows an error text built from two resource keys
            // and disables the fullsize button.
            fullsizeButton.setEnabled(false);
            pictureLabel.setText(sprache.getString("db_f22") + " " + sprache.getString("db_f24"));
            fullsizeButton.setEnabled(false);
        }
        // set pictureinfo
        infoLabel.setText(sprache.getString("db_m140") + " " + (currentPictureNumber + 1) + "/" + pictureViewerDataSource.numberOfPictures() + ": "
                + currentPictureFilename);
        // The listener is told on every call, including plain resizes that keep the same picture.
        if (listener != null) {
            listener.changePicture(currentPictureFilename);
        }
    }

    /**
     * Maps the user setting to a scaling hint by comparing it with two resource texts; any other
     * value falls back to SCALE_DEFAULT.
     */
    private int getZoomAlgorithmusFromUserSettings(final String bildzoom) {
        int pictureZoomType;
        if (bildzoom.equals(sprache.getString("db_bild_schnell"))) {
            pictureZoomType = java.awt.Image.SCALE_FAST;
        } else if (bildzoom.equals(sprache.getString("db_bild_gut"))) {
            pictureZoomType = java.awt.Image.SCALE_SMOOTH;
        } else {
            pictureZoomType = java.awt.Image.SCALE_DEFAULT;
        }
        return pictureZoomType;
    }

    public String getCurrentPictureFilename() {
        return currentPictureFilename;
    }

    /**
     * Builds the layout: the scroll pane holding the picture label in the centre, the toolbar at
     * the top and the bordered info label at the bottom.
     */
    private void initComponents() {
        scrollPane = new JScrollPane();
        pictureLabel = new JLabel();
        toolBar = new JToolBar();
        pictureCombobox = new JComboBox<>();
        previousButton = new JButton();
        nextButton = new JButton();
        fullsizeButton = new JButton();
        infoLabel = new JLabel();
        this.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        setLayout(new BorderLayout());
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // With both scroll bars off, anything larger than the viewport is clipped, which the
        // scaling in showCurrentPicture works against.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setViewportView(pictureLabel);
        add(scrollPane, BorderLayout.CENTER);
        toolBar.setRollover(true);
        pictureCombobox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                pictureComboboxActionPerformed(evt);
            }
        });
        toolBar.add(pictureCombobox);
        previousButton.setText("<");
        previousButton.setFocusable(false);
        previousButton.setHorizontalTextPosition(SwingConstants.CENTER);
        previousButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        previousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                previousButtonActionPerformed(evt);
            }
        });
        toolBar.add(previousButton);
        nextButton.setText(">");
        nextButton.setFocusable(false);
        nextButton.setHorizontalTextPosition(SwingConstants.CENTER);
        nextButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });
        toolBar.add(nextButton);
        fullsizeButton.setText("fullsize");
        fullsizeButton.setFocusable(false);
        fullsizeButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fullsizeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        fullsizeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                fullsizeButtonActionPerformed(evt);
            }
        });
        toolBar.add(fullsizeButton);
        add(toolBar, BorderLayout.PAGE_START);
        // This text is overwritten the first time showCurrentPicture runs and cleared by
        // initPictures when there are no pictures.
        infoLabel.setText("Bild 1/5: andromedagalaxie.jpg");
        infoLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        add(infoLabel, BorderLayout.PAGE_END);
    }

    /**
     * The dialog receives the picture as returned by the data source, not the scaled copy shown in
     * the label, together with the same scaling hint.
     */
    private void fullsizeButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        final PictureFullsizeDialog fullsizeDialog = new PictureFullsizeDialog(basisdialogId, pictureViewerDataSource.getPictureName(currentPictureNumber),
                pictureViewerDataSource.getPicture(currentPictureNumber), this.pictureZoomAlgorithmus);
        fullsizeDialog.setVisible(true);
    }

    private void nextButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        // Stops at the last picture rather than wrapping; with 5 pictures, index 4 is the end.
        if (currentPictureNumber < pictureViewerDataSource.numberOfPictures() - 1) {
            currentPictureNumber++;
            currentPictureFilename = pictureViewerDataSource.getPictureName(currentPictureNumber);
            showCurrentPicture();
        }
    }

    private void previousButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        // Stops at index 0 rather than wrapping to the last picture.
        if (currentPictureNumber > 0) {
            currentPictureNumber--;
            currentPictureFilename = pictureViewerDataSource.getPictureName(currentPictureNumber);
            showCurrentPicture();
        }
    }

    /**
     * Runs for user choices and also when adding or removing items changes the selection.
     */
    private void pictureComboboxActionPerformed(final java.awt.event.ActionEvent evt) {
        final int index = pictureCombobox.getSelectedIndex();
        // An index of -1 means nothing is selected, as after removeAllItems.
        if (index > -1) {
            currentPictureNumber = index;
            currentPictureFilename = pictureViewerDataSource.getPictureName(currentPictureNumber);
            showCurrentPicture();
        }
    }
}
