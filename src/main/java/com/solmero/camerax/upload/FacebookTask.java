/*
 * Runs the Graph API steps for posting photos on the inherited worker thread: each start method
 * sets a state and wakes run, which performs that one step and reports through the
 * UploadCallbacks. A token check either records the user id or builds a login URL with a fresh
 * nonce, and loading the token from the redirect endpoint replaces accessToken and checks it
 * again. Album listing fills the shared id and name lists, album creation stores the new id as the
 * upload target, and photo upload streams the file as multipart form data with progress reports.
 */
package com.solmero.camerax.upload;

import com.solmero.camerax.UploadCallbacks;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookTask extends GraphApiTask
{
	private String accessToken = null;
	private String appId = null;
	private String redirectUri = null;
	/**
	 * Set when a token check fails and appended to redirectUri by LoadTokenFromServer; until then
	 * it is null, so the request would end in "=null".
	 */
	private String stateNonce = null;
	private String userId = null;
	
	public FacebookTask(UploadCallbacks callback, String token, String appId, String redirectUri)
	{
		super(callback);
		accessToken = token;
		this.appId = appId;
		this.redirectUri = redirectUri;
	}
	
	private boolean loadAlbums()
	{
		boolean result = false;
		// Only this one reply is read, so at most the 100 albums asked for are listed.
		String url = "https://graph.facebook.com/me/albums?access_token=" + accessToken + "&limit=100&fields=id,name,type";
		
		String text = httpGet(url, null);
		
		// True once a reply is parsed whole; albums added before a parse error stay in the lists,
		// but the result is false.
		if (text != null)
		{
			try
			{
				JSONObject base = new JSONObject(text);
				JSONArray root = base.getJSONArray("data");
				
				for (int i = 0; i < root.length(); ++i)
				{
					// A non-string id or name throws ClassCastException, which the catch below
					// turns into a false result.
					albumIds.add((String)root.getJSONObject(i).get("id"));
					albumNames.add((String)root.getJSONObject(i).get("name"));
				}
				result = true;
			}
			catch (Exception e){}
		}
		
		return result;
	}
	
	private String createAlbum()
	{
		// A failed post or an unparseable reply ends in the catch, leaving id null.
		String id = null;
		String url = "https://graph.facebook.com/me/albums";
		
		NameValue params[] =
		{
			new NameValue("access_token", accessToken),
			new NameValue("message", albumName),
			new NameValue("name", albumName)
		};
		
		// false selects percentEncode for the values.
		String result = httpPostForm(url, params, null, false);
		
		try
		{
			JSONObject item = new JSONObject(result);
			id = (String)item.get("id");
		}
		catch (Exception e){}
		
		return id;
	}
	
	private boolean uploadPhoto()
	{
		boolean result = false;
		callback.onStarted();
		String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
		String url = "https://graph.facebook.com/";
		// A null or empty albumId posts to the user's own photos instead of an album.
		url += (albumId != null && albumId.length() != 0) ? (albumId + "/photos") : "me/photos";
		long photoSize = FormUtil.getFileSize(photoPath);

		InputStream photoStream = null;
		HttpsURLConnection urlConnection = null;

		Hashtable table = new Hashtable();
		table.put("access_token", accessToken);
		table.put("message", message);

		String bodyStart =
		buildMultipartBody(boundary, table, "source",
						   FormUtil.getFileName(photoPath), FormUtil.getMimeType(photoPath));
		String bodyEnd = "\r\n--" + boundary + "--\r\n";

		long totalTransfered = 0;
		
		try
		{
			URL addr = new URL(url);
			urlConnection = (HttpsURLConnection)addr.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			// Example: a 1,000,000-byte photo with a 400-byte start and a 40-byte end declares
			// 1,000,440; length and writes both use getBytes(), so the count matches what is sent.
			long totalSize = photoSize + bodyStart.getBytes().length + bodyEnd.getBytes().length;
			urlConnection.setFixedLengthStreamingMode((int)totalSize);
			urlConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			urlConnection.setRequestProperty("Content-Length", Long.toString(totalSize));

			OutputStream ostream = urlConnection.getOutputStream();
			callback.onProgress(0, photoSize);
			// Example: a 45,000-byte file is read as 20,000, 20,000 and 5,000 bytes, reporting
			// progress of 20,000, 40,000 and 45,000.
			int amount = 20000;
			byte[] cache = new byte[amount];

			photoStream = new FileInputStream(photoPath);
			ostream.write(bodyStart.getBytes());

			while ((amount = photoStream.read(cache)) != -1)
			{
				ostream.write(cache, 0, amount);
				totalTransfered += amount;
				callback.onProgress(totalTransfered, photoSize);
				// After a cancel the closing boundary is still written, but the !cancelled test
				// below makes the result false.
				if (cancelled)
					break;
			}

			ostream.write(bodyEnd.getBytes());
			photoStream.close();

			// Any other outcome throws into the empty catch, so result stays false.
			if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK && !cancelled)
			{
				int ch;
				StringBuffer buff = new StringBuffer();
				InputStream istream = urlConnection.getInputStream();

				while ((ch = istream.read()) != -1)
					buff.append((char)ch);
				
				istream.close();
				ostream.close();
				urlConnection.disconnect();
				result = true;
			}
			else
				throw new Exception();
		}
		catch (Exception e) {}

		return result;
	}
		
	public final String getAccessToken()
	{
		return accessToken;
	}
	
	// Worker loop: handles the requested state, then sleeps until signalled or cancelled.
	@Override
	public final void run()
	{
		try
		{
			while (true && !cancelled)
			{
				// Cleared before the step, so a request made while the step runs sets it again and
				// the wait below is skipped.
				wakeRequested = false;

				// State_Idle and the states without a case do nothing and fall through to the
				// wait.
				switch (state)
				{
				case State_CheckToken:
					{
						String text = httpGet("https://graph.facebook.com/me?access_token=" + accessToken, null);

						// A failed check hands a login URL to onLoginRequired; stateNonce is kept for
						// LoadTokenFromServer.
						if (text == null)
						{
							stateNonce = FormUtil.createNonce();

							String credUrl = "https://www.facebook.com/dialog/oauth?client_id=" + appId +
								"&redirect_uri=" + FormUtil.urlEncode(redirectUri) +
								"&scope=create_event,offline_access,publish_stream,read_stream,user_about_me,user_photos" +
								"&state=" + stateNonce;

							callback.onLoginRequired(credUrl);
						}
						else
						{
							JSONObject base = new JSONObject(text);
							// A reply without an id throws here; the outer catch then ends the
							// worker without any callback.
							String id = base.get("id").toString();
							
							if (id != null)
							{
								userId = id;
								callback.onAuthChecked(true);
							}
							else
								callback.onAuthChecked(false);
						}

						break;
					}
					
				case State_LoadTokenFromServer:
					{
						// The whole reply body is taken as the new token.
						String result = fetchUrl(redirectUri + "=" + stateNonce);

						if (result != null)
							accessToken = result;

						// With a new token, check it right away without waiting for a signal.
						if (result != null)
						{
							state = GraphTaskState.State_CheckToken;
							// continue skips the wait, so the check runs at once.
							continue;
						}

						callback.onAuthChecked(false);
						break;
					}
					
				case State_LoadAlbumList:
					{
						boolean result = loadAlbums();
						callback.onAlbumsLoaded(result);
						break;
					}
					
				case State_AddAlbum:
					{
						String id = createAlbum();
						// Stored even when null, so after a failed create the next upload goes to
						// me/photos.
						albumId = id;
						callback.onAlbumAdded(id != null, id);
						break;
					}
					
				case State_UploadPhoto:
					{
						boolean result = uploadPhoto();
						callback.onPosted(result);
						break;
					}
				}
				
				// Checked again so a cancel made during the step ends the worker instead of
				// waiting.
				if (cancelled)
					break;

				lock.lock();

				// await releases lock while waiting and takes it back before returning; an
				// interrupt ends the worker with the lock released.
				try
				{
					if (!wakeRequested)
						condition.await();

					wakeRequested = false;
				}
				finally
				{
					lock.unlock();
				}
			}
		}
		catch (Exception e){e.printStackTrace();}
	}
}
