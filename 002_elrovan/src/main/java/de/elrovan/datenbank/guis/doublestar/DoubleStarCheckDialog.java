/*
 * Builds a fixed-size, non-resizable Swing dialog with one editable TIC id field, a check button,
 * a read-only Gaia id field, sixteen read-only result rows and a copy button. Each result row
 * pairs a value field with a status label, and ten of the rows also have a link label. A
 * right-hand column holds three bordered 200 by 200 px image boxes. The constructor calls
 * initComponents(), which creates and places every component and packs the window; it then
 * replaces the texts with localized strings, blanks the status, link and image labels, and adds 20
 * px of height. The class registers no listeners and loads no data. Its getters return the
 * component objects themselves, so code holding the dialog can read the TIC field, attach actions
 * to the two buttons and write values, statuses, links and images.
 */
package de.elrovan.datenbank.guis.doublestar;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Basisdialog supplies getI18n() and the window methods used here (getContentPane, pack, setTitle,
 * setSize, setDefaultCloseOperation); this class only adds components and their texts.
 */
public class DoubleStarCheckDialog extends Basisdialog {


	/**
	 * initComponents() must run before any other line here, because every component field is null
	 * until it assigns them; a setText call placed above it would throw a NullPointerException. Of
	 * the texts set in initComponents, only the TIC field's preset value survives; the constructor
	 * replaces or blanks all the others.
	 */
	public DoubleStarCheckDialog() {
		super(BasisdialogId.DATENBANK_DOPPELSTERN_PRUEFEN);
		initComponents();

		setTitle(getI18n().getString("db_gui155"));
		// The description is the only text read through getHtmlString; its label is the 640 by 80
		// px box at the top of the dialog.
		labelDescription.setText(getI18n().getHtmlString("db_gui148"));

		labelTicId.setText(getI18n().getString("db_gui149"));
		labelSimbadOtyp.setText(getI18n().getString("db_gui156"));
		labelElrovanOtyp.setText(getI18n().getString("db_gui160"));
		labelDoubleStarCatalog.setText(getI18n().getString("db_gui158"));
		labelGaiaId.setText(getI18n().getString("db_gui150"));
		labelGaiaNonSingle.setText(getI18n().getString("db_gui151"));
		labelRuwe.setText(getI18n().getString("db_gui152"));
		labelRuwe.setToolTipText("Gaia Renormalized Unit Weight Error");
		labelAens.setText(getI18n().getString("db_gui153"));
		labelAens.setToolTipText("Gaia Astrometric Excess Noise Significance");
		labelGaiaRvError.setText(getI18n().getString("db_gui189"));

		labelTessEb.setText(getI18n().getString("db_gui157"));
		labelKeplerEb.setText(getI18n().getString("db_gui159"));
		labelSuperWasp.setText(getI18n().getString("db_gui184"));
		labelCorot.setText(getI18n().getString("db_gui186"));
		labelKelt.setText(getI18n().getString("db_gui187"));
		labelGalahSurvey.setText(getI18n().getString("db_gui185"));
		labelTessOba.setText(getI18n().getString("db_gui199"));
		labelTessTenThousand.setText(getI18n().getString("db_gui206"));
		labelAavso.setText(getI18n().getString("db_gui202"));

		labelImageTess.setText(getI18n().getString("db_gui209"));
		labelImageDss2.setText(getI18n().getString("db_gui207"));
		labelImageTwoMass.setText(getI18n().getString("db_gui208"));
		// With neither text nor icon, a JLabel paints only its border, so the three image boxes
		// start as empty grey frames of 200 by 200 px.
		imageTess.setText("");
		imageDss2.setText("");
		imageTwoMass.setText("");

		// Both button texts come from i18n here; the copy button also gets a localized tooltip.
		buttonCheck.setText(getI18n().getString("db_gui154"));
		buttonCopy.setText(getI18n().getString("db_gui182"));
		buttonCopy.setToolTipText(getI18n().getString("db_gui183"));

		// The RUWE label and its value field receive the same string as tooltip, so pointing at
		// either part of the row shows one hint; the double-star catalog row gets the same pairing
		// from db_gui162.
		final String tooltipText = getI18n().getString("db_gui161");
		outputRuwe.setToolTipText(tooltipText);
		labelRuwe.setToolTipText(tooltipText);
		final String tooltipText2 = getI18n().getString("db_gui162");
		labelDoubleStarCatalog.setToolTipText(tooltipText2);
		outputDoubleStarCatalog.setToolTipText(tooltipText2);

		// initComponents gives every status label the text "ok" or "not ok"; all sixteen are
		// emptied here, so no row shows a status until other code sets one.
		outputGaiaNonSingleStatus.setText("");
		outputAensStatus.setText("");
		outputRuweStatus.setText("");
		outputSimbadOtypStatus.setText("");
		outputGaiaRvErrorStatus.setText("");
		outputTessEbStatus.setText("");
		outputKeplerEbStatus.setText("");
		outputElrovanOtypStatus.setText("");
		outputDoubleStarCatalogStatus.setText("");
		outputSuperWaspStatus.setText("");
		outputGalahSurveyStatus.setText("");
		outputCorotStatus.setText("");
		outputKeltStatus.setText("");
		outputTessObaStatus.setText("");
		outputTessTenThousandStatus.setText("");
		outputAavsoStatus.setText("");

		// Link labels start empty. Only SIMBAD, Elrovan and the catalog rows from TESS EB
		// down to TESS 10-thousand have one; the Gaia rows, the double-star catalog and AAVSO have
		// none.
		labelSimbadLink.setText("");
		labelElrovanLink.setText("");
		labelTessEbLink.setText("");
		labelKeplerEbLink.setText("");
		labelSuperWaspLink.setText("");
		labelGalahSurveyLink.setText("");
		labelCorotLink.setText("");
		labelKeltLink.setText("");
		labelTessObaLink.setText("");
		labelTessTenThousandLink.setText("");

		// pack() at the end of initComponents has already sized the window to its content, and
		// this call adds 20 px to that height. Moving it before initComponents would lose the
		// extra height, because pack() would reset the size afterwards.
		setSize(getWidth(), getHeight() + 20);
	}
	
	
	/**
	 * Like every getter below, this returns the live component, not a copy, so text, icons or
	 * listeners set through it change the visible dialog. As with all Swing components, such
	 * changes belong on the event dispatch thread. Each of the sixteen result rows exposes its
	 * value field and status label, and each of the ten linked rows also exposes its link label.
	 */
	public JLabel getLabelKeltLink() {
		return labelKeltLink;
	}


