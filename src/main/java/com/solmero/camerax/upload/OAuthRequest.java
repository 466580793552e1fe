/*
 * Collects a request's parameters in the order they are added. buildAuthHeader then turns them
 * into an OAuth 1.0 signature base string and returns the Authorization header value. Before
 * building, the caller sets the URL, adds the parameters and, once a token is known, sets the full
 * signing key. The method defaults to GET.
 */
package com.solmero.camerax.upload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oauth.signing.hmac.sha1.OAuthSigner;

/**
 * One OAuth 1.0 request signed with HMAC-SHA1. Every added parameter is signed; the oauth_* ones
 * also go into the Authorization header, the others travel in the query or body.
 */
public final class OAuthRequest
{
	public String method = "GET";
	/** Form body of the request; the callers send none, so only the added parameters are signed. */
	public String body = "";

	private String url = null;
	private String signingKey = null;
	/**
	 * Raw name and value pairs, duplicates included; they are encoded only when the header is
	 * built.
	 */
	private final List<String[]> params = new ArrayList<String[]>();

	public OAuthRequest(String consumerSecret)
	{
		// Until setSigningKey is called, the token secret part is empty: "abc" gives the key
		// "abc&".
		signingKey = consumerSecret + "&";
	}

	/** The URL without its query. */
	public void setUrl(String url)
	{
		this.url = url;
	}

	public void addParam(String name, String value)
	{
		params.add(new String[] { name, value });
	}

	public void addNonce(String name)
	{
		addParam(name, FormUtil.createNonce());
	}

	public void addTimestamp(String name)
	{
		addParam(name, Long.toString(FormUtil.timestamp()));
	}

	/** consumer secret, "&", token secret */
	public void setSigningKey(String key)
	{
		signingKey = key;
	}

	/**
	 * The base string is method, encoded URL and the encoded "name=value" pairs, each encoded
	 * once, sorted by name and value and joined by "&".
	 */
	public String buildAuthHeader()
	{
		List<String[]> pairs = new ArrayList<String[]>();
		// Pairs are sorted in their encoded form, which is the order OAuth normalization uses.
		for (String[] p : params)
			pairs.add(new String[] { FormUtil.urlEncode(p[0]), FormUtil.urlEncode(p[1]) });
		Collections.sort(pairs, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				// Equal names fall back to comparing values, so a=2 added before a=1 still signs
				// as a=1&a=2.
				return a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]);
			}
		});

		StringBuilder normalized = new StringBuilder();
		// The separator goes before every pair except the first: (a,1),(b,2) give "a=1&b=2".
		for (String[] pair : pairs)
			normalized.append(normalized.length() > 0 ? "&" : "").append(pair[0]).append('=').append(pair[1]);

		OAuthSigner signer = new OAuthSigner();
		signer.setKey(signingKey);
		// The joined string is encoded once more as a whole: "a=1&b=2" becomes "a%3D1%26b%3D2".
		signer.setBaseString(method + "&" + FormUtil.urlEncode(url) + "&" + FormUtil.urlEncode(normalized.toString()));

		StringBuilder header = new StringBuilder("OAuth ");
		// The header keeps insertion order and holds only oauth_* names. The other parameters are
		// signed above but have to be sent by the caller.
		for (String[] p : params)
			if (p[0].startsWith("oauth_"))
				header.append(p[0]).append("=\"").append(FormUtil.urlEncode(p[1])).append("\", ");
		// The signature is appended last and encoded in the same way as the other values.
		return header.append("oauth_signature=\"").append(FormUtil.urlEncode(signer.getSignature())).append("\"").toString();
	}
}
