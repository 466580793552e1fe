/*
 * Base worker thread for Graph API jobs: callers set their inputs and a GraphTaskState under the
 * lock, then signalWorker starts the thread or signals the condition so the subclass's run
 * performs that step. Shared fields hold the album lists, the upload inputs and the cancelled and
 * wakeRequested flags that run checks around each step. Static helpers build multipart headers and
 * perform blocking GETs and form POSTs; each request helper returns the body of a 200 reply and
 * null otherwise.
 */
package com.solmero.camerax.upload;

import com.solmero.camerax.UploadCallbacks;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

public abstract class GraphApiTask extends Thread
{
	protected GraphTaskState state = GraphTaskState.State_Idle;

	/**
	 * Cleared by startLoadAlbumList and refilled by the worker; the getters return these same
	 * lists, not copies.
	 */
	protected List albumIds = new ArrayList();
	protected List albumNames = new ArrayList();
	protected UploadCallbacks callback = null;

	/**
	 * Guards the state writes in the start methods and the condition wait and signals.
	 */
	protected ReentrantLock lock = new ReentrantLock();
	protected Condition condition = lock.newCondition();

	/**
	 * Set by cancel and cleared by signalWorker; the worker checks it before and after each step.
	 */
	protected boolean cancelled = false;
	/**
	 * Marks a request made while the worker was busy, so it skips its next await.
	 */
	protected boolean wakeRequested = false;

	protected String message = null;
	protected String albumId = null;
	protected String photoPath = null;
	protected String albumName = null;

	public GraphApiTask(UploadCallbacks callback)
	{
		this.callback = callback;
	}
	
	// Builds the multipart header: the form fields followed by the file part's headers.
	public static String buildMultipartBody(String boundary, Hashtable extra, String name, String filename, String mime)
	{
		final StringBuffer buf = new StringBuffer();

		buf.append("--").append(boundary).append("\r\n");

		// Hashtable enumeration order is not defined, so the fields may appear in any order; each
		// field part ends with a boundary line that opens the next part.
		for (Enumeration e = extra.keys(); e.hasMoreElements();)
		{
			String pname = (String)e.nextElement();
			// A Hashtable holds no null values, so every val here is a string.
			String val = (String)extra.get(pname);

			buf.append("Content-Disposition: form-data; name=\"");
			buf.append(pname).append("\"").append("\r\n\r\n");
			buf.append(val).append("\r\n");
			buf.append("--").append(boundary).append("\r\n");
		}

		buf.append("Content-Disposition: form-data; name=\"");
		buf.append(name).append("\";");
		buf.append(" filename=\"").append(filename).append("\"").append("\r\n");
		// The blank line ends the file part's headers; the caller writes the file bytes next and
		// then the closing boundary.
		buf.append("Content-Type: ").append(mime).append("\r\n\r\n");

		return buf.toString();
	}
	
	/**
	 * Returns the body only for a 200 reply; any other code or any exception gives null. The body
	 * is read as UTF-8.
	 */
	public static String httpGet(String url, final NameValue headers[])
	{
		final StringBuffer buffer = new StringBuffer();
		String result = null;

		try
		{
			final URL addr = new URL(url);
			// The cast makes a plain http URL throw ClassCastException, which yields null.
			final HttpsURLConnection conn = (HttpsURLConnection)addr.openConnection();
			conn.setDoInput(true);

			conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");

			if (headers != null)
			{
				// headers are sent as request headers, not as query parameters.
				for (int i = 0; i < headers.length; i++)
					conn.setRequestProperty(headers[i].name, headers[i].value);
			}

			if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				int ch;
				Reader istream = new InputStreamReader(conn.getInputStream(), "UTF-8");

				while ((ch = istream.read()) != -1)
					buffer.append((char)ch);

				result = buffer.toString();
				istream.close();
			}

			conn.disconnect();
		}
		catch (Exception e){}

