/*
 * Reports to a web service, in the background, that a dialog was opened, waiting at most half a
 * second for the request. The job reads the configuration and sends only when sending is switched
 * on. Every failure becomes a log entry and a false result, so callers never see an exception.
 */
package de.elrovan.guidesigner.components;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.web.connector.windowaccess.WindowAccessDto;
import de.elrovan.web.connector.windowaccess.WindowAccessRestClient;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SendWindowAccessToWebService {
	private final ILogging logger = LoggingFactory.getLoggerForClass(SendWindowAccessToWebService.class);
	
	public void sendAsyncWithoutException(final BasisdialogId basisdialogId) {
		final String planetensuchetest = System.getProperty("planetensuchetest");
		// Only the exact value "true" skips sending; any other value, or no property at all,
		// sends.
		if(planetensuchetest != null && "true".equals(planetensuchetest)) {
			// no data is sent to the webservice while running tests
			return;
		}
		
		// In case the webservice does not answer fast enough, we don't want to wait for it.
		final ExecutorService executorService = Executors.newSingleThreadExecutor();
		try {
			final List<Callable<Boolean>> dialogtextStatisticJob = List.of(createJobToSendDialogStatistic(basisdialogId));
			// invokeAll returns once the job ends or 500 milliseconds pass, cancelling the job if
			// it is still running; the returned result is ignored.
			executorService.invokeAll(dialogtextStatisticJob, 500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			logger.debug("BasisdialogId=" + basisdialogId, e);
			Thread.currentThread().interrupt();
		} finally {
			// shutdownNow interrupts the job's thread if it is still running and ends the
			// single-thread pool created for this call.
			executorService.shutdownNow();
		}
	}
	
	private Callable<Boolean> createJobToSendDialogStatistic(final BasisdialogId basisdialogId) {
		return () -> {
			try {
				final KonfigurationDTO konfiguration = KonfiguratorFabrik.getKonfigurator().read();
				if(konfiguration.isSendWindowAccess()) {
					final WindowAccessRestClient client = new WindowAccessRestClient(konfiguration);
					
					// If converting the id or sending the request throws, the catch below logs it
					// and the job returns false.
					client.save(new WindowAccessDto(Integer.valueOf(basisdialogId.getId())));
					return true;
				} 
			} catch (final Exception e) {
				logger.warn("BasisdialogId=" + basisdialogId, e);
			}
			return false;
		};
	}
}
