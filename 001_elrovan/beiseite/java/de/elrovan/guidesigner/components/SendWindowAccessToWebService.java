package de.elrovan.guidesigner.components;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.konfigurator.impl.KonfiguratorFabrik;
import de.elrovan.web.connector.windowaccess.WindowAccessDto;
import de.elrovan.web.connector.windowaccess.WindowAccessRestClient;

import java.util.concurrent.Executors;

/**
 * Sendet die aktuelle Dialog ID an den Webserver.
 * Die Methoden müssen ohne Exception zurückkehren.
 */
public class SendWindowAccessToWebService {

    private final ILogging logger = LoggingFactory.getLoggerForClass(SendWindowAccessToWebService.class);

    /**
     * Asynchrones Senden des Dialogs an den Webservice.
     *
     * @param id Die aktuelle ID des Dialogs.
     */
    public void sendAsyncWithoutException(final BasisdialogId id) {
        // Returns at once. Reading the configuration and the request run on a separate thread, so
        // a slow or unreachable server does not block the calling dialog.
        Executors.newSingleThreadExecutor().submit(() -> {
            try {
                KonfigurationDTO konfiguration = KonfiguratorFabrik.getKonfigurator().read();

                if (konfiguration.isSendWindowAccess()) {
                    // Only the numeric id is transmitted, never the constant name.
                    new WindowAccessRestClient(konfiguration).save(new WindowAccessDto(id.getId()));
                }
            } catch (final Exception e) {
                // Every failure, including reading the configuration, ends here as a warning, so
                // nothing leaves the background task.
                logger.warn("BasisdialogId=" + id, e);
            }
        });
    }
}
