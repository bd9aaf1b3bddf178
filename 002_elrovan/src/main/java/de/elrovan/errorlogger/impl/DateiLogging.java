/*
 * Writes the program's log records to a size-limited file under "logs", picking logger name and
 * file name from the module number, and opens a bug report when a registered handler exists and a
 * new exception type arrives. The constructor creates the folder and the file handler, then
 * installs GlobalerThrowableBehandler as AWT event queue and default uncaught-exception handler
 * and redirects System.err through ErrorPrintStream, so unhandled errors come back into error().
 * The error and fatal methods log at SEVERE, flush the handlers and call starteBugReport. Two
 * synchronized sets limit repeated bug reports and dialogs until setErrorZaehlerAufNull clears
 * them.
 */
package de.elrovan.errorlogger.impl;

import de.elrovan.errorlogger.api.IBugreport;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LogLevel;
import de.elrovan.errorlogger.api.Modulnummer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.AccessDeniedException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Diese Klasse dient dem Aufzeichnen von Fehlern.
 */
public final class DateiLogging implements ILogging {

	/**
	 * Maximum file size in KB; createSpecificLogger multiplies it by 1024, so the start value 1024
	 * gives a limit of 1,048,576 bytes.
	 */
	private int logdateiInKB;
	private final Modulnummer bugReportNumber;
	/**
	 * Exception classes that already triggered a bug report, with Void.class standing for calls
	 * without a throwable; once it holds 12 classes, no further reports or dialogs are opened.
	 */
	private final Set<Class<?>> gemeldeteExceptionTypen = new HashSet<>();
	/**
	 * Dialog texts already shown, compared as strings, so each distinct text is shown at most once
	 * until the counters are reset.
	 */
	private final Set<String> angezeigteFehlerTexte = new HashSet<>();
	private Logger logger;
	private GlobalerThrowableBehandler globalerThrowableBehandler;
	private IBugreport bugreport;
	private String errorMessage;
	/**
	 * Set only after the log folder and the file handler have been created.
	 */
	private boolean bereit;

	/**
	 * Erzeugt ein Logger, der eine Datei im Unterverzeichnis "logs"
	 * erzeugt und nutzt.
	 *
	 * @throws Exception falls keine Log-Dateien erzeugt werden können.
	 */
	public DateiLogging(Modulnummer bugReportNumber) throws Exception {
		this.bugReportNumber = bugReportNumber;
		this.errorMessage = "";
		this.logdateiInKB = 1024; // Startwert, kann mit setLogdateigroesseInKB geaendert werden

		try {
			// Relative path, resolved against the process working directory.
			File d = new File("logs");
			if (!d.exists()) {
				boolean ok = d.mkdir();
				if (!ok) {
					// A failed mkdir becomes an exception so the catch block below records
					// errorMessage and rethrows like any other setup failure.
					throw new AccessDeniedException("can't create log folder");
				}
			}
			createSpecificLogger();
			this.bereit = true;
		} catch (Exception e) {
			this.errorMessage = "Fehler beim Erstellen der Logdatei '" + this.bugReportNumber.getLogfilename() + "'!\n"
					+ "Can't create the logfile '" + this.bugReportNumber.getLogfilename() + "'!\n" + e.toString(); //$NON-NLS-1$
			throw e;
		}

		/*
		 * Nicht abgefangene Throwables (AWT-Eventqueue und Threads) werden ueber diesen Logger protokolliert
		 */
		globalerThrowableBehandler = new GlobalerThrowableBehandler(this);
		// Pushing replaces the system event queue, so every AWT event is dispatched through the
		// handler, which catches throwables thrown by listeners.
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(globalerThrowableBehandler);
		Thread.setDefaultUncaughtExceptionHandler(globalerThrowableBehandler);

		try {
			System.setErr(new ErrorPrintStream(this));
		} catch (FileNotFoundException e) {
			// The logger is already set up at this point, so a failure to redirect stderr can be
			// logged to the file.
			this.error(e);
		}
	}

