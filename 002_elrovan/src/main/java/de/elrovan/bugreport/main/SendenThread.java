package de.elrovan.bugreport.main;

import de.elrovan.core.Aussenserver;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.web.connector.bugreport.ErrorReportClientService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.swing.JOptionPane;

/**
 * In dieser Klasse wird der Versand des Fehlerberichts gestartet und über
 * einen Statusdialog angezeigt. Sollten hierbei Schwierigkeiten auftreten,
 * erhält der Nutzer eine Meldung.
 */
public final class SendenThread extends Thread {

	public static final String	ERROR_REPORT_SUBJECT	= "Elrovan Error Report";
	private static final String	ELROVAN_GMAIL_COM	= "bugreport@mail.example";

	private final IStart						gui;
	private final ISprachcontainer				sprache;
	private final ILogging						logger;
	private final String						email;
	private final String						bericht;
	private final SendenStatusDialog			statusDialog;
	private final String						seedPraefix;
	private final String						algorithmus;
	private final int							wert	= 45;
	private final KonfigurationDTO				globaleKonfig;

	/**
	 * C'tor SendenThread
	 *
	 * @param gui
	 *            Das GUI
	 * @param email
	 *            Die Email-Adresse des Absenders
	 * @param bericht
	 *            Der Bericht
	 * @param sprache
	 *            Die Sprachklasse
	 * @param globaleKonfig
	 *            Das KonfigurationDTO
	 */
	public SendenThread(IStart gui, final String email, final String bericht,
			ISprachcontainer sprache, final KonfigurationDTO globaleKonfig) {
		this.gui = gui;
		this.email = email;
		this.bericht = bericht;
		this.sprache = sprache;
		this.globaleKonfig = globaleKonfig;
		logger = LoggingFactory.getLoggerForClass(getClass());
		statusDialog = new SendenStatusDialog();
		statusDialog.setAusgabe("");
		statusDialog.setFortschritt(0);
		statusDialog.setVisible(true);

		seedPraefix = "x118x114x101x122x104x53x";
		algorithmus = "AES";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		pruefeUndSende();
	}

