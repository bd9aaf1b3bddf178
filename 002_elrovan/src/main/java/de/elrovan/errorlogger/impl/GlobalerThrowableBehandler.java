package de.elrovan.errorlogger.impl;

import de.elrovan.errorlogger.api.ILogging;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.JOptionPane;

/**
 * Hilfsklasse, um alle moeglichen Arten von Exceptions zu behandeln, wenn diese nicht sowieso selber behandelt werden.
 * Diese Meldungen werden dann zur globalen Log-Datei hinzugefuegt.
 */
public class GlobalerThrowableBehandler extends EventQueue implements Thread.UncaughtExceptionHandler {
	/**
	 * May be null. In that case throwables go straight to a fallback file.
	 */
	private final ILogging logger;

	protected GlobalerThrowableBehandler(ILogging logger) {
		this.logger = logger;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		behandleThrowable(e);
	}

	@Override
	protected void dispatchEvent(AWTEvent e) {
		// The catch keeps exceptions from leaving dispatchEvent, so the event dispatch thread
		// keeps running after a failing handler.
		try {
			super.dispatchEvent(e);
		} catch (Throwable t) {
			behandleThrowable(t);
		}
	}

	// kein static, da der Logger der Instanz verwendet wird
	private void behandleThrowable(Throwable throwable) {
		// bekannten Bug von JavaFX JFXPanel (NPE in GlassScene.updateSceneState) ignorieren
		if (isIgnorableJavaFxBug(throwable)) {
			if (logger != null && logger.isDebugEnabled()) {
				logger.debug("Ignorierter bekannter OpenJFX JFXPanel Bug bei updateSceneState", throwable);
			}
			return;
		}

		if (this.logger != null) {
			// An Exception is logged with a fixed text. Other throwables use their own getMessage,
			// which may be null.
			if (throwable instanceof Exception ex) {
				this.logger.error("not caught throwable!", ex);
			} else {
				this.logger.error(throwable);
			}
		} else {
			// sicherheitshalber, wenn die Instanz aus irgendeinem Grund nicht gesetzt wurde!
			Path logFile = Path.of("logs", "global_error.log");
			// Opened with autoflush and closed after each throwable, so nothing stays buffered.
			try (PrintWriter os = new PrintWriter(
					Files.newOutputStream(logFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND), true,
					StandardCharsets.UTF_8)) {
				throwable.printStackTrace(os);
			} catch (IOException ioe) {
				JOptionPane.showMessageDialog(null, ioe.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	// Workaround fuer einen bekannten OpenJFX-Bug
	private boolean isIgnorableJavaFxBug(Throwable throwable) {
		// Only a NullPointerException qualifies, matched either by message text or by a
		// GlassScene.updateSceneState frame.
		if (throwable instanceof NullPointerException) {
			String msg = throwable.getMessage();
			if (msg != null && msg.contains("this.sceneState")) {
				return true;
			}

			StackTraceElement[] stack = throwable.getStackTrace(); // falls Information fehlt
			for (StackTraceElement frame : stack) {
				if ("com.sun.javafx.tk.quantum.GlassScene".equals(frame.getClassName())
						&& "updateSceneState".equals(frame.getMethodName())) {
					return true;
				}
			}
		}
		return false;
	}

}
