/*
 * Client for a remote voting server that fetches the latest vote and the top votes of a category,
 * asks whether a user may vote, and submits new votes, all as JSON over HTTP. URLs come from a
 * BasicUrlService built from the given host and port. Every request goes through
 * createBaseRequestBuilder, which adds a Basic Authorization header built from RestHelperFactory
 * values. Each method catches its exceptions and returns null, false or an empty list.
 * isOfflineException decides whether a failure is logged, so an unknown host or a socket timeout
 * stays out of the error log.
 */
package de.elrovan.web.connector.voting;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.json.JsonMapper;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.web.connector.config.RemoteEchoHelper;
import de.elrovan.web.connector.internal.AbstractRestClient;
import de.elrovan.web.connector.internal.BasicUrlService;
import de.elrovan.web.connector.internal.RestHelperFactory;
import de.elrovan.web.connector.internal.VotingServerUrlService;
import de.elrovan.web.connector.util.HttpClientFactory;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class RemoteVotingService extends AbstractRestClient implements VotingService {

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	private final VotingServerUrlService votingServerUrlService;
	private final RestHelperFactory helperFactory;
	private final JsonMapper objectMapper;

	/**
	 * The same clientId goes both to the superclass and to the RestHelperFactory whose values feed
	 * the auth header.
	 */
	public RemoteVotingService(final char[] clientId, final String host, final int port) {
		super(clientId);
		this.votingServerUrlService = new BasicUrlService(host, port);
		this.helperFactory = new RestHelperFactory(clientId);
		this.objectMapper = new JsonMapper();
	}

	@Override
	@RemoteEchoHelper
	public VotingDtoV1 getLast() {
		try {
			final String url = this.votingServerUrlService.getLastVotingUrl();
			this.logger.debug("url='" + url + "'");

			final HttpRequest request = createBaseRequestBuilder(new URI(url))
					.GET()
					.build();

			final HttpResponse<String> response = HttpClientFactory.create()
					.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

			// Only 2xx responses are parsed; any other status falls through to the null return.
			if (response.statusCode() >= 200 && response.statusCode() < 300) {
				return this.objectMapper.readValue(response.body(), VotingDtoV1.class);
			}
		} catch (Exception e) {
			// An unknown host or socket timeout, directly or as the immediate cause, counts as
			// offline and is not logged; every other failure is.
			if (!isOfflineException(e)) {
				this.logger.error(e);
			}
		}
		return null;
	}

	@Override
	public boolean isVotingAllowed(final VotingCategory votingCategory, final String username) {
		try {
			// Both query values are URL-encoded; a null category or username throws inside the
			// try, gets logged, and the method returns false.
			final String url = this.votingServerUrlService.getIsVotingAllowedUrl()
					+ "?votingCategory=" + URLEncoder.encode(votingCategory.name(), StandardCharsets.UTF_8)
					+ "&username=" + URLEncoder.encode(username, StandardCharsets.UTF_8);

			final HttpRequest request = createBaseRequestBuilder(new URI(url))
					.GET()
					.build();

			final HttpResponse<String> response = HttpClientFactory.create()
					.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

			// Unlike getLast, a null body is excluded before parsing.
			if (response.statusCode() >= 200 && response.statusCode() < 300 && response.body() != null) {
				final Boolean result = this.objectMapper.readValue(response.body(), Boolean.class);
				this.logger.debug("result for category " + votingCategory.name() + " and user " + username + " is "
						+ result);
				// A JSON null body parses to null and counts as not allowed.
				return result != null && result.booleanValue();
			}
		} catch (Exception e) {
			if (!isOfflineException(e)) {
				this.logger.error("Voting Status abfragen ist fehlgeschlagen", e);
			}
		}
		return false;
	}

	@Override
	public boolean addNewVoting(final String objectname, final VotingCategory votingCategory, final String username) {
		// Arguments are checked in order, and the first empty one is warned about and rejected
		// without any request being sent.
		if (objectname == null || objectname.isEmpty()) {
			this.logger.warn("addNewVoting called for empty objectname");
			return false;
		} else if (votingCategory == null) {
			this.logger.warn("addNewVoting called for empty votingCategory");
			return false;
		} else if (username == null || username.isEmpty()) {
			this.logger.warn("addNewVoting called for empty username");
			return false;
		} else {
			try {
				final VotingDtoV1 votingDto = new VotingDtoV1();
				votingDto.setCategory(votingCategory);
				// The country code comes from the JVM's user.country property, not from any
				// argument.
				votingDto.setCountryCode(System.getProperty("user.country"));
				votingDto.setCreated(new Date());
				votingDto.setObjectName(objectname);
				votingDto.setUsername(username);

				final String requestBody = this.objectMapper.writeValueAsString(votingDto);
				final String url = this.votingServerUrlService.getAddVotingUrl();

				final HttpRequest request = createBaseRequestBuilder(new URI(url))
						.POST(HttpRequest.BodyPublishers.ofString(requestBody, StandardCharsets.UTF_8))
						.build();

				final HttpResponse<String> response = HttpClientFactory.create()
						.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

				// Success is judged by status alone; the response body is not read.
				return response.statusCode() >= 200 && response.statusCode() < 300;
			} catch (Exception e) {
				if (!isOfflineException(e)) {
					this.logger.error("Voting fehlgeschlagen", e);
				}
			}
		}
		return false;
	}

	@Override
	public boolean addNewPictureVoting(final String filename, final String countryCode, final String username) {
		if (countryCode == null || countryCode.isEmpty()) {
			this.logger.warn("addNewVoting called for empty objectname");
			return false;
		} else if (filename == null || filename.isEmpty()) {
			this.logger.warn("addNewVoting called for empty picture");
			return false;
		} else if (username == null || username.isEmpty()) {
			this.logger.warn("addNewVoting called for empty username");
			return false;
		} else {
			try {
				final VotingDtoV1 votingDto = new VotingDtoV1();
				// Picture votes use the PICTURE category and store file and country together as
				// the object name; for example, a.png and DE give a.png@DE.
				votingDto.setCategory(VotingCategory.PICTURE);
				// As in addNewVoting, the DTO's country code still comes from user.country, while
				// the countryCode argument only appears inside the object name.
				votingDto.setCountryCode(System.getProperty("user.country"));
				votingDto.setCreated(new Date());
				votingDto.setObjectName(filename + "@" + countryCode);
				votingDto.setUsername(username);

				final String requestBody = this.objectMapper.writeValueAsString(votingDto);
				final String url = this.votingServerUrlService.getAddVotingUrl();

				final HttpRequest request = createBaseRequestBuilder(new URI(url))
						.POST(HttpRequest.BodyPublishers.ofString(requestBody, StandardCharsets.UTF_8))
						.build();

				final HttpResponse<String> response = HttpClientFactory.create()
						.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

				this.logger.debug("result status code: " + response.statusCode());
				return response.statusCode() >= 200 && response.statusCode() < 300;
			} catch (Exception e) {
				if (!isOfflineException(e)) {
					this.logger.error("Voting fehlgeschlagen", e);
				}
			}
		}
		return false;
	}

	@Override
	public List<VotingDtoV1> getTop10(final VotingCategory votingCategory) {
		try {
			final String url = this.votingServerUrlService.getTopVotingUrl()
					+ "?votingCategory=" + URLEncoder.encode(votingCategory.name(), StandardCharsets.UTF_8);

			final HttpRequest request = createBaseRequestBuilder(new URI(url))
					.GET()
					.build();

			final HttpResponse<String> response = HttpClientFactory.create()
					.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));

			// The body is read through a TypeReference so Jackson keeps the VotingDtoV1 element
			// type of the collection.
			if (response.statusCode() >= 200 && response.statusCode() < 300) {
				final Collection<VotingDtoV1> result = this.objectMapper.readValue(response.body(),
						new TypeReference<Collection<VotingDtoV1>>() {
						});
				// A successful result is copied into a mutable ArrayList, while failures return
				// the immutable empty List.of(); null is never returned.
				return new ArrayList<>(result);
			}
		} catch (Exception e) {
			if (!isOfflineException(e)) {
				this.logger.error(e);
			}
		}
		return List.of();
	}

	private String getAuthHeader() {
		// Credentials are getC() and getGetter() of the RestHelperFactory joined by a colon and
		// Base64 encoded, recomputed for every request.
		final String auth = this.helperFactory.getC() + ":" + this.helperFactory.getGetter();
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

	private boolean isOfflineException(final Throwable t) {
		// Checks the throwable itself and its direct cause.
		return t instanceof UnknownHostException
				|| t instanceof java.net.SocketTimeoutException
				|| (t.getCause() != null && (t.getCause() instanceof UnknownHostException
						|| t.getCause() instanceof java.net.SocketTimeoutException));
	}
}
