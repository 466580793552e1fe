/*
 * Runs the same state-driven worker loop as the Picasa uploader, here to post a photo to TwitPic
 * and then tweet it, signing every OAuth 1.0 HMAC-SHA1 request by hand. The token check signs a
 * verify_credentials GET with the stored access token; on failure it obtains a request token and
 * sends the authorize URL to onLoginRequired. The next step fetches a verifier from the callback
 * server by request token, swaps it for a new access token pair and goes straight back to the
 * check. The upload step sends the photo as multipart data to TwitPic, authorized by a
 * verify_credentials signature, then posts the returned text and link as a status update. One
 * OAuthSigner serves all of these, and the album states only report failure.
 */
package com.solmero.camerax.upload;

import com.solmero.camerax.UploadCallbacks;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.json.JSONObject;

import oauth.signing.hmac.sha1.OAuthSigner;

public final class TwitterUploader
  extends GraphApiTask
{
  /**
   * Lazily built lookup from each GraphTaskState ordinal to the case label of run's switch, shared
   * by all instances.
   */
  private static int[] stateOrdinals;
  private String consumerKey = null;
  private String requestToken = null;
  /**
   * Created by the request-token step of case 2 and reused unchanged in the access-token request
   * of case 3.
   */
  private String nonce = null;
  private String callbackUrl = null;
  /**
   * Shared by every signed request. Each use sets both the base string and the key just before
   * getSignature, because the key varies by step: consumerSecret& for the request token,
   * consumerSecret&requestTokenSecret for the access token, and consumerSecret&accessTokenSecret
   * otherwise.
   */
  private OAuthSigner signer = null;
  private String accessToken = null;
  private String consumerSecret = null;
  private String requestTokenSecret = null;
  private String accessTokenSecret = null;
  /**
   * Sent to TwitPic as the key form field.
   */
  private String twitpicKey = null;
  
  public TwitterUploader(UploadCallbacks callback, String accessToken, String accessTokenSecret, String twitpicKey, String consumerKey, String consumerSecret, String callbackUrl)
  {
    super(callback);
    this.accessToken = accessToken;
    this.accessTokenSecret = accessTokenSecret;
    this.twitpicKey = twitpicKey;
    this.consumerKey = consumerKey;
    this.consumerSecret = consumerSecret;
    this.callbackUrl = callbackUrl;
    this.signer = new OAuthSigner();
    // Every signing below resets the key, so this initial value is never the one used.
    this.signer.setKey(consumerSecret);
  }
  
  /**
   * Uploads the photo to TwitPic, then posts the returned text and link as a status. Returns true
   * only when both requests succeed; any failure, a cancel, or a reply missing url or text gives
   * false.
   */
  private boolean uploadPhotoToTwitter()
  {
    this.callback.onStarted();
    long t = FormUtil.timestamp();
    String n = FormUtil.createNonce();
    String url = "https://api.twitter.com/1/account/verify_credentials.json";
    String url_e = FormUtil.urlEncode(url);
    
    String consumer_key_e = FormUtil.urlEncode(this.consumerKey);
    String n_e = FormUtil.urlEncode(n);
    String oauth_token_e = FormUtil.urlEncode(this.accessToken);
    // Parameters appear in alphabetical order, as OAuth 1.0 requires, with '=' and '&' written
    // already encoded as %3D and %26.
    String signatureBase = "GET&" + url_e + "&" + "oauth_consumer_key%3D" + consumer_key_e + "%26" + "oauth_nonce%3D" + n_e + "%26" + "oauth_signature_method%3D" + "HMAC-SHA1" + "%26" + "oauth_timestamp%3D" + t + "%26" + "oauth_token%3D" + oauth_token_e + "%26" + "oauth_version%3D" + "1.0";
    
    this.signer.setBaseString(signatureBase);
    // This signature is for a GET of the verify_credentials URL, not for the TwitPic request that
    // carries it.
    this.signer.setKey(this.consumerSecret + "&" + this.accessTokenSecret);
    
    // The header repeats the same nonce and timestamp as the base string so that the signature
    // matches; the realm is not part of the signed parameters.
    String header = "OAuth realm=\"http://api.twitter.com/\", oauth_nonce=\"" + n_e + "\", " + "oauth_signature_method=\"" + "HMAC-SHA1" + "\", " + "oauth_timestamp=\"" + t + "\", " + "oauth_consumer_key=\"" + consumer_key_e + "\", " + "oauth_token=\"" + oauth_token_e + "\", " + "oauth_signature=\"" + FormUtil.urlEncode(this.signer.getSignature()) + "\", " + "oauth_version=\"" + "1.0" + "\"";
    
    Hashtable<String, String> fields = new Hashtable<String, String>();
    fields.put("key", this.twitpicKey);
    fields.put("message", this.message);
    // The boundary must not occur anywhere inside the file or the form fields, or the receiver
    // would split the body there.
    String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
    
    // This text precedes the file bytes, and the trailer closes the body after them.
    String multipartHeader = buildMultipartBody(boundary, fields, "media", FormUtil.getFileName(this.photoPath), FormUtil.getMimeType(this.photoPath));
    
    // The trailer is 4 + 32 + 4 = 40 bytes.
    String trailer = "\r\n--" + boundary + "--\r\n";
    try
    {
      long fileSize = FormUtil.getFileSize(this.photoPath);
      HttpURLConnection connection = (HttpURLConnection)new URL("https://api.twitpic.com/2/upload.json").openConnection();
      connection.setDoOutput(true);
      connection.setDoInput(true);
      // The declared length must equal the bytes written. For example, a 300-byte header, a
      // 50000-byte file and the 40-byte trailer give 50340. The cast to int limits the body to
      // below 2^31 bytes.
      long length = multipartHeader.getBytes().length + trailer.getBytes().length + fileSize;
      connection.setFixedLengthStreamingMode((int)length);
      connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
      connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
      connection.setRequestProperty("Content-Length", Long.toString(length));
      connection.setRequestProperty("Authorization", header);
      // Names the URL whose signature the Authorization header carries, so that TwitPic can check
      // those credentials against it.
      connection.setRequestProperty("X-Auth-Service-Provider", "https://api.twitter.com/1/account/verify_credentials.json");
      OutputStream os = connection.getOutputStream();
      this.callback.onProgress(0L, fileSize);
      
      InputStream is = null;
      
      int bufferSize = 20000;
      byte[] buffer = new byte[bufferSize];
      FileInputStream source = new FileInputStream(this.photoPath);
      // The header goes out before the first chunk, and the trailer is written even after a cancel
      // breaks the loop.
      os.write(multipartHeader.getBytes());
      long uploaded = 0L;
      for (;;)
      {
        int bytesRead = source.read(buffer);
        if (bytesRead == -1) {
          break;
        }
        os.write(buffer, 0, bytesRead);
        uploaded += bytesRead;
        this.callback.onProgress(uploaded, fileSize);
        if (this.cancelled) {
          break;
        }
      }
      os.write(trailer.getBytes());
      source.close();
      int ch = 0;
      // A non-200 status or a cancel during the upload throws into the catch below, so no status
      // is posted.
      if ((connection.getResponseCode() != HttpURLConnection.HTTP_OK) || (this.cancelled)) {
        throw new Exception();
      }
      StringBuffer response = new StringBuffer();
      is = connection.getInputStream();
      for (;;)
      {
        ch = is.read();
        if (ch == -1) {
          break;
        }
        response.append((char)ch);
      }
      is.close();
      os.close();
      connection.disconnect();
      
      // getString throws when url or text is missing, which also ends in the catch and returns
      // false. With text Hi and url U, message becomes "Hi U".
      JSONObject obj = new JSONObject(response.toString());
      String photoUrl = obj.getString("url");
      this.message = (obj.getString("text") + " " + photoUrl).trim();
      if (photoUrl == null) {
        return false;
      }
      // The status update is a separate signed request, so it gets a fresh timestamp and nonce.
      t = FormUtil.timestamp();
      n = FormUtil.createNonce();
      url = "https://api.twitter.com/1/statuses/update.json";
      url_e = FormUtil.urlEncode(url);
      consumer_key_e = FormUtil.urlEncode(this.consumerKey);
      n_e = FormUtil.urlEncode(n);
      oauth_token_e = FormUtil.urlEncode(this.accessToken);
      
      // The status is a form parameter, so it is signed too. It is encoded twice because the
      // encoded parameter string is itself encoded inside the base string.
      signatureBase = "POST&" + url_e + "&" + "oauth_consumer_key%3D" + consumer_key_e + "%26" + "oauth_nonce%3D" + n_e + "%26" + "oauth_signature_method%3D" + "HMAC-SHA1" + "%26" + "oauth_timestamp%3D" + t + "%26" + "oauth_token%3D" + oauth_token_e + "%26" + "oauth_version%3D" + "1.0" + "%26" + "status%3D" + FormUtil.urlEncode(FormUtil.urlEncode(this.message));
      this.signer.setBaseString(signatureBase);
      this.signer.setKey(this.consumerSecret + "&" + this.accessTokenSecret);
      
      header = "OAuth " + "oauth_nonce=\"" + n_e + "\", " + "oauth_signature_method=\"" + "HMAC-SHA1" + "\", " + "oauth_timestamp=\"" + t + "\", " + "oauth_consumer_key=\"" + consumer_key_e + "\", " + "oauth_token=\"" + oauth_token_e + "\", " + "oauth_signature=\"" + FormUtil.urlEncode(this.signer.getSignature()) + "\", " + "oauth_version=\"" + "1.0" + "\"";
      
      NameValue headers[] = new NameValue[1];
      headers[0] = new NameValue("Authorization", header);
      String result = super.httpPostForm(url, new NameValue[] { new NameValue("status", this.message) }, headers, true);
      return result != null;
    }
    catch (Exception ex) {}
    return false;
  }
  
  /**
   * Same table as the Picasa uploader: built once and cached, and any state left out of it keeps 0
   * and matches no case.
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
   * Holds either the constructor value or the token obtained in case 3.
   */
  public final String getAccessToken() {
    return this.accessToken;
  }
  
  /**
   * Together with getAccessToken(), this exposes the token pair obtained in case 3.
   */
  public final String getAccessTokenSecret() {
    return this.accessTokenSecret;
  }
  
  @Override
  public final void run() {
    try {
      for (;;) {
        if (this.cancelled) {
          return;
        }
        this.wakeRequested = false;
        // State_Idle maps to 1, and states 7 to 9 have empty cases, so these states only wait.
        switch (buildStateOrdinals()[this.state.ordinal()]) {
        // Verifies the stored access token. On success it reports true; otherwise it starts a new
        // authorization by requesting a request token.
        case 2: 
        {
          long t = FormUtil.timestamp();
          String n = FormUtil.createNonce();
          String url = "https://api.twitter.com/1/account/verify_credentials.json";
          String url_e = FormUtil.urlEncode(url);
          
          String consumer_key_e = FormUtil.urlEncode(this.consumerKey);
          String n_e = FormUtil.urlEncode(n);
          String oauth_token_e = FormUtil.urlEncode(this.accessToken);
          String signatureBase = "GET&" + url_e + "&" + "oauth_consumer_key%3D" + consumer_key_e + "%26" + "oauth_nonce%3D" + n_e + "%26" + "oauth_signature_method%3D" + "HMAC-SHA1" + "%26" + "oauth_timestamp%3D" + t + "%26" + "oauth_token%3D" + oauth_token_e + "%26" + "oauth_version%3D" + "1.0";
          
          this.signer.setBaseString(signatureBase);
          this.signer.setKey(this.consumerSecret + "&" + this.accessTokenSecret);
          
          String header = "OAuth " + "oauth_nonce=\"" + n_e + "\", " + "oauth_signature_method=\"" + "HMAC-SHA1" + "\", " + "oauth_timestamp=\"" + t + "\", " + "oauth_consumer_key=\"" + consumer_key_e + "\", " + "oauth_token=\"" + oauth_token_e + "\", " + "oauth_signature=\"" + FormUtil.urlEncode(this.signer.getSignature()) + "\", " + "oauth_version=\"" + "1.0" + "\"";
          
          NameValue headers[] = new NameValue[1];
          headers[0] = new NameValue("Authorization", header);
          // A null reply counts as a failed check, whatever the reason.
          String content = super.httpGet(url, headers);
          if (content != null) {
            this.callback.onAuthChecked(true);
          } else {
            t = FormUtil.timestamp();
            // Stored in the field, not a local variable, because case 3 signs its request with the
            // same nonce.
            this.nonce = FormUtil.createNonce();
            url = "https://api.twitter.com/oauth/request_token";
            url_e = FormUtil.urlEncode(url);
            
            String cb_e = FormUtil.urlEncode(this.callbackUrl);
            // The callback URL is encoded once in the header and twice in the base string, for the
            // same reason as the status parameter.
            String cb_double_e = FormUtil.urlEncode(cb_e);
            consumer_key_e = FormUtil.urlEncode(this.consumerKey);
            n_e = FormUtil.urlEncode(this.nonce);
            
            signatureBase = "POST&" + url_e + "&" + "oauth_callback%3D" + cb_double_e + "%26" + "oauth_consumer_key%3D" + consumer_key_e + "%26" + "oauth_nonce%3D" + n_e + "%26" + "oauth_signature_method%3D" + "HMAC-SHA1" + "%26" + "oauth_timestamp%3D" + t + "%26" + "oauth_version%3D" + "1.0";
            this.signer.setBaseString(signatureBase);
            // No token secret exists yet, so the key is the consumer secret followed by an empty
            // token secret.
            this.signer.setKey(this.consumerSecret + "&");
            header = "OAuth " + "oauth_nonce=\"" + n_e + "\", " + "oauth_callback=\"" + cb_e + "\", " + "oauth_signature_method=\"" + "HMAC-SHA1" + "\", " + "oauth_timestamp=\"" + t + "\", " + "oauth_consumer_key=\"" + consumer_key_e + "\", " + "oauth_signature=\"" + FormUtil.urlEncode(this.signer.getSignature()) + "\", " + "oauth_version=\"" + "1.0" + "\"";
            
            headers = new NameValue[1];
            headers[0] = new NameValue("Authorization", header);
            String result = super.httpPostForm(url, null, headers, true);
            String nextUrl = null;
            if (result != null) {
              // Response is form-encoded: oauth_token=...&oauth_token_secret=...&...
              int index1 = result.indexOf('&');
              // Parsing relies on oauth_token first, oauth_token_secret second and a third field
              // after them. For "oauth_token=AB&oauth_token_secret=CD&x=y", index1 is 14 and
              // index2 is 36, giving AB from 12..14 and CD from 34..36. Without a third '&',
              // index2 is -1 and substring throws, which ends run's loop.
              int index2 = result.indexOf('&', index1 + 1);
              this.requestToken = result.substring("oauth_token=".length(), index1);
              this.requestTokenSecret = result.substring(index1 + "oauth_token_secret".length() + 2, index2);
              nextUrl = "https://api.twitter.com/oauth/authorize?oauth_token=" + this.requestToken;
            }
            if (nextUrl != null) {
              // The authorization URL goes to onLoginRequired. requestToken and requestTokenSecret are
              // kept for case 3.
              this.callback.onLoginRequired(nextUrl);
            } else {
              this.callback.onAuthChecked(false);
            }
          }
          break;
        }
        case 3: 
        {
          // The callback server is asked, by request token, for the verifier the user approved;
          // null means no verifier is available.
          String code = super.fetchUrl(this.callbackUrl + "?sid=" + this.requestToken);
          if (code == null) {
            this.callback.onAuthChecked(false);
          }
          else {
            // Only the timestamp is new; the nonce is the one stored by the request-token step.
            long t = FormUtil.timestamp();
            
            String url = "https://api.twitter.com/oauth/access_token";
            String url_e = FormUtil.urlEncode(url);
            
            String consumer_key_e = FormUtil.urlEncode(this.consumerKey);
            String n_e = FormUtil.urlEncode(this.nonce);
            String oauth_token_e = FormUtil.urlEncode(this.requestToken);
            String oauth_verifier_e = FormUtil.urlEncode(code);
            String signatureBase = "POST&" + url_e + "&" + "oauth_consumer_key%3D" + consumer_key_e + "%26" + "oauth_nonce%3D" + n_e + "%26" + "oauth_signature_method%3D" + "HMAC-SHA1" + "%26" + "oauth_timestamp%3D" + t + "%26" + "oauth_token%3D" + oauth_token_e + "%26" + "oauth_verifier%3D" + oauth_verifier_e + "%26" + "oauth_version%3D" + "1.0";
            
            this.signer.setBaseString(signatureBase);
            // The access-token request is signed with the request token secret from case 2.
            this.signer.setKey(this.consumerSecret + "&" + this.requestTokenSecret);
            String osig = this.signer.getSignature();
            String header = "OAuth " + "oauth_nonce=\"" + n_e + "\", " + "oauth_signature_method=\"" + "HMAC-SHA1" + "\", " + "oauth_timestamp=\"" + t + "\", " + "oauth_consumer_key=\"" + consumer_key_e + "\", " + "oauth_token=\"" + oauth_token_e + "\", " + "oauth_verifier=\"" + oauth_verifier_e + "\", " + "oauth_signature=\"" + FormUtil.urlEncode(osig) + "\", " + "oauth_version=\"" + "1.0" + "\"";
            NameValue headers[] = new NameValue[1];
            headers[0] = new NameValue("Authorization", header);
            String result = super.httpPostForm(url, null, headers, true);
            boolean returnValue = false;
            if (result != null) {
              returnValue = true;
              // Same positional parsing as the request-token reply: "&oauth_token_secret=" is 20
              // characters, so for "oauth_token=AB&oauth_token_secret=CD&x=y" the secret again
              // spans 34..36.
              int index1 = result.indexOf('&');
              int index2 = result.indexOf('&', index1 + 1);
              this.accessToken = result.substring(("oauth_token=").length(), index1);
              this.accessTokenSecret = result.substring(index1 + ("&oauth_token_secret=").length(), index2);
            }
            
            if (returnValue) {
              // The next pass runs case 2 with the new pair and reports true there if
              // verify_credentials accepts it.
              this.state = GraphTaskState.State_CheckToken;
              // Check the new token right away without waiting for a signal
              continue;
            } else {
              this.callback.onAuthChecked(false);
            }
          }
          break;
        }
        // Twitter has no albums, so both album states answer with failure at once.
        case 4: 
          this.callback.onAlbumsLoaded(false);
          break;
        case 5: 
          this.callback.onAlbumAdded(false, null);
          break;
        case 6: 
          // There is no break: control falls through the empty cases 7 to 9 and leaves the switch.
          this.callback.onPosted(uploadPhotoToTwitter());
        case 7: 
        case 8: 
        case 9: 
        }
        // Checked after the step so that a cancel during it ends the loop without waiting.
        if (this.cancelled) {
          break;
        }
        this.lock.lock();
        try {
          // await is entered only when no wake arrived since the step began; any return from it
          // runs the current state again.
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
      // Exceptions thrown by a step, such as the substring failures in token parsing, stop the
      // worker after the trace is printed.
      ex.printStackTrace();
    }
  }
}