	public JTextField getOutputKelt() {
		return outputKelt;
	}


	public JLabel getOutputKeltStatus() {
		return outputKeltStatus;
	}


	public JLabel getLabelCorotLink() {
		return labelCorotLink;
	}


	public JTextField getOutputCorot() {
		return outputCorot;
	}


	public JLabel getOutputCorotStatus() {
		return outputCorotStatus;
	}


	public JLabel getLabelGalahSurveyLink() {
		return labelGalahSurveyLink;
	}


	public JTextField getOutputGalahSurvey() {
		return outputGalahSurvey;
	}


	public JLabel getOutputGalahSurveyStatus() {
		return outputGalahSurveyStatus;
	}


	public JLabel getLabelSuperWaspLink() {
		return labelSuperWaspLink;
	}


	public JLabel getLabelKeplerEbLink() {
		return labelKeplerEbLink;
	}


	public JLabel getLabelSimbadLink() {
		return labelSimbadLink;
	}


	public JLabel getLabelElrovanLink() {
		return labelElrovanLink;
	}


	public JLabel getLabelTessEbLink() {
		return labelTessEbLink;
	}


	public JLabel getLabelTessObaLink() {
		return labelTessObaLink;
	}


	public JLabel getLabelTessTenThousandLink() {
		return labelTessTenThousandLink;
	}


	/**
	 * The dialog adds no action to this button, so a click does nothing until a listener is
	 * registered through this getter.
	 */
	public JButton getButtonCopy() {
		return buttonCopy;
	}


	/**
	 * Like the copy button, the check button has no listener of its own; other code must attach
	 * one through this getter.
	 */
	public JButton getButtonCheck() {
		return buttonCheck;
	}


	/**
	 * This field is set non-editable in initComponents, so the user cannot type in it; only code
	 * can set its text.
	 */
	public JTextField getInputGaiaId() {
		return inputGaiaId;
	}


	/**
	 * This is the only editable text field in the dialog. It starts with the text 4009794, which
	 * the constructor keeps. Nothing here checks its content, so readers may get an empty or
	 * non-numeric string.
	 */
	public JTextField getInputTicId() {
		return inputTicId;
	}


