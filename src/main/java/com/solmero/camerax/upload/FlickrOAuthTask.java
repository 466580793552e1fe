/*
 * Runs Flickr work on a worker thread: run loops over the inherited state, does that state's work,
 * reports the outcome through the callback, then waits on the inherited lock's condition until
 * woken or cancelled. Login follows OAuth 1.0 with HMAC-SHA1 signatures. A stored access token is
 * checked with flickr.test.login. If that fails, a request token is obtained and an authorize URL
 * is handed out. State_LoadTokenFromServer later trades the verifier for a new access token and
 * checks it again. testLogin and the token exchange set userId, which loadPhotosets sends, and
 * uploadPhoto can add the uploaded photo to a photoset.
 */
package com.solmero.camerax.upload;

import com.solmero.camerax.UploadCallbacks;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the http://www.flickr.com/services/api.
 */
public final class FlickrOAuthTask extends GraphApiTask {
    private String consumerKey;                     //!< The consumer key identifies the application
    private String consumerSecret;                  //!< The consumer secret identifies the application
    private String callbackUrl;                     //!< The URL to send the application login result to
    private String userId = null;                   //!< The Flickr ID of the logged-in user
    private String requestToken;                    //!< The request token is used to obtain an access token
    private String requestTokenSecret;              //!< The request token secret is used to obtain an access token
    private String accessToken;                     //!< The access token is used for all the API calls
    private String accessTokenSecret;               //!< The access token secret is used to sign the API calls


    /**
     * The access token pair may be stale or empty, since State_CheckToken verifies it before use.
     * callbackUrl is used twice: as the oauth_callback of the request token, and as the base URL
     * from which the verifier is later fetched with a sid query.
     */
    public FlickrOAuthTask(UploadCallbacks callback, String accessToken, String accessTokenSecret, String consumerKey, String consumerSecret, String callbackUrl) {
        super(callback);
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
    }

    /**
     * Signs a flickr.test.login call with the current access token and returns true only when the
     * reply parses and carries user.id. As a side effect it stores that id in userId for later
     * photoset calls.
     */
    private boolean testLogin() {
        OAuthRequest request = new OAuthRequest(consumerSecret);
        request.method = "POST";
        request.body = "";
        request.setUrl("https://api.flickr.com/services/rest");
        request.addParam("format", "json");
        request.addParam("method", "flickr.test.login");
        request.addParam("nojsoncallback", "1");
        request.addParam("oauth_consumer_key", consumerKey);
        request.addNonce("oauth_nonce");
        request.addParam("oauth_signature_method", "HMAC-SHA1");
        request.addTimestamp("oauth_timestamp");
        request.addParam("oauth_token", accessToken);
        request.addParam("oauth_version", "1.0");
        // The HMAC-SHA1 key is the two secrets joined by "&". For example, consumer secret "cs"
        // and token secret "ts" give "cs&ts".
        request.setSigningKey(consumerSecret + "&" + accessTokenSecret);
        // The query string repeats the signed format, method and nojsoncallback values, so the
        // server checks the signature against the same values. The oauth fields travel only in the
        // Authorization header.
        String response = httpPost("https://api.flickr.com/services/rest?nojsoncallback=1&format=json&method=flickr.test.login", null, new NameValue[]{
                new NameValue("Authorization", request.buildAuthHeader())});
        // On a null reply, userId keeps whatever value it had before.
        if (response == null)
            return false;
        try {
            JSONObject obj = new JSONObject(response);
            // A reply without a user object, or with a non-string id, throws inside the try and
            // ends in false.
            userId = (String) new JSONObject(response).getJSONObject("user").get("id");
            if (userId != null)
                return true;
        }
        catch (Exception ex) {
        }
        return false;
    }