	private void createSpecificLogger() throws IOException {
		String loggerName;
		String logFileName;
		// A null module number uses the same updater names as the default branch.
		if (null == this.bugReportNumber) {
			loggerName = "de.elrovan.updater";
			logFileName = "update";
		} else {
			switch (this.bugReportNumber) {
				case HAUPTLOG:
					loggerName = "de.elrovan";
					logFileName = "elrovan";
					break;
				case INSTALLER:
					loggerName = "de.elrovan.installer";
					logFileName = "install";
					break;
				default:
					loggerName = "de.elrovan.updater";
					logFileName = "update";
			}
		}

		// For HAUPTLOG this opens "logs/elrovan.log" with one file and append mode, so existing
		// content is kept across starts.
		FileHandler fileHandler = new FileHandler("logs/" + logFileName + ".log",
				this.logdateiInKB * 1024, 1, true);
		fileHandler.setFormatter(new Formatter() {
			@Override
			public String format(LogRecord record) {
				SimpleDateFormat fmtTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.s");
				Calendar calendTime = new GregorianCalendar();

				calendTime.setTimeInMillis(record.getMillis());
				String text = "";

				// The source is found by walking the current thread's stack rather than by reading
				// the source fields of the record.
				String quelle = getSourceClassAndMethod();

				// Produces lines such as "<time> SEVERE || de.elrovan.a.B.run.42() : message",
				// followed by the stack trace when one is attached.
				text = fmtTime.format(calendTime.getTime()) + " " + record.getLevel() + " || " + quelle + "() : " + record.getMessage()
						+ System.lineSeparator();

				String ausnahme = "";
				Throwable e = record.getThrown();
				if (e != null) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					ausnahme = sw + System.lineSeparator();
				}
				return text + ausnahme;
			}
		});