	public JTextField getOutputAens() {
		return outputAens;
	}


	public JLabel getOutputAensStatus() {
		return outputAensStatus;
	}


	public JTextField getOutputGaiaNonSingle() {
		return outputGaiaNonSingle;
	}


	public JLabel getOutputGaiaNonSingleStatus() {
		return outputGaiaNonSingleStatus;
	}


	public JTextField getOutputRuwe() {
		return outputRuwe;
	}


	public JLabel getOutputRuweStatus() {
		return outputRuweStatus;
	}


	public JTextField getOutputSimbadOtyp() {
		return outputSimbadOtyp;
	}


	public JLabel getOutputSimbadOtypStatus() {
		return outputSimbadOtypStatus;
	}


	public JTextField getOutputTessEb() {
		return outputTessEb;
	}


	public JLabel getOutputTessEbStatus() {
		return outputTessEbStatus;
	}


	public JTextField getOutputElrovanOtyp() {
		return outputElrovanOtyp;
	}


	public JLabel getOutputElrovanOtypStatus() {
		return outputElrovanOtypStatus;
	}


	public JTextField getOutputDoubleStarCatalog() {
		return outputDoubleStarCatalog;
	}


	public JLabel getOutputDoubleStarCatalogStatus() {
		return outputDoubleStarCatalogStatus;
	}


	public JTextField getOutputKeplerEb() {
		return outputKeplerEb;
	}


	public JLabel getOutputKeplerEbStatus() {
		return outputKeplerEbStatus;
	}


	public JTextField getOutputSuperWasp() {
		return outputSuperWasp;
	}


	public JLabel getOutputSuperWaspStatus() {
		return outputSuperWaspStatus;
	}


	public JTextField getOutputGaiaRvError() {
		return outputGaiaRvError;
	}

	
	public JLabel getOutputGaiaRvErrorStatus() {
		return outputGaiaRvErrorStatus;
	}


	public JTextField getOutputTessOba() {
		return outputTessOba;
	}


	public JLabel getOutputTessObaStatus() {
		return outputTessObaStatus;
	}


	public JTextField getOutputTessTenThousand() {
		return outputTessTenThousand;
	}


	public JLabel getOutputTessTenThousandStatus() {
		return outputTessTenThousandStatus;
	}


	public JTextField getOutputAavso() {
		return outputAavso;
	}


	public JLabel getOutputAavsoStatus() {
		return outputAavsoStatus;
	}


	/**
	 * The constructor sets this caption from i18n, so a text set through this getter replaces the
	 * localized caption.
	 */
	public JLabel getLabelImageTess() {
		return labelImageTess;
	}


	/**
	 * The box is fixed at 200 by 200 px and a JLabel does not scale icons. A larger icon is
	 * clipped to the box, and a smaller one is centred both horizontally (set in initComponents)
	 * and vertically (the JLabel default).
	 */
	public JLabel getImageTess() {
		return imageTess;
	}


	public JLabel getLabelImageDss2() {
		return labelImageDss2;
	}


	public JLabel getImageDss2() {
		return imageDss2;
	}


	public JLabel getLabelImageTwoMass() {
		return labelImageTwoMass;
	}


	public JLabel getImageTwoMass() {
		return imageTwoMass;
	}