		return result;
	}

	/**
	 * Uses a plain HttpURLConnection, so both http and https URLs work; each pair ends with "&",
	 * so two params give "a=1&b=2&".
	 */
	public static String httpPost(String url, final NameValue params[], final NameValue headers[])
	{
		final StringBuffer buffer = new StringBuffer();
		String result = null;

		try
		{
			final URL addr = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection)addr.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			buffer.setLength(0);

			if (params != null)
			{
				for (int i = 0; i < params.length; i++)
					buffer.append(params[i].name + "=" + FormUtil.urlEncode(params[i].value) + "&");
			}

			conn.setRequestProperty("Content-Length", Integer.toString(buffer.length()));

			// Set after the defaults, so a header with the same name replaces Content-Type or
			// Content-Length.
			if (headers != null)
			{
				for (int i = 0; i < headers.length; i++)
					conn.setRequestProperty(headers[i].name, headers[i].value);
			}

			OutputStream ostream = conn.getOutputStream();
			ostream.write(buffer.toString().getBytes());

			if(conn.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				int ch;
				Reader istream = new InputStreamReader(conn.getInputStream(), "UTF-8");

				// The buffer that held the request body is reused for the reply.
				buffer.setLength(0);
				while ((ch = istream.read()) != -1)
					buffer.append((char)ch);

				result = buffer.toString();
				istream.close();
				ostream.close();
			}

			conn.disconnect();
		}
		catch (Exception e){}

		return result;
	}
	
	/**
	 * oauthEncoding picks urlEncode for values, otherwise percentEncode; names are never encoded. Only
	 * https URLs pass the cast.
	 */
	public static String httpPostForm(String url, final NameValue params[], final NameValue headers[], boolean oauthEncoding)
	{
		final StringBuffer buffer = new StringBuffer();
		String result = null;

		try
		{
			final URL addr = new URL(url);
			final HttpsURLConnection conn = (HttpsURLConnection)addr.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");

			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			buffer.setLength(0);

			if (params != null)
			{
				for (int i = 0; i < params.length; i++)
					if (oauthEncoding)
						buffer.append(params[i].name + "=" + FormUtil.urlEncode(params[i].value) + "&");
					else
						buffer.append(params[i].name + "=" + FormUtil.percentEncode(params[i].value) + "&");
			}

			conn.setRequestProperty("Content-Length", Integer.toString(buffer.length()));

			if (headers != null)
			{
				for (int i = 0; i < headers.length; i++)
					conn.setRequestProperty(headers[i].name, headers[i].value);
			}

			OutputStream ostream = conn.getOutputStream();
			ostream.write(buffer.toString().getBytes());

			if(conn.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				int ch;
				Reader istream = new InputStreamReader(conn.getInputStream(), "UTF-8");

				buffer.setLength(0);
				while ((ch = istream.read()) != -1)
					buffer.append((char)ch);

				result = buffer.toString();
				istream.close();
				ostream.close();
			}

			conn.disconnect();
		}
		catch (Exception e){}

		return result;
	}
	
	/**
	 * A GET with no extra headers that works over http or https; FacebookTask reads its token this
	 * way.
	 */
	public static String fetchUrl(String url)
	{
		final StringBuffer buffer = new StringBuffer();
		String result = null;

		try
		{
			final URL addr = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection)addr.openConnection();

			conn.setDoInput(true);
			conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");

			if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK)
			{
				int ch;
				Reader istream = new InputStreamReader(conn.getInputStream(), "UTF-8");

				buffer.setLength(0);
				while ((ch = istream.read()) != -1)
					buffer.append((char)ch);

				result = buffer.toString();
				istream.close();
			}

			conn.disconnect();
		}
		catch (Exception e){}

		return result;
	}
	
	// Starts the worker thread on first use, otherwise wakes it up.
	private void signalWorker()
	{
		cancelled = false;
		// If the worker is busy, the signal below is lost, but this flag makes run skip its next
		// await and handle the new state.
		wakeRequested = true;

		// A thread can be started only once, so a worker that has left run (after cancel) gets
		// only the signal, which nobody waits for any more.
		if (getState() == Thread.State.NEW)
		{
			start();
		}
		else
		{
			// Condition.signal needs the lock held, or it throws IllegalMonitorStateException.
			lock.lock();
			condition.signal();
			lock.unlock();
		}
	}

	public final List getAlbumIds()
	{
		return albumIds;
	}

	public final void setMessage(String m)
	{
		message = m;
	}

	public final List getAlbumNames()
	{
		return albumNames;
	}

	public final void setAlbumId(String id)
	{
		albumId = id;
	}

	/**
	 * The signal wakes a waiting worker so it sees cancelled and exits; an upload in progress
	 * stops after its current chunk.
	 */
	public final void cancel()
	{
		cancelled = true;
		lock.lock();
		condition.signal();
		lock.unlock();
	}
	
	public final void startUploadPhoto(String path)
	{
		// The lock is released before signalWorker, which takes it again to signal.
		lock.lock();
		photoPath = path;
		state = GraphTaskState.State_UploadPhoto;
		lock.unlock();
		signalWorker();
	}

	public final void startCheckToken()
	{
		lock.lock();
		state = GraphTaskState.State_CheckToken;
		lock.unlock();
		signalWorker();
	}

	public final void startLoadToken()
	{
		lock.lock();
		state = GraphTaskState.State_LoadTokenFromServer;
		lock.unlock();
		signalWorker();
	}

	public final void startLoadAlbumList()
	{
		lock.lock();
		// Cleared here so that albums from an earlier load don't mix with the new ones.
		albumIds.clear();
		albumNames.clear();
		state = GraphTaskState.State_LoadAlbumList;
		lock.unlock();
		signalWorker();
	}
	
	public final void startAddAlbum(String name)
	{
		lock.lock();
		albumName = name;
		state = GraphTaskState.State_AddAlbum;
		lock.unlock();
		signalWorker();
	}
}