	/**
	 * Prüft zunächst, ob der SMTP-Server erreichbar ist. Ist dies der Fall, so
	 * wird der Bericht versendet.
	 */
	void pruefeUndSende() {
		boolean go = true;
		String zeichenkette = "";
		try {
			this.statusDialog.setAusgabe(this.sprache.getString("bug_m8"));
			// A plain TCP connect to port 25 serves as the reachability check. Any failure,
			// including an unknown host, aborts before encryption and re-enables the send button.
			final InetAddress address = InetAddress.getByName(Aussenserver.host("smtp.gmail.com"));
			final Socket socket = new Socket(address, Aussenserver.port(25));
			socket.close();
		} catch (final Exception e) {
			this.logger.error(e);
			go = false;
			this.statusDialog.beendeAktualisierung();
			this.statusDialog.setVisible(false);
			this.gui.entsperreSendenButton();
			JOptionPane.showMessageDialog(this.statusDialog,
					this.sprache.getString("bug_m9"),
					this.sprache.getString("bug_m9_titel"),
					JOptionPane.WARNING_MESSAGE);
		}

		try {
			if (!go) {
				return;
			}
			zeichenkette = "110x98x118x110x52x105x51x43x98x118x99x104x";
			send(zeichenkette, ELROVAN_GMAIL_COM, "smtp.gmail.com");
		} catch (final Exception e) {
			this.logger.error(e);
			this.statusDialog.beendeAktualisierung();
			this.statusDialog.setVisible(false);
			this.gui.entsperreSendenButton();
			// The exception ends this thread; the button is re-enabled before it is thrown.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Verschlüsselt den Bericht in eine temporäre Datei und sendet ihn über den
	 * ErrorReportClientService.
	 *
	 * @param geheim
	 *            Ein Teil des Geheimnisses für die Schlüsselerzeugung
	 * @param absender
	 *            Der Absender
	 * @param host
	 *            Der Hostname des SMTP-Servers
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchPaddingException
	 */
	void send(String geheim, String absender, String host) throws IllegalBlockSizeException,
			BadPaddingException, IOException, NoSuchAlgorithmException, InvalidKeyException,
			NoSuchPaddingException {

		// Properties
		Properties properties = new Properties();
		properties.put("mail.smtp.host", host);
		properties.put("mail.smtp.auth", "true");
		properties.put("mail.smtp.starttls.enable", "true");

		geheim = geheim + "33";
		final String pwAdd = "0b";

		// Erzeugung des Schlüssels
		final KeyGenerator kg = (KeyGenerator.getInstance(this.algorithmus));

		// Seeded before any output, so the key follows from the seed string; changing the seed
		// prefix or the secret changes the key.
		final SecureRandom seed = SecureRandom.getInstance("SHA1PRNG");
		seed.setSeed(stringZuBytes(this.seedPraefix + geheim));
		// Produces a 128-bit AES key.
		kg.init(128, seed);

		final SecretKey key = kg.generateKey();

		// Chiffre aufbauen
		final Cipher cipher = Cipher.getInstance(this.algorithmus);

		cipher.init(Cipher.DECRYPT_MODE, key);

		// Chiffrieren
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Line breaks become "!#!", so the encrypted text and the written file stay on a single
		// line.
		byte[] datenNeu = cipher.doFinal(this.bericht.replaceAll("\n", "!#!").getBytes("UTF8"));

		// Als String ausgeben
		final String s1 = bytesZuString(datenNeu, false);
		// Resolved against the working directory and overwrites an existing file. A missing temp
		// directory throws IOException, which aborts the send.
		Files.writeString(Path.of(new File(new File("").getAbsolutePath() + "/temp"
				+ File.separator + "encrypted-bugreport.txt").getAbsolutePath()),
				s1 + System.lineSeparator(),
				StandardCharsets.UTF_8);

		this.statusDialog.setAusgabe(this.sprache.getString("bug_m10"));
		char[] misc = { 'a', 'n', 'y' };
		// A false result becomes an exception so pruefeUndSende runs its failure path.
		if (!new ErrorReportClientService(misc, this.globaleKonfig).send(this.email, this.bericht)) {
			throw new IllegalStateException("something go wrong");
		}

		this.statusDialog.beendeAktualisierung();
		this.statusDialog.setAusgabe(this.sprache.getString("bug_m11"));
		this.statusDialog.setFortschritt(100);
		// The lock is released before the dialog closes so a later start is not refused.
		this.gui.sperreTool(false);
		this.gui.zeigeSendenErfolgreich();
		this.gui.beendeBugReport();
		this.statusDialog.dispose();
		interrupt();
	}

	/**
	 * Hilfsmethode dieser Klasse, welches die übergebenen Bytes in ein
	 * lesbares Format wandelt
	 *
	 * @param b
	 *            Das ByteArray
	 * @param exception
	 *            Soll dies in einem Exception-Text geschrieben werden?
	 *            (überspringt die Codierung)
	 * @return Die lesbare Zeichenkette
	 */
	protected String bytesZuString(final byte[] b, final boolean exception) {
		final StringBuffer sb = new StringBuffer(b.length);
		for (int i = 0; i < b.length; i++) {
			if (!exception) {
				sb.append("x");
				sb.append(Byte.toString(b[i]));
			} else {
				sb.append((char) b[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Wandelt eine Zeichenkette in ein ByteArray um.
	 *
	 * Der reservierte Buchstabe ist "x" !!
	 *
	 * @param s
	 *            Die Zeichenkette
	 * @return Das kodierte ByteArray
	 */
	private byte[] stringZuBytes(final String s) {
		// Splits on "x" and drops the part before the first "x". Every further part must be a
		// decimal integer or parseInt throws, and values outside -128..127 wrap, e.g. 200 becomes
		// -56. A string of only "x" characters yields no parts and falls back to its raw bytes.
		final String[] test = s.split("x");
		if (test.length == 0) {
			return s.getBytes();
		} else {
			final byte[] b = new byte[test.length - 1];
			for (int i = 1; i < test.length; i++) {
				b[i - 1] = (byte) Integer.parseInt(test[i]);
			}
			return b;
		}
	}
}
