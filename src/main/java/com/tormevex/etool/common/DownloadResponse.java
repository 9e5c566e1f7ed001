/*
 * Holds the HTTP status code and raw body bytes of a reply; getBody decodes the bytes as UTF-8
 * each time it is called.
 */
package com.tormevex.etool.common;

import java.nio.charset.StandardCharsets;

/**
 * Status and body of one finished HTTP request.
 */
public class DownloadResponse {

	private final int statusCode;

	private final byte[] bytes;

	public DownloadResponse(int statusCode, byte[] bytes) {
		this.statusCode = statusCode;
		this.bytes = bytes;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public String getBody() {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