	/**
	 * Creates every component, then places each one at fixed pixel bounds. An AbsoluteConstraints
	 * value takes x, y, width and height, where -1 means the component's preferred size in that
	 * direction. Rows share four columns: captions at x 30, value fields at x 300 with width 400
	 * (ending at 700), status labels at x 720, and link labels at x 780. pack() runs last, after
	 * every component has been added.
	 */
	private void initComponents() {

		labelDescription = new JLabel();
		labelTicId = new JLabel();
		inputTicId = new JTextField();
		labelGaiaId = new JLabel();
		inputGaiaId = new JTextField();
		labelRuwe = new JLabel();
		labelAens = new JLabel();
		outputRuwe = new JTextField();
		outputAens = new JTextField();
		buttonCheck = new JButton();
		outputSimbadOtypStatus = new JLabel();
		outputAensStatus = new JLabel();
		labelGaiaNonSingle = new JLabel();
		outputGaiaNonSingle = new JTextField();
		outputRuweStatus = new JLabel();
		labelSimbadOtyp = new JLabel();
		outputSimbadOtyp = new JTextField();
		outputGaiaNonSingleStatus = new JLabel();
		labelTessEb = new JLabel();
		outputTessEb = new JTextField();
		outputTessEbStatus = new JLabel();
		labelElrovanOtyp = new JLabel();
		outputElrovanOtyp = new JTextField();
		outputElrovanOtypStatus = new JLabel();
		labelDoubleStarCatalog = new JLabel();
		outputDoubleStarCatalog = new JTextField();
		outputDoubleStarCatalogStatus = new JLabel();
		labelKeplerEb = new JLabel();
		outputKeplerEb = new JTextField();
		outputKeplerEbStatus = new JLabel();
		labelSimbadLink = new JLabel();
		labelTessEbLink = new JLabel();
		labelKeplerEbLink = new JLabel();
		labelElrovanLink = new JLabel();
		buttonCopy = new JButton();
		labelSuperWasp = new JLabel();
		outputSuperWasp = new JTextField();
		outputSuperWaspStatus = new JLabel();
		labelSuperWaspLink = new JLabel();
		labelGalahSurvey = new JLabel();
		outputGalahSurvey = new JTextField();
		outputGalahSurveyStatus = new JLabel();
		labelGalahSurveyLink = new JLabel();
		labelCorot = new JLabel();
		outputCorot = new JTextField();
		outputCorotStatus = new JLabel();
		labelCorotLink = new JLabel();
		labelKelt = new JLabel();
		outputKelt = new JTextField();
		outputKeltStatus = new JLabel();
		labelKeltLink = new JLabel();
		labelGaiaRvError = new JLabel();
		outputGaiaRvError = new JTextField();
		outputGaiaRvErrorStatus = new JLabel();
		labelTessOba = new JLabel();
		outputTessOba = new JTextField();
		outputTessObaStatus = new JLabel();
		labelTessObaLink = new JLabel();
		labelTessTenThousand = new JLabel();
		outputTessTenThousand = new JTextField();
		outputTessTenThousandStatus = new JLabel();
		labelTessTenThousandLink = new JLabel();
		labelAavso = new JLabel();
		outputAavso = new JTextField();
		outputAavsoStatus = new JLabel();
		labelImageTess = new JLabel();
		imageTess = new JLabel();
		labelImageDss2 = new JLabel();
		imageDss2 = new JLabel();
		labelImageTwoMass = new JLabel();
		imageTwoMass = new JLabel();
		labelMarginRight = new JLabel();

		// Closing the window disposes it, which releases its native resources instead of only
		// hiding it.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// AbsoluteLayout neither moves nor stretches components when the window grows, so the size
		// is fixed to keep the layout as drawn.
		setResizable(false);
		getContentPane().setLayout(new AbsoluteLayout());

		labelDescription.setText("wozu das hier gut ist");
		// Screen order follows the y values, not the order of the code. The data rows sit 30 px
		// apart from y 150 to 630, in this order: SIMBAD, Elrovan, double-star catalog, Gaia
		// id, non-single, RUWE, AENS, RV error, TESS EB, Kepler EB, SuperWASP, CoRoT, KELT, GALAH,
		// TESS OBA, TESS 10-thousand, AAVSO. A new row means shifting the y of every row below it,
		// the copy button at 670 and the margin label.
		getContentPane().add(labelDescription, new AbsoluteConstraints(30, 10, 640, 80));

		// Only the height of this preferred size takes effect. The constraint's width of 210
		// overrides the preferred 136, while its -1 height uses the preferred 24 px. The same
		// holds for every row caption and status label below.
		labelTicId.setText("TIC id:");
		labelTicId.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelTicId, new AbsoluteConstraints(30, 100, 210, -1));

		// This preset is the only text from this method that the constructor does not replace, so
		// the dialog opens with it filled in.
		inputTicId.setText("4009794");
		getContentPane().add(inputTicId, new AbsoluteConstraints(300, 100, 200, -1));

