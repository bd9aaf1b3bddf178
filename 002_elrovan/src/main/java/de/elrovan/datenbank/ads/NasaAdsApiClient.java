/*
 * Asks the ADS search API about one bibcode and turns every author of every returned document into
 * an ExoplanetenEntdecker. Each request carries the user agent and, when a token is filled, a
 * bearer header. Interruption, a status other than 200 and unreadable JSON all surface as
 * IOException. An empty or blank bibcode gives an empty list without any request.
 */
package de.elrovan.datenbank.ads;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.elrovan.core.Check;
import de.elrovan.datenbank.util.UserAgentFactory;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragt die Such-Schnittstelle des NASA ADS nach den Autoren einer Veröffentlichung.
 */
public class NasaAdsApiClient {

	private static final String SEARCH_URL = "https://api.adsabs.harvard.edu/v1/search/query?q=bibcode:%s&fl=bibcode,author,title,year";
	/**
	 * Used both as the connect timeout of the client and as the timeout of each single request.
	 */
	private static final Duration TIMEOUT = Duration.ofSeconds(20);

	private final HttpClient httpClient;
	private final ObjectMapper objectMapper = new ObjectMapper();
	/** persönlicher Schlüssel für die ADS-Schnittstelle, leer wenn keiner */
	private final String apiToken;

	public NasaAdsApiClient() {
		this("");
	}

	/**
	 * @param apiToken persönlicher Schlüssel für die ADS-Schnittstelle, wird als Bearer-Token
	 *        gesendet
	 */
	public NasaAdsApiClient(final String apiToken) {
		this.apiToken = apiToken;
		// The built client is passed through Aussenserver.umleiten, and whatever that returns
		// serves all requests.
		this.httpClient = de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder().connectTimeout(TIMEOUT).build());
	}

	/**
	 * @param bibcode Bibcode der Veröffentlichung
	 * @return die Autoren in ihrer Reihenfolge; ADS schreibt sie als "Nachname, Vorname"
	 * @throws IOException bei Netzwerk- oder HTTP-Fehlern oder unlesbarer Antwort
	 */
	public List<ExoplanetenEntdecker> findAuthorsForBibcode(final String bibcode) throws IOException {
		final List<ExoplanetenEntdecker> autoren = new ArrayList<>();
		if (Check.isEmpty(bibcode) || bibcode.isBlank()) {
			return autoren;
		}
		final String url = String.format(SEARCH_URL, URLEncoder.encode(bibcode.trim(), StandardCharsets.UTF_8));
		final HttpRequest.Builder anfrage = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT)
				.header("User-Agent", UserAgentFactory.getUserAgent()).GET();
		if (Check.isFilled(apiToken)) {
			anfrage.header("Authorization", "Bearer " + apiToken);
		}
		final HttpResponse<String> antwort;
		try {
			antwort = httpClient.send(anfrage.build(), HttpResponse.BodyHandlers.ofString());
		} catch (final InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers further up still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new IOException("ADS query interrupted for " + bibcode, e);
		}
		if (antwort.statusCode() != 200) {
			throw new IOException("ADS returned HTTP " + antwort.statusCode() + " for " + bibcode);
		}
		// path returns a missing node instead of null, and iterating a missing node yields
		// nothing, so a response without docs or authors gives an empty list.
		for (final JsonNode doc : objectMapper.readTree(antwort.body()).path("response").path("docs")) {
			for (final JsonNode autor : doc.path("author")) {
				autoren.add(zerlege(autor.asText()));
			}
		}
		return autoren;
	}

	private static ExoplanetenEntdecker zerlege(final String autor) {
		// Splits at the first comma only. "X, Y" gives first name "Y" and last name "X", and "X,
		// Y, Z" gives first name "Y, Z". A name without a comma becomes a last name with an empty
		// first name, as for projects.
		final int komma = autor.indexOf(',');
		if (komma < 0) {
			return new ExoplanetenEntdecker("", autor.trim());
		}
		return new ExoplanetenEntdecker(autor.substring(komma + 1).trim(), autor.substring(0, komma).trim());
	}
}
