/*
 * Static helpers shared by the upload workers: two URL encodings built on URLEncoder, name, type
 * and size lookups for the picture path, and the timestamp and random nonce that signed requests
 * carry.
 */
package com.solmero.camerax.upload;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * Encoding, file and random helpers for the upload workers.
 */
public final class FormUtil
{
	/**
	 * One generator for the whole class, reused by every createNonce call.
	 */
	private static final SecureRandom random = new SecureRandom();

	/**
	 * RFC 3986 encoding of the UTF-8 bytes: only letters, digits and "-._~" stay, so a space is
	 * %20 and "+" is %2B, as OAuth signatures need.
	 */
	public static String urlEncode(String s)
	{
		// Example: "a b*~" comes out of URLEncoder as "a+b*%7E" and leaves here as "a%20b%2A~". A
		// literal "+" in the input is already %2B, so the first replace only affects spaces.
		return percentEncode(s).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * Form encoding (application/x-www-form-urlencoded): a space is "+". A null value gives "".
	 */
	public static String percentEncode(String s)
	{
		try
		{
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Java always provides UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static String getFileName(String path)
	{
		// Keeps only the last path segment: "dir/b.jpg" gives "b.jpg".
		return new File(path).getName();
	}

	/** Guessed from the file name's extension, e.g. image/jpeg for "a.jpg". */
	public static String getMimeType(String path)
	{
		String mime = URLConnection.guessContentTypeFromName(path);
		// An unknown or missing extension falls back to the generic binary type.
		return mime != null ? mime : "application/octet-stream";
	}

	/** 0 for a missing file. */
	public static long getFileSize(String path)
	{
		return new File(path).length();
	}

	/** Seconds since 1970, as OAuth timestamps count them. */
	public static long timestamp()
	{
		// Integer division drops the milliseconds rather than rounding them.
		return System.currentTimeMillis() / 1000;
	}

	/** 32 random hex digits, for OAuth nonces and login states. */
	public static String createNonce()
	{
		// %x prints a negative long in two's complement and the format pads short values with
		// zeros, so each half is always exactly 16 digits.
		return String.format("%016x%016x", random.nextLong(), random.nextLong());
	}
}
