/*
 * Holds a fetched response body and HTTP status code; only the body is exposed.
 */
package me.jallarix.http;

public class FetchResponse {
	private String body;
	private Integer statusCode;

	public FetchResponse(String response, int httpCode) {
		body = response;
		statusCode = httpCode;
	}

	public String getBody() {
		return body;
	}
}