    /**
     * Needs userId from an earlier testLogin or token exchange, because user_id is both signed and
     * sent in the query. Each photoset's id and title text are appended to albumIds and albumNames
     * in the same pass, so matching indexes describe one album.
     */
    private boolean loadPhotosets() {
        OAuthRequest request = new OAuthRequest(consumerSecret);
        request.method = "POST";
        request.body = "";
        request.setUrl("https://api.flickr.com/services/rest");
        request.addParam("format", "json");
        request.addParam("method", "flickr.photosets.getList");
        request.addParam("nojsoncallback", "1");
        request.addParam("oauth_consumer_key", consumerKey);
        request.addNonce("oauth_nonce");
        request.addParam("oauth_signature_method", "HMAC-SHA1");
        request.addTimestamp("oauth_timestamp");
        request.addParam("oauth_token", accessToken);
        request.addParam("oauth_version", "1.0");
        request.addParam("user_id", userId);
        request.setSigningKey(consumerSecret + "&" + accessTokenSecret);
        String response = httpPost("https://api.flickr.com/services/rest?nojsoncallback=1&format=json&method=flickr.photosets.getList&user_id=" + userId, null,
                new NameValue[]{new NameValue("Authorization", request.buildAuthHeader())});
        if (response == null)
            return false;
        try {
            // A parse error, such as an error reply without photosets, stops the loop and keeps
            // the entries added so far, and the method returns false, as for a null response.
            // Entries are appended, and nothing here clears earlier ones.
            JSONArray albumList = new JSONObject(response).getJSONObject("photosets").getJSONArray("photoset");
            for (int index = 0; index < albumList.length(); index++) {
                JSONObject albumTitle = albumList.getJSONObject(index).getJSONObject("title");
                albumIds.add((String)albumList.getJSONObject(index).get("id"));
                albumNames.add((String)albumTitle.get("_content"));
            }
        }
        catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Calls onStarted before any network work. It then streams a multipart POST made of a text
     * preamble, the file in 20000-byte blocks and a closing delimiter, reporting progress after
     * each block. On HTTP 200 it optionally adds the photo to albumId. The reply of the addPhoto
     * call is not checked, so the result reflects the upload step.
     */
    private boolean uploadPhoto() {
        callback.onStarted();
        OAuthRequest request = new OAuthRequest(consumerSecret);
        request.method = "POST";
        request.body = "";
        request.setUrl("https://api.flickr.com/services/upload/");
        // The signed parameter set mirrors the form fields put in params below. The file part
        // itself is not signed.
        request.addParam("description", message);
        request.addParam("format", "json");
        request.addParam("is_public", "1");
        request.addParam("nojsoncallback", "1");
        request.addParam("oauth_consumer_key", consumerKey);
        request.addNonce("oauth_nonce");
        request.addParam("oauth_signature_method", "HMAC-SHA1");
        request.addTimestamp("oauth_timestamp");
        request.addParam("oauth_token", accessToken);
        request.addParam("oauth_version", "1.0");
        request.addParam("title", message);
        request.setSigningKey(consumerSecret + "&" + accessTokenSecret);
        Hashtable params = new Hashtable();
        params.put("description", message);
        params.put("title", message);
        params.put("is_public", "1");
        params.put("format", "json");
        params.put("nojsoncallback", "1");
        // The same boundary string goes into the Content-Type header, the preamble and the closing
        // delimiter, and all three must agree.
        String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
        String body = buildMultipartBody(boundary, params, "photo", FormUtil.getFileName(photoPath), FormUtil.getMimeType(photoPath));
        String ending = "\r\n--" + boundary + "--\r\n";
        long uploaded = 0;
        try {
            long filesize = FormUtil.getFileSize(photoPath);
            URL url = new URL("https://api.flickr.com/services/upload/");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            int bytesRead = 0, blockSize = 20000;
            // The declared length must equal the bytes actually written. For example, a 300-byte
            // preamble, a 40-byte ending and a 1,000,000-byte file give 1,000,340. Both text parts
            // use the same getBytes call as the writes below, so the counts match.
            long size = body.getBytes().length + ending.getBytes().length + filesize;
            // The total is cast to int for fixed-length streaming, so it has to fit in an int.
            urlConnection.setFixedLengthStreamingMode((int) size);
            urlConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
            urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
            urlConnection.setRequestProperty("Content-Length", Long.toString(size));
            urlConnection.setRequestProperty("Authorization", request.buildAuthHeader());
            OutputStream post = urlConnection.getOutputStream();
            // Reports 0 of filesize before the first byte is sent.
            callback.onProgress(uploaded, filesize);
            byte[] buffer = new byte[blockSize];
            InputStream in = new FileInputStream(photoPath);
            post.write(body.getBytes());
            // A 45,000-byte file reads as blocks of 20000, 20000 and 5000, so progress is reported
            // as 20000, 40000 and 45000.
            while ((bytesRead = in.read(buffer)) != -1) {
                post.write(buffer, 0, bytesRead);
                uploaded += bytesRead;
                callback.onProgress(uploaded, filesize);
                // Cancelling stops after the current block. The ending is still written, and the
                // response check below then turns the cancellation into a false result.
                if (cancelled)
                    break;
            }
            post.write(ending.getBytes());
            in.close();
            // A non-200 status or a cancellation throws a bare Exception, which the catch below
            // maps to false.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK || cancelled)
                throw new Exception();
            StringBuffer jsonSb = new StringBuffer();
            InputStream stream = urlConnection.getInputStream();
            int charCode;
            // Each byte is appended as one char, so reply bytes are not decoded as a multi-byte
            // charset.
            while ((charCode = stream.read()) != -1)
                jsonSb.append((char)charCode);
            stream.close();
            post.close();
            urlConnection.disconnect();
            if (albumId != null && albumId.length() > 0) {
                String json = jsonSb.toString();
                // The offset 9 is the length of "<photoid>". If either tag is absent, indexOf
                // gives -1, substring throws, and the method returns false even though the file
                // was sent.
                String photoid = json.substring(json.indexOf("<photoid>") + 9, json.indexOf("</photoid>"));
                // A fresh request gets its own nonce and timestamp, so the upload's values are not
                // reused.
                request = new OAuthRequest(consumerSecret);
                request.method = "POST";
                request.body = "";
                request.setUrl("https://api.flickr.com/services/rest");
                request.addParam("format", "json");
                request.addParam("method", "flickr.photosets.addPhoto");
                request.addParam("nojsoncallback", "1");
                request.addParam("oauth_consumer_key", consumerKey);
                request.addNonce("oauth_nonce");
                request.addParam("oauth_signature_method", "HMAC-SHA1");
                request.addTimestamp("oauth_timestamp");
                request.addParam("oauth_token", accessToken);
                request.addParam("oauth_version", "1.0");
                request.addParam("photo_id", photoid);
                request.addParam("photoset_id", albumId);
                request.setSigningKey(consumerSecret + "&" + accessTokenSecret);
                NameValue[] headers = new NameValue[]{ new NameValue("Authorization", request.buildAuthHeader()) };
                // photo_id and photoset_id are both signed above and sent as form fields.
                httpPost("https://api.flickr.com/services/rest?nojsoncallback=1&format=json&method=flickr.photosets.addPhoto",
                        new NameValue[]{ new NameValue("photo_id", photoid), new NameValue("photoset_id", albumId) },
                        headers);
            }
        }
        catch (final Exception ex) {
            return false;
        }
        return true;
    }

    @Override
    public final void run() {
        try {
            while (!cancelled) {
                // Clearing the flag first means a wake request that arrives while the state runs
                // is seen below, and the wait is skipped.
                wakeRequested = false;

                // Apart from the jump after a successful token exchange, this loop never changes
                // state, so each pass repeats the current state's work.
                switch (state) {
                    case State_CheckToken: {
                        if (!testLogin()) {
                            String redirectUrl = null;
                            OAuthRequest request = new OAuthRequest(consumerSecret);
                            request.method = "POST";
                            request.body = "";
                            request.setUrl("https://www.flickr.com/services/oauth/request_token");
                            request.addParam("oauth_callback", callbackUrl);
                            request.addParam("oauth_consumer_key", consumerKey);
                            request.addNonce("oauth_nonce");
                            request.addParam("oauth_signature_method", "HMAC-SHA1");
                            request.addTimestamp("oauth_timestamp");
                            request.addParam("oauth_version", "1.0");
                            // No token secret exists yet, so the key is the consumer secret
                            // followed by a bare "&".
                            request.setSigningKey(consumerSecret + "&");
                            String requestTokenReply = httpPost("https://www.flickr.com/services/oauth/request_token", null, new NameValue[]{ new NameValue("Authorization", request.buildAuthHeader()) });
                            if (requestTokenReply != null) {
                                // skip "oauth_callback_confirmed=true&oauth_token=" and "&oauth_token_secret="
                                String params = requestTokenReply.substring(42, requestTokenReply.length());
                                // For params "AB&oauth_token_secret=CD", the token is "AB". The
                                // offset 20 on the next line skips "&oauth_token_secret=" and
                                // leaves the secret "CD". This depends on the reply keeping that
                                // field order.
                                requestToken = params.substring(0, params.indexOf("&"));
                                requestTokenSecret = params.substring(params.indexOf("&") + 20, params.length());
                                // perms=write asks for write access, which upload and photoset
                                // changes need.
                                redirectUrl = "https://www.flickr.com/services/oauth/authorize?perms=write&oauth_token=" + requestToken;
                            }
                            // A redirect URL is handed to onLoginRequired for the caller to open, and
                            // onAuthChecked is not called in that case.
                            if (redirectUrl != null) {
                                callback.onLoginRequired(redirectUrl);
                                break;
                            }
                            // Reached only when the request-token call returned null, so no
                            // authorize URL could be built.
                            callback.onAuthChecked(false);
                            break;
                        }
                        callback.onAuthChecked(true);
                        break;
                    }

                    case State_LoadTokenFromServer: {
                        boolean result = false;
                        // The body fetched from the callback server is used verbatim as the
                        // verifier. It is keyed by requestToken, so State_CheckToken must have
                        // produced a request token on an earlier pass.
                        String verifier = fetchUrl(callbackUrl + "?sid=" + requestToken);
                        if (verifier != null) {
                            OAuthRequest request = new OAuthRequest(consumerSecret);
                            request.method = "POST";
                            request.body = "";
                            request.setUrl("https://www.flickr.com/services/oauth/access_token");
                            request.addParam("oauth_consumer_key", consumerKey);
                            request.addNonce("oauth_nonce");
                            request.addParam("oauth_signature_method", "HMAC-SHA1");
                            request.addTimestamp("oauth_timestamp");
                            request.addParam("oauth_token", requestToken);
                            request.addParam("oauth_verifier", verifier);
                            request.addParam("oauth_version", "1.0");
                            // Signed with the request token secret, not the access token secret.
                            request.setSigningKey(consumerSecret + "&" + requestTokenSecret);
                            String accessTokenString = httpPost("https://www.flickr.com/services/oauth/access_token", null, new NameValue[]{new NameValue("Authorization", request.buildAuthHeader())});
                            if (accessTokenString != null) {
                                // The offset 13 skips "&oauth_token=". The slice ends before
                                // "&username=". For a reply
                                // "fullname=A&oauth_token=T&oauth_token_secret=S&user_nsid=U1&username=u",
                                // the slice is "T&oauth_token_secret=S&user_nsid=U1", which gives
                                // token "T", secret "S" and userId "U1". The offset 11 skips
                                // "&user_nsid=".
                                String token = accessTokenString.substring(accessTokenString.indexOf("&oauth_token=") + 13, accessTokenString.indexOf("&username="));
                                accessToken = token.substring(0, token.indexOf("&oauth_token_secret="));
                                accessTokenSecret = token.substring(token.indexOf("&oauth_token_secret=") + 20, token.indexOf("&user_nsid="));
                                // The nsid is percent-decoded before it is stored, because it is
                                // later sent as user_id.
                                userId = URLDecoder.decode(token.substring(token.indexOf("&user_nsid=") + 11, token.length()));
                                result = true;
                            }
                        }
                        if (result) {
                            // verify the new token right away without waiting for a signal
                            state = GraphTaskState.State_CheckToken;
                            // continue skips both the cancellation check and the wait. testLogin
                            // then runs with the new token and sets userId again.
                            continue;
                        }
                        // A missing verifier and a null access-token reply are both reported the
                        // same way.
                        callback.onAuthChecked(false);
                        break;
                    }

                    case State_LoadAlbumList:
                        callback.onAlbumsLoaded(loadPhotosets());
                        break;

                    case State_AddAlbum:
                        // Album creation is not performed here, and every request reports failure
                        // with a null id.
                        callback.onAlbumAdded(false, null);
                        break;

                    case State_UploadPhoto:
                        callback.onPosted(uploadPhoto());
                        break;

                    default:
                        break;
                }

                // Checked after the work so that a cancelled task does not block on the condition.
                if (cancelled) {
                    break;
                }

                lock.lock();
                try {
                    if (!wakeRequested) {
                        // A spurious wakeup simply reruns the current state. An interrupt ends
                        // the thread through the outer catch, with the lock released.
                        condition.await();
                    }
                    // Cleared under the lock so that the wake just consumed does not skip the next
                    // wait.
                    wakeRequested = false;
                } finally {
                    lock.unlock();
                }
            }
        }
        catch (Exception ex) {
            // After this the loop is left, and the thread ends without a further callback.
            ex.printStackTrace();
        }
    }

    /**
     * After a successful exchange these return the new token pair. The caller can keep it and pass
     * it to the constructor next time, so that State_CheckToken succeeds without a new login.
     */
    public final String getAccessToken() {
        return accessToken;
    }

    public final String getAccessTokenSecret() {
        return accessTokenSecret;
    }
}
