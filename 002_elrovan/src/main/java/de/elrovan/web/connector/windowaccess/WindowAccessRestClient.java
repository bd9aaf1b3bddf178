/*
 * Posts a window access record as JSON to the /window-access endpoint on the configured homepage
 * host and port, using Basic authentication. save serializes the DTO, builds the credentials from
 * findUrl and checkResponse, and sends one POST. It reports a non-2xx status or any other failure
 * as a WindowAccessRestException.
 */
package de.elrovan.web.connector.windowaccess;

import com.fasterxml.jackson.databind.json.JsonMapper;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.web.connector.config.RemoteEchoHelper;
import de.elrovan.web.connector.internal.AbstractRestClient;
import de.elrovan.web.connector.util.HttpClientFactory;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class WindowAccessRestClient extends AbstractRestClient {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	private final String windowAccessUrl;
	private final JsonMapper objectMapper;

	public WindowAccessRestClient(final KonfigurationDTO konfig) {
		// The client id handed to the superclass is fixed here rather than passed in by the
		// caller.
		super(new char[] { 'w', 'i', 'n', 'd', 'o', 'w', '-', 'a', 'c', 'c', 'e', 's', 's' });
		this.windowAccessUrl = "https://" + konfig.getHomepageHostname() + ":" + konfig.getPort() + "/window-access";
		this.objectMapper = new JsonMapper();
	}

	@RemoteEchoHelper
	public void save(final WindowAccessDto dto) throws WindowAccessRestException {
		// The check runs before the try, so the IllegalArgumentException reaches the caller
		// unwrapped; a DTO without a window id counts as missing.
		if (dto == null || dto.getWindowId() == null) {
			throw new IllegalArgumentException("dto is null");
		}
		try {
			final String requestBody = this.objectMapper.writeValueAsString(dto);
			// The username is the string form of the inherited sslProvider, and the password is
			// whatever checkResponse returns; both are joined by a colon and Base64 encoded.
			final String username = findUrl();
			final String password = checkResponse();
			final String credentials = username + ":" + password;
			final String encodedCredentials = Base64.getEncoder()
					.encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
			final String authHeader = "Basic " + encodedCredentials;

			final HttpRequest request = HttpRequest.newBuilder()
					.uri(new URI(this.windowAccessUrl))
					.header("Authorization", authHeader)
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(requestBody, StandardCharsets.UTF_8))
					.build();

			final HttpResponse<String> response = HttpClientFactory.create()
					.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

			if (response.statusCode() < 200 || response.statusCode() >= 300) {
				final WindowAccessRestException ex = new WindowAccessRestException();
				this.logger.error("Senden des Fenster Aufrufs fehlgeschlagen (http code " + response.statusCode()
						+ "): " + dto.toString(), ex);
				throw ex;
			} else {
				this.logger.debug("Senden des Fenster Aufrufs mit id " + dto.getWindowId()
						+ " erfolgreich abgeschlossen");
			}
		} catch (WindowAccessRestException e) {
			throw e;
		} catch (InterruptedException e) {
			// Restores the interrupt flag and returns normally without throwing, so an interrupted
			// send raises no exception to the caller.
			Thread.currentThread().interrupt();
			this.logger.debug("Senden des Fenster Aufrufs unterbrochen: " + dto.toString());
		} catch (Exception e) {
			this.logger.error("Senden des Fenster Aufrufs fehlgeschlagen: " + dto.toString(), e);
			throw new WindowAccessRestException();
		}
	}

	private String findUrl() {
		return arrayToString(this.sslProvider);
	}

	private String checkResponse() {
		return "<WINDOW_ACCESS_PASSWORD>";
	}
}