		logger = Logger.getLogger(loggerName);
		logger.addHandler(fileHandler);
		logger.setLevel(Level.INFO);
		// Without this, records would also reach the root logger's handlers, such as the console.
		logger.setUseParentHandlers(false);
	}

	/**
	 * Returns "?" when no frame of the application's packages lies outside the logging classes,
	 * for example on threads that run only library code.
	 */
	private String getSourceClassAndMethod() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();

		// Starts at index 6 to pass over getStackTrace and the logging and formatter frames. It
		// returns the first package frame outside this class and ErrorPrintStream, e.g.
		// "de.elrovan.a.B.run.42".
		for (int i = 6; i < elements.length; i++) {
			String className = elements[i].getClassName();
			if (className.startsWith("de.elrovan") //$NON-NLS-1$
					&& !className.equals(getClass().getName())
					&& !className.equals(ErrorPrintStream.class.getName())) {
				return className + "." + elements[i].getMethodName() + "." + elements[i].getLineNumber(); //$NON-NLS-1$
			}
		}
		return "?"; //$NON-NLS-1$
	}

	@Override
	public void showErrorMessageBox(Component parent, String message, String title) {
		showErrorMessageBoxIntern(parent, message, title);
	}

	@Override
	public boolean isDebugEnabled() {
		// True when the logger's own level is FINE or lower.
		return this.logger.isLoggable(Level.FINE) || this.logger.isLoggable(Level.FINER)
				|| this.logger.isLoggable(Level.FINEST) || this.logger.isLoggable(Level.ALL);
	}

	@Override
	public Modulnummer getModulnummer() {
		return this.bugReportNumber;
	}

	@Override
	public void setLogdateigroesseInKB(int logdateiInKB) {
		this.logdateiInKB = logdateiInKB;
		try {
			// Every old handler is removed and closed before the new one is created, so only one
			// handler writes to the file, and the info line below already goes through the new
			// limit.
			for (Handler alterHandler : logger.getHandlers()) {
				logger.removeHandler(alterHandler);
				alterHandler.close();
			}
			createSpecificLogger();
			this.info("new log file size applied: " + this.logdateiInKB + " KB");
		} catch (IOException e) {
			error(e);
		}
	}

	@Override
	public String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public boolean isBereit() {
		return this.bereit;
	}

	@Override
	synchronized public void setErrorZaehlerAufNull() {
		this.gemeldeteExceptionTypen.clear();
		this.angezeigteFehlerTexte.clear();
	}

	@Override
	synchronized public boolean isErrorZaehlerAufMax() {
		// Counts distinct exception types, not errors: twelve different classes reach the limit,
		// while repeats of a single class never do.
		return this.gemeldeteExceptionTypen.size() >= 12;
	}

	/*
	 * (kein Javadoc)
	 *
	 * @see de.elrovan.errorlogger.api.ILogging#getLevel()
	 */
	@Override
	public LogLevel getLevel() {
		Level loglevel = this.logger.getLevel();
		// A null level means the logger inherits its level, which is reported as INFO.
		if (loglevel == null) {
			return LogLevel.INFO;
		} else if (loglevel.equals(Level.ALL) || loglevel.equals(Level.FINER) || loglevel.equals(Level.FINEST)) {
			return LogLevel.ALL;
		} else if (loglevel.equals(Level.OFF)) {
			return LogLevel.OFF;
		} else if (loglevel.equals(Level.FINE)) {
			return LogLevel.DEBUG;
		} else {
			return LogLevel.INFO;
		}
	}

	/*
	 * (kein Javadoc)
	 *
	 * @see de.elrovan.errorlogger.api.ILogging#setLevel(de.elrovan.errorlogger.api.LogLevel)
	 */
	@Override
	public void setLevel(LogLevel level) {
		if (null == level) {
			this.logger.setLevel(Level.INFO);
			return;
		}
		switch (level) {
			case ALL -> this.logger.setLevel(Level.ALL);
			case OFF -> this.logger.setLevel(Level.OFF);
			case DEBUG -> this.logger.setLevel(Level.FINE);
			case INFO -> this.logger.setLevel(Level.INFO);
			// Any other constant sets WARNING, which getLevel reports back as INFO.
			default -> this.logger.setLevel(Level.WARNING);
		}
	}

	@Override
	public void showErrorMessageBox(Frame parent, String message, String title) {
		showErrorMessageBoxIntern(parent, message, title);
	}

	@Override
	public void showErrorMessageBox(JFrame parent, String message, String title) {
		showErrorMessageBoxIntern(parent, message, title);
	}

	synchronized private void showErrorMessageBoxIntern(Component parent, String message, String title) {
		// Fuegt die Meldung (wird als String verglichen) hinzu und ueberprueft, ob die Meldung schon in der Liste vorhanden ist
		if (this.angezeigteFehlerTexte.add(message) && !isErrorZaehlerAufMax()) {
			JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void info(Object message) {
		// message must not be null, since toString is called on it; the same holds for every
		// logging method here.
		logger.info(message.toString());
	}

	@Override
	public void info(Object message, Throwable throwable) {
		logger.log(Level.INFO, message.toString(), throwable);
	}

	@Override
	public void warn(Object message) {
		logger.warning(message.toString());
	}

	@Override
	public void warn(Object message, Throwable throwable) {
		logger.log(Level.WARNING, message.toString(), throwable);
	}

	synchronized private void starteBugReport(Throwable ex) {
		if (this.bugreport != null) {
			boolean neue;
			if (ex != null) {
				// add returns false for a class seen before, so a second NullPointerException
				// opens no new report; the check runs before the cap.
				neue = this.gemeldeteExceptionTypen.add(ex.getClass());
			} else {
				neue = this.gemeldeteExceptionTypen.add(Void.class);
			}
			if (neue && !isErrorZaehlerAufMax()) {
				// A null module number falls back to the updater, as in createSpecificLogger.
				this.bugreport.open(this.bugReportNumber != null ? this.bugReportNumber.getModulNummer() : Modulnummer.UPDATE.getModulNummer());
			}
		}
	}

	public void flushHandlers() {
		if (logger != null) {
			Handler[] handlers = logger.getHandlers();
			for (Handler h : handlers) {
				h.flush();
			}
		}
	}

	@Override
	public void error(Throwable throwable) {
		logger.log(Level.SEVERE, throwable.getMessage(), throwable);
		// Flushing first puts the SEVERE record on disk before the bug report is opened.
		flushHandlers();
		starteBugReport(throwable);
	}

	@Override
	public void error(Object message, Exception ex) {
		logger.log(Level.SEVERE, message.toString(), ex);
		flushHandlers();
		starteBugReport(ex);
	}

	@Override
	public void fatal(Object message) {
		logger.log(Level.SEVERE, message.toString());
		flushHandlers();
		starteBugReport(null);
	}

	@Override
	public void fatal(Object message, Throwable throwable) {
		logger.log(Level.SEVERE, message.toString(), throwable);
		flushHandlers();
		starteBugReport(throwable);
	}

	@Override
	public void debug(Object message) {
		// Runs only when the level is exactly FINE; at ALL, getLevel returns ALL and debug
		// messages are dropped.
		if (this.getLevel().equals(LogLevel.DEBUG)) {
			logger.fine(message.toString());
		}
	}

	@Override
	public void debug(Object message, Throwable throwable) {
		if (this.getLevel().equals(LogLevel.DEBUG)) {
			logger.log(Level.FINE, message.toString(), throwable);
		}
	}

	@Override
	public void trace(Object message) {
		// Only levels ALL, FINER and FINEST map to LogLevel.ALL, so trace output is written only
		// then.
		if (this.getLevel().equals(LogLevel.ALL)) {
			this.logger.finer(message.toString());
		}
	}

	@Override
	public void trace(Object message, Throwable throwable) {
		if (this.getLevel().equals(LogLevel.ALL)) {
			this.logger.log(Level.FINER, message.toString(), throwable);
		}
	}

	@Override
	public void registriereBugreport(IBugreport bugreport) {
		this.bugreport = bugreport;
	}

}
