/*
 * Runs a single upload. onCreate finds the views and reads the service name and picture path from
 * the intent. It then builds the matching worker from the stored tokens, the app's registration
 * values and a per-service relay path, and starts that worker's token check. Everything a worker
 * needs from the screen goes through one UploadCallbacks bound to this activity and service. Both
 * ways out pass through cancelUpload, which stops the worker before the activity finishes.
 */
package com.solmero.camerax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.solmero.camerax.upload.FacebookTask;
import com.solmero.camerax.upload.FlickrOAuthTask;
import com.solmero.camerax.upload.GraphApiTask;
import com.solmero.camerax.upload.PicasaUploader;
import com.solmero.camerax.upload.TwitterUploader;

/**
 * Uploads one picture to the service named in the intent. The worker checks the stored token,
 * the web view shows the service's login page when it fails, and the dialogs of UploadCallbacks
 * lead through message, album and upload.
 */
public class WebuploaderActivity extends Activity {
	/**
	 * Intent extra keys. WebUploadClickListener writes both and onCreate reads them, so both sides
	 * must use these constants.
	 */
	static final String EXTRA_SERVICE = "service";
	static final String EXTRA_PATH = "path";

	/** the app's own relay: takes the login redirects and hands the tokens to the workers */
	static final String RELAY_URL = "https://relay.camerax.example/";
	/** the app's registrations with the services */
	static final String FACEBOOK_APP_ID = "camerax-facebook-app";
	static final String FLICKR_KEY = "camerax-flickr-key";
	static final String FLICKR_SECRET = "camerax-flickr-secret";
	static final String PICASA_CLIENT_ID = "camerax-picasa-client";
	static final String PICASA_CLIENT_SECRET = "camerax-picasa-secret";
	static final String TWITTER_KEY = "camerax-twitter-key";
	static final String TWITTER_SECRET = "camerax-twitter-secret";
	static final String TWITPIC_KEY = "camerax-twitpic-key";

	CameraProSettings settings = null;
	/**
	 * Created together with the activity, so it posts to the thread that runs onCreate, which is
	 * the main thread.
	 */
	Handler handler = new Handler();
	/**
	 * Holds whichever worker the switch builds, typed as GraphApiTask; cancelUpload calls cancel
	 * on it.
	 */
	GraphApiTask uploader = null;
	String uploadServiceName = null;
	/** the upload's progress dialog while it shows */
	ProgressDialog progressDialog = null;
	WebView webView = null;
	View webContainer = null;
	View loadingView = null;
	ProgressBar progressBar = null;
	Button okButton = null;
	/** path of the picture to upload */
	String picturePath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webuploader);

		settings = CameraProSettings.getInstance(this);
		webView = (WebView)findViewById(R.id.upload_webView);
		webContainer = findViewById(R.id.upload_webContainer);
		loadingView = findViewById(R.id.upload_loading);
		progressBar = (ProgressBar)findViewById(R.id.upload_progress);
		okButton = (Button)findViewById(R.id.upload_btnOk);

		// The services' login pages are shown inside this view, so JavaScript is switched on
		// before anything loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new InPageWebViewClient(this, (byte)0));
		okButton.setOnClickListener(new LoginDoneListener(this));

		// Only stored here; it is null if the intent carries no path.
		picturePath = getIntent().getStringExtra(EXTRA_PATH);
		// valueOf needs the exact enum name. A null extra or an unknown name throws here, before
		// any worker exists.
		UploadService service = UploadService.valueOf(getIntent().getStringExtra(EXTRA_SERVICE));
		uploadServiceName = service.name();
		// One callbacks object per screen, handed to whichever worker is built below.
		UploadCallbacks callbacks = new UploadCallbacks(this, service);

		switch (service) {
			// Each worker gets the tokens saved from an earlier login, the registration values and
			// its own relay path. Flickr and Twitter also get a stored token secret, and Twitter
			// gets an extra key.
			case Facebook:
				// the relay answers redirectUri + "=" + state
				uploader = new FacebookTask(callbacks, settings.facebookToken, FACEBOOK_APP_ID, RELAY_URL + "facebook?sid");
				break;
			case Flickr:
				uploader = new FlickrOAuthTask(callbacks, settings.flickrToken, settings.flickrTokenSecret, FLICKR_KEY, FLICKR_SECRET, RELAY_URL + "flickr");
				break;
			case Picasa:
				uploader = new PicasaUploader(callbacks, settings.picasaToken, PICASA_CLIENT_ID, PICASA_CLIENT_SECRET, RELAY_URL + "picasa");
				break;
			case Twitter:
				uploader = new TwitterUploader(callbacks, settings.twitterToken, settings.twitterTokenSecret, TWITPIC_KEY, TWITTER_KEY, TWITTER_SECRET, RELAY_URL + "twitter");
				break;
		}
		// Started last, once the views, the picture path and the worker are all in place.
		uploader.startCheckToken();
	}

	/** Stops the worker and ends the activity. */
	final void cancelUpload() {
		// The worker is cancelled before finish so that it does not outlive the screen.
		uploader.cancel();
		finish();
	}

	/** Saves the tokens and the last album, then ends like cancelUpload. */
	final void closeUpload() {
		// Saving has to come first, because cancelUpload finishes the activity.
		settings.saveSettings(this);
		cancelUpload();
	}
}
