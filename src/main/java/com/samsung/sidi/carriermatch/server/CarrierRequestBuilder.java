/*
 * Turns a list of ContactRecords into one HttpGet. buildRequest appends each record's area-coded
 * number, URL-encoded, to the server URL from ServerSettings; encode wraps URLEncoder so that
 * callers see no checked exception.
 */
package com.samsung.sidi.carriermatch.server;

import com.samsung.sidi.carriermatch.model.ContactRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

/**
 * Builds the lookup request: a GET on the server URL whose "numbers" parameter lists the numbers
 * with commas, e.g. "<url>?numbers=11987654321,2133334444".
 */
public class CarrierRequestBuilder {

	/**
	 * numbers holds ContactRecords. Each one is sent as its number with the default area code,
	 * the key ContactSyncer reads the results under. A leading '+' goes encoded as %2B.
	 */
	public static HttpGet buildRequest(ServerSettings settings, ArrayList numbers) {
		StringBuilder url = new StringBuilder(settings.getServerUrl());
		url.append("?numbers=");

		// An empty list leaves the URL ending in "?numbers=" with no value.
		for (int i = 0; i < numbers.size(); i++) {
			ContactRecord record = (ContactRecord) numbers.get(i);
			// The comma goes before every number except the first, so no trailing comma is sent;
			// the commas are appended after encoding and so stay literal.
			if (i > 0) {
				url.append(',');
			}
			url.append(encode(record.getNormalizedNumberWithAreaCode()));
		}

		return new HttpGet(url.toString());
	}

	private static String encode(String number) {
		try {
			return URLEncoder.encode(number, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
