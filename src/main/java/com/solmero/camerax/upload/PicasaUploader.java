/*
 * Runs a worker loop that uploads photos to Picasa Web Albums, driven by the state field inherited
 * from GraphApiTask. Each pass maps the state through buildStateOrdinals to one step: refreshing
 * the OAuth 2.0 access token or sending a login URL, storing a token fetched from the redirect
 * server, loading albums, creating an album, or streaming the photo. Each step reports its result
 * to the matching UploadCallbacks method. The accessToken set by the refresh step goes into the
 * query string of every later request, so the later steps rely on the token check having
 * succeeded. After a step the thread waits on the inherited lock and condition until it is woken
 * or cancelled.
 */
package com.solmero.camerax.upload;

import com.solmero.camerax.UploadCallbacks;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PicasaUploader
  extends GraphApiTask
{
  /**
   * Lazily built lookup from each GraphTaskState ordinal to the case label used in run's switch;
   * it is shared by all instances and filled once by buildStateOrdinals.
   */
  private static int[] stateOrdinals;
  private String refreshToken = null;
  private String clientId = null;
  private String redirectUri = null;
  /**
   * Stays null until a refresh fails in case 2.
   */
  private String stateNonce = null;
  private String clientSecret = null;
  /**
   * Set only by refreshAccessToken and appended as the oauth_token query parameter to the album,
   * create and upload URLs; while it is null those URLs carry the text null.
   */
  private String accessToken = null;
  
  public PicasaUploader(UploadCallbacks callback, String refreshToken, String clientId, String clientSecret, String redirectUri)
  {
    super(callback);
    this.refreshToken = refreshToken;
    this.clientId = clientId;
    this.redirectUri = redirectUri;
    this.clientSecret = clientSecret;
  }
  
  /**
   * Trades the stored refresh token for a new access token with a refresh_token grant form post.
   * Returns true only when the reply is non-null and parses to JSON holding an access_token
   * string; otherwise it returns false and leaves accessToken unchanged.
   */
  private boolean refreshAccessToken()
  {
    String resp = super.httpPostForm("https://accounts.google.com/o/oauth2/token", new NameValue[] { new NameValue("client_id", this.clientId), new NameValue("client_secret", this.clientSecret), new NameValue("refresh_token", this.refreshToken), new NameValue("grant_type", "refresh_token") }, null, false);
    if (resp != null) {
      try
      {
        this.accessToken = new JSONObject(resp).getString("access_token");
        return true;
      }
      catch (Exception ex) {}
    }
    return false;
  }
  
  /**
   * Appends each album's id and title to the inherited albumIds and albumNames lists at the same
   * position, so index i in both refers to one album. Returns true whenever a reply arrived, even
   * when parsing fails partway, and entries added before the failure stay. The lists are not
   * cleared first.
   */
  private boolean loadAlbumList()
  {
    boolean returnValue = false;
    // The fields selector limits the reply to album ids and titles, and max-results caps it at 500
    // entries; with alt=json the ':' in those names becomes '$' in the keys read below.
    String resp = super.httpGet("https://picasaweb.google.com/data/feed/api/user/default?oauth_token=" + this.accessToken + "&fields=entry(gphoto:id,media:group(media:title))&max-results=500&alt=json", null);
    if (resp != null) {
      try
      {
        JSONArray entries = new JSONObject(resp).getJSONObject("feed").getJSONArray("entry");
        for (int i = 0; i < entries.length(); i++)
        {
          String id = entries.getJSONObject(i).getJSONObject("gphoto$id").getString("$t");
          String name = entries.getJSONObject(i).getJSONObject("media$group").getJSONObject("media$title").getString("$t");
          this.albumIds.add(id);
          this.albumNames.add(name);
        }
      }
      catch (Exception ex) {}
      returnValue = true;
    }
    return returnValue;
  }
  
  /**
   * "&" must be replaced first, or the entities added afterwards would be escaped again. For
   * example, "a<b&c" becomes "a&lt;b&amp;c". A null title becomes the text "null".
   */
  private static String escapeXml(String text)
  {
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
  }
  
  /**
   * Posts an Atom entry that creates a private album titled albumName. Returns the new album id
   * from the reply, or null for any status other than 201, any I/O error, or a reply without
   * entry.gphoto$id.
   */
  private String createAlbum()
  {
    String title = escapeXml(this.albumName);
    // The escaped title fills both the title and the summary elements.
    String xml = "<entry xmlns='http://www.w3.org/2005/Atom'    xmlns:media='http://search.yahoo.com/mrss/'    xmlns:gphoto='http://schemas.google.com/photos/2007'>  <title type='text'>" + title + "</title>" + "  <summary type='text'>" + title + "</summary>" + "  <gphoto:access>private</gphoto:access>" + "  <category scheme='http://schemas.google.com/g/2005#kind'" + "    term='http://schemas.google.com/photos/2007#album'></category>" + "</entry>";
    String url = "https://picasaweb.google.com/data/feed/api/user/default?oauth_token=" + this.accessToken + "&alt=json";
    String id = null;
    try
    {
      HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
      connection.setRequestProperty("Content-Type", "application/atom+xml");
      // getBytes uses the platform default charset. The byte count, not the string length, goes
      // into Content-Length and the fixed-length mode, and it must match exactly what is written.
      byte[] body = xml.getBytes();
      connection.setRequestProperty("Content-Length", Integer.toString(body.length));
      // Fixed-length streaming has to be set before getOutputStream, because HttpURLConnection
      // rejects it once connected.
      connection.setFixedLengthStreamingMode(body.length);
      OutputStream os = connection.getOutputStream();
      os.write(body);
      String retval = null;
      // getResponseCode completes the request; on any code other than 201, retval stays null and
      // the method returns null.
      if (connection.getResponseCode() == HttpsURLConnection.HTTP_CREATED)
      {
        int ch = 0;
        StringBuffer response = new StringBuffer();
        InputStream is = connection.getInputStream();
        for (;;)
        {
          ch = is.read();
          if (ch == -1) {
            break;
          }
          // Each byte becomes one char, with no charset decoding.
          response.append((char)ch);
        }
        retval = response.toString();
        is.close();
        os.close();
        connection.disconnect();
      }
      try
      {
        id = null;
        if (retval != null) {
          id = new JSONObject(retval).getJSONObject("entry").getJSONObject("gphoto$id").getString("$t");
        }
      }
      catch (Exception ex) {}
      return id;
    }
    catch (Exception ex)
    {
      id = null;
    }
    return id;
  }
  
  /**
   * Streams the photo file as the raw request body to the chosen album and reports progress after
   * each chunk. Returns true only when the server answers 201 Created; I/O errors and other status
   * codes give false.
   */
  private boolean uploadPhoto()
  {
    this.callback.onStarted();
    String albumUrlPrefix = "https://picasaweb.google.com/data/feed/api/user/default/albumid/";
    String url;
    // A null or empty albumId, as left by a failed createAlbum, sends the photo to the album named
    // default instead.
    if ((this.albumId == null) || (this.albumId.length() == 0)) {
      url = "https://picasaweb.google.com/data/feed/api/user/default/albumid/default?oauth_token=" + this.accessToken;
    } else {
      url = albumUrlPrefix + this.albumId + "?oauth_token=" + this.accessToken;
    }
    long fileSize = FormUtil.getFileSize(this.photoPath);
    long uploaded = 0L;
    try
    {
      HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();
      connection.setDoOutput(true);
      connection.setDoInput(true);
      // The length is cast to int, so the file must stay below 2^31 bytes, and the declared length
      // has to equal the bytes written from the file.
      connection.setFixedLengthStreamingMode((int)fileSize);
      connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
      connection.setRequestProperty("Content-Type", FormUtil.getMimeType(this.photoPath));
      connection.setRequestProperty("Content-Length", Long.toString(fileSize));
      connection.setRequestProperty("Slug", this.message);
      OutputStream os = connection.getOutputStream();
      // A first call with 0 lets the caller show the total before any byte is sent.
      this.callback.onProgress(uploaded, fileSize);
      // With 20000-byte chunks, a 50000-byte file reports 20000, 40000 and 50000 after the initial
      // 0.
      int chunkSize = 20000;
      byte[] buffer = new byte[chunkSize];
      FileInputStream fis = new FileInputStream(this.photoPath);
      for (;;)
      {
        int read = fis.read(buffer);
        if (read == -1) {
          break;
        }
        os.write(buffer, 0, read);
        uploaded += read;
        this.callback.onProgress(uploaded, fileSize);
        // Cancellation is checked only after a whole chunk has been written and reported.
        if (this.cancelled) {
          break;
        }
      }
      fis.close();
      boolean result = false;
      // Any status other than 201 is turned into an exception so that the single catch below
      // returns false; the body read afterwards is discarded.
      if (connection.getResponseCode() != HttpsURLConnection.HTTP_CREATED) {
        throw new Exception();
      }
      StringBuffer response = new StringBuffer();
      InputStream is = connection.getInputStream();
      for (;;)
      {
        int ch = is.read();
        if (ch == -1) {
          break;
        }
        response.append((char)ch);
      }
      is.close();
      os.close();
      connection.disconnect();
      result = true;
      return result;
    }
    catch (Exception ex) {}
    return false;
  }
  
  /**
   * Fills the lookup once and caches it in the static field; a state left out of the table keeps 0
   * and so matches no case in run. Each NoSuchFieldError catch lets the table still build if the
   * enum lacks that constant. Two threads racing here only build equal tables.
   */
  private static int[] buildStateOrdinals()
  {
    int[] tmp = stateOrdinals;
    if (tmp != null) {
      return tmp;
    }
    tmp = new int[GraphTaskState.values().length];
    try
    {
      tmp[GraphTaskState.State_AddAlbum.ordinal()] = 5;
    }
    catch (NoSuchFieldError localNoSuchFieldError1) {}
    try
    {
      tmp[GraphTaskState.State_CheckToken.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2) {}
    try
    {
      tmp[GraphTaskState.State_Idle.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError3) {}
    try
    {
      tmp[GraphTaskState.State_LoadAlbumList.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError4) {}
    try
    {
      tmp[GraphTaskState.State_LoadTokenFromServer.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError5) {}
    try
    {
      tmp[GraphTaskState.State_PostToAlbum.ordinal()] = 9;
    }
    catch (NoSuchFieldError localNoSuchFieldError6) {}
    try
    {
      tmp[GraphTaskState.State_PostTwitter.ordinal()] = 8;
    }
    catch (NoSuchFieldError localNoSuchFieldError7) {}
    try
    {
      tmp[GraphTaskState.State_UploadPhoto.ordinal()] = 6;
    }
    catch (NoSuchFieldError localNoSuchFieldError8) {}
    try
    {
      tmp[GraphTaskState.State_WebAuthenticate.ordinal()] = 7;
    }
    catch (NoSuchFieldError localNoSuchFieldError9) {}
    stateOrdinals = tmp;
    return tmp;
  }
  
  /**
   * After case 3 this returns the value fetched from the redirect server rather than the one
   * passed to the constructor.
   */
  public final String getRefreshToken() {
    return this.refreshToken;
  }
  
  @Override
  public final void run() {
    try {
      for (;;) {
        if (this.cancelled) {
          return;
        }
        // Cleared before the step, so a wake request made while the step runs is still set at the
        // wait below; it then skips the await, and the request is not lost.
        this.wakeRequested = false;
        // State_Idle maps to 1, and states 7 to 9 have empty cases, so these states only reach the
        // wait.
        switch (buildStateOrdinals()[this.state.ordinal()]) {
        // When the refresh fails, a fresh nonce becomes the OAuth state, and the authorization URL
        // goes to onLoginRequired. stateNonce is kept so case 3 can fetch the resulting code.
        case 2: 
          if (!refreshAccessToken()) {
            this.stateNonce = FormUtil.createNonce();
            // access_type=offline asks Google for a refresh token, and approval_prompt=force shows
            // the consent screen again so that one is issued each time.
            String url = "https://accounts.google.com/o/oauth2/auth?client_id=" + this.clientId + "&redirect_uri=" + FormUtil.urlEncode(this.redirectUri) + "&scope=http://picasaweb.google.com/data/" + "&response_type=code&state=" + this.stateNonce + "&access_type=offline" + "&approval_prompt=force";
            this.callback.onLoginRequired(url);
          } else {
            this.callback.onAuthChecked(true);
          }
          break;
        case 3: 
          // The value fetched under sid=stateNonce is stored as the refresh token and checked in the
          // next pass.
          String code = super.fetchUrl(this.redirectUri + "?sid=" + this.stateNonce);
          boolean returnValue = false;
          if (code != null)
          {
            this.refreshToken = code;
            returnValue = true;
          }
          if (returnValue) {
            this.state = GraphTaskState.State_CheckToken;
            // Check the new token right away without waiting for a signal
            continue;
          } else {
            this.callback.onAuthChecked(false);
          }
          break;
        case 4: 
          // Receives true even when the album JSON failed to parse.
          this.callback.onAlbumsLoaded(loadAlbumList());
          break;
        case 5: 
          // A failed creation stores null here, so a later upload goes to the default album.
          this.albumId = createAlbum();
          this.callback.onAlbumAdded(this.albumId != null, this.albumId);
          break;
        case 6: 
          // There is no break: control falls through the empty cases 7 to 9 and leaves the switch,
          // with the same effect as breaking.
          this.callback.onPosted(uploadPhoto());
        case 7: 
        case 8: 
        case 9: 
        }
        // Checked again after the step so that a cancel during it ends the loop without waiting.
        if (this.cancelled) {
          break;
        }
        // The await is skipped when a wake was already requested. When await returns, for a signal
        // or a spurious wakeup, the loop runs whatever state is current again.
        this.lock.lock();
        try {
          if (!this.wakeRequested) {
            this.condition.await();
          }
          this.wakeRequested = false;
        } finally {
          this.lock.unlock();
        }
      }
    }
    catch (Exception ex)
    {
      // Any exception, including an interrupt during await, ends the worker loop; the lock is
      // released before.
      ex.printStackTrace();
    }
  }
}
