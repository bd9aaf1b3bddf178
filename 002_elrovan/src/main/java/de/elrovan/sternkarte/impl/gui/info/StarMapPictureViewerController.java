/*
 * Looks up the database id for an object name through ISternkartenRepository, loads and sorts its
 * image file names, and shows them in one reused dialog with a PictureViewer. The dialog and
 * viewer are created together for the first object that has images; after that they only get a new
 * data source. An object without images hides the dialog. BilderQuelle loads each image only when
 * it is asked for, from a path relative to the working directory. A SQLException from the
 * repository is logged and leaves the dialog unchanged.
 */
package de.elrovan.sternkarte.impl.gui.info;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.components.PictureViewer;
import de.elrovan.guidesigner.components.PictureViewerDataSource;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sternkarte.dao.spi.ISternkartenRepository;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.ImageIcon;

/**
 * Zeigt die Bilder eines angeklickten Objektes der Sternkarte in einem eigenen Fenster. Die
 * Bilddateien liegen im Ordner "pics" des Arbeitsverzeichnisses.
 */
public class StarMapPictureViewerController {

	private final ISprachcontainer i18n;

	private final ISternkartenRepository repository;

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/** Bilderfenster, wird beim ersten Objekt mit Bildern erzeugt. */
	private Basisdialog fenster;

	/**
	 * Is created together with fenster, so it is non-null whenever fenster is, which the else
	 * branch relies on.
	 */
	private PictureViewer pictureViewer;

	/**
	 * Konstruktor.
	 *
	 * @param i18n Sprachcontainer
	 * @param repository Zugriff auf die Bilder der Objekte
	 */
	public StarMapPictureViewerController(ISprachcontainer i18n, ISternkartenRepository repository) {
		this.i18n = i18n;
		this.repository = repository;
	}

	/**
	 * Zeigt die Bilder des Objektes. Hat das Objekt keine Bilder, wird ein offenes Bilderfenster
	 * geschlossen.
	 *
	 * @param objektname Name des Objektes
	 */
	public void zeigeBild(String objektname) {
		try {
			Integer datenid = repository.getIDFuerNamen(objektname);
			// A name with no id gives an empty list. The repository result is copied into a new
			// ArrayList, so the in-place sort below changes only this copy.
			List<String> bilder = datenid == null ? List.of() : new ArrayList<>(repository.getBilderFuerDatenid(datenid));
			if (bilder.isEmpty()) {
				if (fenster != null) {
					fenster.setVisible(false);
				}
				return;
			}
			// A null comparator means natural String order, so "a.png" comes before "b.jpg", and
			// any upper-case name comes before lower-case names.
			bilder.sort(null);
			PictureViewerDataSource quelle = new BilderQuelle(bilder);
			if (fenster == null) {
				// Built once and kept in the field, so resizeToCenter runs only for the first
				// object; later objects keep the dialog's current size and position.
				fenster = new Basisdialog(BasisdialogId.STERNKARTE_PICTURE_VIEWER) {
				};
				// A null zoom algorithm from the database configuration becomes the empty string
				// before it reaches PictureViewer.
				String bildzoom = Objects.toString(KonfiguratorFabrik.getDatenbankkonfiguration().getBildZoomAlgorithmus(), "");
				pictureViewer = new PictureViewer(BasisdialogId.STERNKARTE_PICTURE_VIEWER, bildzoom, quelle);
				fenster.add(pictureViewer);
				fenster.resizeToCenter(640, 520);
			} else {
				// The existing viewer gets the new source and is asked to show its current
				// picture, so no new component is added to the dialog.
				pictureViewer.changePictures(quelle);
				pictureViewer.showCurrentPicture();
			}
			// Both branches reach these lines, so a dialog hidden earlier becomes visible again
			// with the new object's name as title.
			fenster.setTitle(objektname);
			fenster.showDialog();
		} catch (SQLException e) {
			logger.error("zeigeBild(" + objektname + ")", e);
		}
	}

	/**
	 * Liest die Bilder aus dem Ordner "pics".
	 */
	private static final class BilderQuelle implements PictureViewerDataSource {

		private final List<String> bilder;

		private BilderQuelle(List<String> bilder) {
			this.bilder = bilder;
		}

		@Override
		public int numberOfPictures() {
			return bilder.size();
		}

		@Override
		public String getPictureName(int index) {
			return bilder.get(index);
		}

		@Override
		public List<String> getPictureNames() {
			// Returns the sorted list itself, not a copy.
			return bilder;
		}

		@Override
		public ImageIcon getPicture(int index) {
			// The relative "pics" path resolves against the working directory. A missing file or a
			// directory gives null instead of an icon, and the index must lie in
			// 0..numberOfPictures()-1.
			File datei = new File("pics", bilder.get(index));
			return datei.isFile() ? new ImageIcon(datei.getPath()) : null;
		}
	}
}