		labelGaiaId.setText("Gaia id:");
		labelGaiaId.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelGaiaId, new AbsoluteConstraints(30, 240, 210, -1));

		inputGaiaId.setEditable(false);
		getContentPane().add(inputGaiaId, new AbsoluteConstraints(300, 240, 400, -1));

		labelRuwe.setText("ruwe:");
		labelRuwe.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelRuwe, new AbsoluteConstraints(30, 300, 220, -1));

		labelAens.setText("astrometric ...");
		labelAens.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelAens, new AbsoluteConstraints(30, 330, 250, -1));

		outputRuwe.setEditable(false);
		getContentPane().add(outputRuwe, new AbsoluteConstraints(300, 300, 400, -1));

		outputAens.setEditable(false);
		getContentPane().add(outputAens, new AbsoluteConstraints(300, 330, 400, -1));

		buttonCheck.setText("check");
		// The check button sits on the TIC row at y 100, right of the input that spans x 300 to
		// 500. The copy button at y 670 uses the same x and the same 120 by 26 px size, so the two
		// line up.
		getContentPane().add(buttonCheck, new AbsoluteConstraints(580, 100, 120, 26));

		// The "ok" and "not ok" texts set on status labels here never show, because the
		// constructor empties each one.
		outputSimbadOtypStatus.setText("ok");
		outputSimbadOtypStatus.setMaximumSize(new Dimension(15, 24));
		outputSimbadOtypStatus.setMinimumSize(new Dimension(15, 24));
		outputSimbadOtypStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputSimbadOtypStatus, new AbsoluteConstraints(720, 150, 60, -1));

		outputAensStatus.setText("not ok");
		outputAensStatus.setMaximumSize(new Dimension(39, 24));
		outputAensStatus.setMinimumSize(new Dimension(39, 24));
		outputAensStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputAensStatus, new AbsoluteConstraints(720, 330, 70, -1));

		labelGaiaNonSingle.setText("Gaia non-single:");
		labelGaiaNonSingle.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelGaiaNonSingle, new AbsoluteConstraints(30, 270, 220, -1));

		outputGaiaNonSingle.setEditable(false);
		getContentPane().add(outputGaiaNonSingle, new AbsoluteConstraints(300, 270, 400, -1));

		outputRuweStatus.setText("ok");
		outputRuweStatus.setMaximumSize(new Dimension(15, 24));
		outputRuweStatus.setMinimumSize(new Dimension(15, 24));
		outputRuweStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputRuweStatus, new AbsoluteConstraints(720, 300, 70, -1));

		labelSimbadOtyp.setText("Simbad O typ:");
		labelSimbadOtyp.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelSimbadOtyp, new AbsoluteConstraints(30, 150, 210, -1));

		outputSimbadOtyp.setEditable(false);
		getContentPane().add(outputSimbadOtyp, new AbsoluteConstraints(300, 150, 400, -1));

		outputGaiaNonSingleStatus.setText("ok");
		outputGaiaNonSingleStatus.setMaximumSize(new Dimension(15, 24));
		outputGaiaNonSingleStatus.setMinimumSize(new Dimension(15, 24));
		outputGaiaNonSingleStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputGaiaNonSingleStatus, new AbsoluteConstraints(720, 270, 60, -1));

		labelTessEb.setText("TESS EB:");
		labelTessEb.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelTessEb, new AbsoluteConstraints(30, 390, 250, -1));

		outputTessEb.setEditable(false);
		getContentPane().add(outputTessEb, new AbsoluteConstraints(300, 390, 400, -1));

		outputTessEbStatus.setText("not ok");
		outputTessEbStatus.setMaximumSize(new Dimension(39, 24));
		outputTessEbStatus.setMinimumSize(new Dimension(39, 24));
		outputTessEbStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputTessEbStatus, new AbsoluteConstraints(720, 390, 70, -1));

		labelElrovanOtyp.setText("Elrovan o typ:");
		labelElrovanOtyp.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelElrovanOtyp, new AbsoluteConstraints(30, 180, 250, -1));

		outputElrovanOtyp.setEditable(false);
		getContentPane().add(outputElrovanOtyp, new AbsoluteConstraints(300, 180, 400, -1));

		outputElrovanOtypStatus.setText("not ok");
		outputElrovanOtypStatus.setMaximumSize(new Dimension(39, 24));
		outputElrovanOtypStatus.setMinimumSize(new Dimension(39, 24));
		outputElrovanOtypStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputElrovanOtypStatus, new AbsoluteConstraints(720, 180, 70, -1));

		labelDoubleStarCatalog.setText("entry in double star catalog:");
		labelDoubleStarCatalog.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelDoubleStarCatalog, new AbsoluteConstraints(30, 210, 260, -1));

		outputDoubleStarCatalog.setEditable(false);
		getContentPane().add(outputDoubleStarCatalog, new AbsoluteConstraints(300, 210, 400, -1));

		outputDoubleStarCatalogStatus.setText("not ok");
		outputDoubleStarCatalogStatus.setMaximumSize(new Dimension(39, 24));
		outputDoubleStarCatalogStatus.setMinimumSize(new Dimension(39, 24));
		outputDoubleStarCatalogStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputDoubleStarCatalogStatus, new AbsoluteConstraints(720, 210, 70, -1));

		labelKeplerEb.setText("Kepler EB:");
		labelKeplerEb.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelKeplerEb, new AbsoluteConstraints(30, 420, 260, -1));

		outputKeplerEb.setEditable(false);
		getContentPane().add(outputKeplerEb, new AbsoluteConstraints(300, 420, 400, -1));

		outputKeplerEbStatus.setText("ok");
		outputKeplerEbStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputKeplerEbStatus, new AbsoluteConstraints(720, 420, 70, -1));

		// Both sizes are -1, so the link label takes its fixed preferred size of 39 by 24 px.
		// Because that size was set explicitly, a longer text set later does not widen it, and the
		// JLabel cuts the text with an ellipsis instead.
		labelSimbadLink.setText("link");
		labelSimbadLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelSimbadLink, new AbsoluteConstraints(780, 150, -1, -1));

		labelTessEbLink.setText("link");
		labelTessEbLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelTessEbLink, new AbsoluteConstraints(780, 390, -1, -1));

		labelKeplerEbLink.setText("link");
		labelKeplerEbLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelKeplerEbLink, new AbsoluteConstraints(780, 420, -1, -1));

		labelElrovanLink.setText("link");
		labelElrovanLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelElrovanLink, new AbsoluteConstraints(780, 180, -1, -1));

		buttonCopy.setText("copy");
		// The copy button sits 40 px below the AAVSO row at y 630, and is the lowest component in
		// the left part of the dialog.
		getContentPane().add(buttonCopy, new AbsoluteConstraints(580, 670, 120, 26));

		labelSuperWasp.setText("SuperWasp false-positive:");
		labelSuperWasp.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelSuperWasp, new AbsoluteConstraints(30, 450, 260, -1));

		outputSuperWasp.setEditable(false);
		getContentPane().add(outputSuperWasp, new AbsoluteConstraints(300, 450, 400, -1));

		outputSuperWaspStatus.setText("ok");
		outputSuperWaspStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputSuperWaspStatus, new AbsoluteConstraints(720, 450, 70, -1));

		labelSuperWaspLink.setText("link");
		labelSuperWaspLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelSuperWaspLink, new AbsoluteConstraints(780, 450, -1, -1));

		labelGalahSurvey.setText("Galah survey SB2:");
		labelGalahSurvey.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelGalahSurvey, new AbsoluteConstraints(30, 540, 260, -1));

		outputGalahSurvey.setEditable(false);
		getContentPane().add(outputGalahSurvey, new AbsoluteConstraints(300, 540, 400, -1));

		outputGalahSurveyStatus.setText("ok");
		outputGalahSurveyStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputGalahSurveyStatus, new AbsoluteConstraints(720, 540, 70, -1));

		labelGalahSurveyLink.setText("link");
		labelGalahSurveyLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelGalahSurveyLink, new AbsoluteConstraints(780, 540, -1, -1));

		labelCorot.setText("CoRoT binaries:");
		labelCorot.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelCorot, new AbsoluteConstraints(30, 480, 260, -1));

		outputCorot.setEditable(false);
		getContentPane().add(outputCorot, new AbsoluteConstraints(300, 480, 400, -1));

		outputCorotStatus.setText("ok");
		outputCorotStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputCorotStatus, new AbsoluteConstraints(720, 480, 70, -1));

		labelCorotLink.setText("link");
		labelCorotLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelCorotLink, new AbsoluteConstraints(780, 480, -1, -1));

		labelKelt.setText("KELT false positive:");
		labelKelt.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelKelt, new AbsoluteConstraints(30, 510, 260, -1));

		outputKelt.setEditable(false);
		getContentPane().add(outputKelt, new AbsoluteConstraints(300, 510, 400, -1));

		outputKeltStatus.setText("ok");
		outputKeltStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputKeltStatus, new AbsoluteConstraints(720, 510, 70, -1));

		labelKeltLink.setText("link");
		labelKeltLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelKeltLink, new AbsoluteConstraints(780, 510, -1, -1));

		labelGaiaRvError.setText("RV Error");
		labelGaiaRvError.setPreferredSize(new Dimension(136, 24));
		getContentPane().add(labelGaiaRvError, new AbsoluteConstraints(30, 360, 250, -1));

		outputGaiaRvError.setEditable(false);
		getContentPane().add(outputGaiaRvError, new AbsoluteConstraints(300, 360, 400, -1));

		outputGaiaRvErrorStatus.setText("not ok");
		outputGaiaRvErrorStatus.setMaximumSize(new Dimension(39, 24));
		outputGaiaRvErrorStatus.setMinimumSize(new Dimension(39, 24));
		outputGaiaRvErrorStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputGaiaRvErrorStatus, new AbsoluteConstraints(720, 360, 70, -1));

		labelTessOba.setText("TESS OBA EB:");
		labelTessOba.setPreferredSize(new Dimension(102, 24));
		getContentPane().add(labelTessOba, new AbsoluteConstraints(30, 570, 250, -1));

		outputTessOba.setEditable(false);
		getContentPane().add(outputTessOba, new AbsoluteConstraints(300, 570, 400, -1));

		outputTessObaStatus.setText("ok");
		outputTessObaStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputTessObaStatus, new AbsoluteConstraints(720, 570, 70, -1));

		labelTessObaLink.setText("link");
		labelTessObaLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelTessObaLink, new AbsoluteConstraints(780, 570, -1, -1));

		labelTessTenThousand.setText("TESS 10-thousand EB:");
		labelTessTenThousand.setPreferredSize(new Dimension(102, 24));
		getContentPane().add(labelTessTenThousand, new AbsoluteConstraints(30, 600, 250, -1));

		outputTessTenThousand.setEditable(false);
		getContentPane().add(outputTessTenThousand, new AbsoluteConstraints(300, 600, 400, -1));

		outputTessTenThousandStatus.setText("ok");
		outputTessTenThousandStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputTessTenThousandStatus, new AbsoluteConstraints(720, 600, 70, -1));

		labelTessTenThousandLink.setText("link");
		labelTessTenThousandLink.setPreferredSize(new Dimension(39, 24));
		getContentPane().add(labelTessTenThousandLink, new AbsoluteConstraints(780, 600, -1, -1));

		labelAavso.setText("AAVSO/VSX:");
		labelAavso.setPreferredSize(new Dimension(102, 24));
		getContentPane().add(labelAavso, new AbsoluteConstraints(30, 630, 250, -1));

		outputAavso.setEditable(false);
		getContentPane().add(outputAavso, new AbsoluteConstraints(300, 630, 400, -1));

		outputAavsoStatus.setText("ok");
		outputAavsoStatus.setPreferredSize(new Dimension(24, 24));
		getContentPane().add(outputAavsoStatus, new AbsoluteConstraints(720, 630, 70, -1));

		// The right column starts at x 850. Each 20 px caption sits 22 px above its box, and each
		// next caption begins 10 px below the box above. For example, the TESS box spans y 42 to
		// 242, the DSS2 caption starts at 252 with its box at 274 to 474, and the 2MASS caption
		// starts at 484 with its box at 506 to 706.
		labelImageTess.setText("TESS (3'):");
		getContentPane().add(labelImageTess, new AbsoluteConstraints(850, 20, 200, 20));

		imageTess.setHorizontalAlignment(SwingConstants.CENTER);
		// A grey line border marks each image box, so the 200 by 200 px area stays visible while
		// it is empty.
		imageTess.setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128)));
		getContentPane().add(imageTess, new AbsoluteConstraints(850, 42, 200, 200));

		labelImageDss2.setText("DSS2 (optisch, 3'):");
		getContentPane().add(labelImageDss2, new AbsoluteConstraints(850, 252, 200, 20));

		imageDss2.setHorizontalAlignment(SwingConstants.CENTER);
		imageDss2.setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128)));
		getContentPane().add(imageDss2, new AbsoluteConstraints(850, 274, 200, 200));

		labelImageTwoMass.setText("2MASS (infrarot, 3'):");
		getContentPane().add(labelImageTwoMass, new AbsoluteConstraints(850, 484, 200, 20));

		imageTwoMass.setHorizontalAlignment(SwingConstants.CENTER);
		imageTwoMass.setBorder(BorderFactory.createLineBorder(new Color(128, 128, 128)));
		getContentPane().add(imageTwoMass, new AbsoluteConstraints(850, 506, 200, 200));

		// This empty label, 1 px wide and 726 px tall at x 1080, sets the furthest right and
		// bottom edges. pack() therefore sizes the content area to 1081 by 726 px. That leaves 30
		// px right of the image column (850 + 200 = 1050) and 20 px below the last image box (506
		// + 200 = 706).
		getContentPane().add(labelMarginRight, new AbsoluteConstraints(1080, 0, 1, 726));

		// pack() measures the finished content, so every add must come before it; the
		// constructor's final setSize builds on the size set here.
		pack();
	}

	/**
	 * All component fields are assigned once in initComponents and never reassigned. A result row
	 * is made of a caption label, an output text field, an output status label and, for ten rows,
	 * a link label.
	 */
	private JButton buttonCheck;
	private JButton buttonCopy;
	private JTextField inputGaiaId;
	private JTextField inputTicId;
	private JLabel labelAavso;
	private JLabel labelAens;
	private JLabel labelCorot;
	private JLabel labelCorotLink;
	private JLabel labelDescription;
	private JLabel labelDoubleStarCatalog;
	private JLabel labelGaiaId;
	private JLabel labelGaiaNonSingle;
	private JLabel labelGaiaRvError;
	private JLabel labelGalahSurvey;
	private JLabel labelGalahSurveyLink;
	private JLabel labelKelt;
	private JLabel labelKeltLink;
	private JLabel labelKeplerEb;
	private JLabel labelKeplerEbLink;
	private JLabel labelElrovanLink;
	private JLabel labelElrovanOtyp;
	private JLabel labelRuwe;
	private JLabel labelSimbadLink;
	private JLabel labelSimbadOtyp;
	private JLabel labelSuperWasp;
	private JLabel labelSuperWaspLink;
	private JLabel labelTessEb;
	private JLabel labelTessEbLink;
	private JLabel labelTessOba;
	private JLabel labelTessObaLink;
	private JLabel labelTessTenThousand;
	private JLabel labelTessTenThousandLink;
	private JLabel labelTicId;
	private JTextField outputAavso;
	private JLabel outputAavsoStatus;
	private JTextField outputAens;
	private JLabel outputAensStatus;
	private JTextField outputCorot;
	private JLabel outputCorotStatus;
	private JTextField outputDoubleStarCatalog;
	private JLabel outputDoubleStarCatalogStatus;
	private JTextField outputGaiaNonSingle;
	private JLabel outputGaiaNonSingleStatus;
	private JTextField outputGaiaRvError;
	private JLabel outputGaiaRvErrorStatus;
	private JTextField outputGalahSurvey;
	private JLabel outputGalahSurveyStatus;
	private JTextField outputKelt;
	private JLabel outputKeltStatus;
	private JTextField outputKeplerEb;
	private JLabel outputKeplerEbStatus;
	private JTextField outputElrovanOtyp;
	private JLabel outputElrovanOtypStatus;
	private JTextField outputRuwe;
	private JLabel outputRuweStatus;
	private JTextField outputSimbadOtyp;
	private JLabel outputSimbadOtypStatus;
	private JTextField outputSuperWasp;
	private JLabel outputSuperWaspStatus;
	private JTextField outputTessEb;
	private JLabel outputTessEbStatus;
	private JTextField outputTessOba;
	private JLabel outputTessObaStatus;
	private JTextField outputTessTenThousand;
	private JLabel outputTessTenThousandStatus;
	/**
	 * These fields hold the three image boxes and their captions. labelMarginRight has neither
	 * text nor getter; it only sets the extent that pack() uses for the window size.
	 */
	private JLabel imageDss2;
	private JLabel imageTess;
	private JLabel imageTwoMass;
	private JLabel labelImageDss2;
	private JLabel labelImageTess;
	private JLabel labelImageTwoMass;
	private JLabel labelMarginRight;
	// End of variables declaration

}
