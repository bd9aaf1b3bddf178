/*
 * Reads and posts anonymous user statistics against a REST endpoint built from the configured
 * homepage host and port, exchanging JSON through Jackson. Both public calls build a request
 * through createBaseRequestBuilder, which adds a Basic Authorization header from getAuthHeader
 * plus JSON accept and content headers. They send it with a client from HttpClientFactory and only
 * map 2xx responses with a non-blank body to a result. Failures are logged and turned into null or
 * false rather than thrown, except a null argument to save.
 */
package de.elrovan.web.connector.statistic;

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

public final class UserStatisticClientService extends AbstractRestClient {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	private final String userStatisticUrl;
	private final JsonMapper objectMapper;

	public UserStatisticClientService(final char[] clientId, final KonfigurationDTO konfig) {
		super(clientId);

		this.userStatisticUrl = "https://" + konfig.getHomepageHostname() + ":" + konfig.getPort() + "/user-statistic";
		this.objectMapper = new JsonMapper();
	}

	@RemoteEchoHelper
	public UserStatisticDtoV1 getRecent() {
		try {
			final String requestUrl = this.userStatisticUrl + "/latest";

			final HttpRequest request = createBaseRequestBuilder(new URI(requestUrl))
					.GET()
					.build();

			final HttpResponse<String> response = HttpClientFactory.create()
					.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

			if (response.statusCode() >= 200 && response.statusCode() < 300
					&& response.body() != null
					&& !response.body().isBlank()) {
				return this.objectMapper.readValue(response.body(), UserStatisticDtoV1.class);
			}
		} catch (Exception e) {
			this.logger.error(e);
		}
		// Reached on a non-2xx status, a null or blank body, or any caught exception, so callers
		// must handle null.
		return null;
	}

	@RemoteEchoHelper
	public boolean save(final UserStatisticDtoV1 userStatisticDto) {
		if (userStatisticDto == null) {
			throw new IllegalArgumentException("dto is null");
		}
		try {
			final String requestBody = this.objectMapper.writeValueAsString(userStatisticDto);

			final HttpRequest request = createBaseRequestBuilder(new URI(this.userStatisticUrl))
					.POST(HttpRequest.BodyPublishers.ofString(requestBody, StandardCharsets.UTF_8))
					.build();

			final HttpResponse<String> response = HttpClientFactory.create()
					.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

			if (response.statusCode() >= 200 && response.statusCode() < 300
					&& response.body() != null
					&& !response.body().isBlank()) {
				// The body must be JSON true for success: true gives true, while false or null
				// give false.
				final Boolean result = this.objectMapper.readValue(response.body(), Boolean.class);
				return Boolean.TRUE.equals(result);
			}
		} catch (Exception e) {
			this.logger.error("Senden der anonymen user statistic fehlgeschlagen", e);
		}
		return false;
	}

	private String getAuthHeader() {
		// Credentials are the string forms of sslProvider and of feuerOld(), joined by a colon and
		// Base64 encoded; for example, a:b becomes Basic YTpi.
		final String auth = arrayToString(this.sslProvider) + ":" + arrayToString(feuerOld());
		final String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
		return "Basic " + encodedAuth;
	}

	private HttpRequest.Builder createBaseRequestBuilder(final URI uri) {
		return HttpRequest.newBuilder()
				.uri(uri)
				.header("Authorization", getAuthHeader())
				.header("Accept", "application/json")
				.header("Content-Type", "application/json");
	}
}
