/*
 * Shows either a login view or a compose view depending on a login flag kept in shared
 * preferences, signs the user in with a three-step OAuth exchange, and posts a status with an
 * optional image through twitter4j. Settings arrive as intent extras. Login fetches a request
 * token on a background thread and opens TwitterAuthActivity. onActivityResult then trades the
 * returned verifier for an access token, which is saved with the user's name. Posting builds a
 * fresh client from the saved token in an AsyncTask, reports 0 or 1 to TwitterSDK's listener, and
 * finishes; leaving with back before posting reports 3.
 */
package com.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.util.FacebookResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterCoreActivity extends Activity {

	/**
	 * Refers to this activity, so the anonymous click listener can use it as a Context.
	 */
	private Activity activity = null;

	private String consumerKey = null;
	private String consumerSecret = null;
	private String callbackUrl = null;
	/**
	 * Holds the key name from the com_twitter_oauth_verifier resource, not a verifier value; it is
	 * the extra key for the result of TwitterAuthActivity.
	 */
	private String oAuthVerifier = null;
	private String sdkContent = null;
	private String fileAddress = null;
	private String contentUrl = null;

	private View loginLayout;
	private View shareLayout;

	private TextView userName;
	private EditText shareEditText;
	private ImageView shareImageView;
	/**
	 * Decoded from fileAddress in setUIContent; when it is not null it is attached to the post as
	 * a PNG.
	 */
	private Bitmap shareBitmap = null;

	// Shared Preferences
	private static SharedPreferences sharedPreferences;

	// Twitter
	private static Twitter twitter;
	/**
	 * Set by the login thread. It must be the same token that is passed with the verifier in
	 * onActivityResult.
	 */
	private static RequestToken requestToken;

	// Preference Constants
	private static final String PREF_NAME = "data_twitter_pref";
	private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	/**
	 * This flag alone decides whether setUIContent shows the login layout or the share layout.
	 */
	private static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_loggedin";
	private static final String PREF_USER_NAME = "twitter_user_name";

	private static ProgressDialog pDialog;

	public static final int TWITTER_AUTH_REQUEST_CODE = 100;

	/**
	 * isPost becomes true only after a post that did not throw. Until then a back press reports a
	 * cancel.
	 */
	private boolean isPost = false;
	private boolean isError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before initViews and setUIContent, because it assigns sharedPreferences and
		// fileAddress, which both use.
		initTwitterConfigs();
		setContentView(FacebookResourceUtil.getLayoutId(this,
				"com_twitter_core_layout"));
		initViews();

		boolean isLoggedIn = sharedPreferences.getBoolean(
				PREF_KEY_TWITTER_LOGIN, false);
		setUIContent(isLoggedIn);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// Reads the verifier under the resource-defined key. The request code is not checked,
			// so any OK result is treated as the auth result.
			String verifier = data.getExtras().getString(oAuthVerifier);
			try {
				// Makes a network request on the main thread, which the permit-all StrictMode
				// policy set in initTwitterConfigs allows.
				AccessToken accessToken = twitter.getOAuthAccessToken(
						requestToken, verifier);
				saveTwitterInfo(accessToken);
				// Re-reads the flag instead of assuming success: saveTwitterInfo sets it only if
				// showUser succeeded, otherwise the login layout stays.
				setUIContent(sharedPreferences.getBoolean(
						PREF_KEY_TWITTER_LOGIN, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setUIContent(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Reports a cancel to the listener when leaving with back before posting
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero means a held back key reports the cancel once, not once for every
		// repeat event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !isPost) { 
			if(TwitterSDK.getPostListener() != null){
				TwitterSDK.getPostListener().onPost(3, "post cancel");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Initializing views
	 */
	private void initViews() {
		loginLayout = (RelativeLayout) findViewById(FacebookResourceUtil.getId(
				this, "login_layout"));
		shareLayout = (LinearLayout) findViewById(FacebookResourceUtil.getId(
				this, "share_layout"));
		shareEditText = (EditText) findViewById(FacebookResourceUtil.getId(this,
				"share_text"));
		userName = (TextView) findViewById(FacebookResourceUtil.getId(this,
				"user_name"));
		shareImageView = (ImageView) findViewById(FacebookResourceUtil.getId(
				this, "share_image"));

		/**
		 * Login button click event A button which allows user to login to
		 * twitter
		 * */
		View loginButton = findViewById(FacebookResourceUtil.getId(this,
				"btn_login"));

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginToTwitter();
			}
		});

		View shareButton = findViewById(FacebookResourceUtil.getId(this,
				"btn_share"));
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isError = false;
				isPost = false;
				String mountContent = "";
				String userContent = shareEditText.getText().toString();
				// Example: text "Hi" with sdkContent "Game" gives "Hi(Game)"; empty text gives
				// "Game"; both empty gives "".
				if (userContent != null && userContent.length() > 0) {
					if (sdkContent != null && sdkContent.length() > 0) {
						mountContent = userContent + "(" + sdkContent + ")";
					} else {
						mountContent = userContent;
					}
				} else {
					if (sdkContent != null && sdkContent.length() > 0) {
						mountContent = sdkContent;
					}
				}	

				if (contentUrl != null && contentUrl.length() > 0) {
					// With contentUrl "u", "Hi(Game)" becomes "Hi(Game)\nu". A URL alone gives
					// "\nu", which is non-empty and is posted.
					mountContent += ("\n" + contentUrl);
				}
				
				if (mountContent.length() > 0) {
					new updateTwitterStatus().execute(mountContent);
				} else {
					Toast.makeText(activity, "Message is empty!!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void initTwitterConfigs() {
		activity = this;
		consumerKey = getIntent().getStringExtra("consumerKey");
		consumerSecret = getIntent().getStringExtra("consumerSecret");
		callbackUrl = getIntent().getStringExtra("callbackUrl");
		// TwitterAuthActivity reads this static value to detect the redirect, so it must be set
		// before the login flow starts.
		TwitterAuthActivity.callbackUrl = callbackUrl;
		oAuthVerifier = getString(FacebookResourceUtil.getStringId(this,
				"com_twitter_oauth_verifier"));
		sdkContent = getIntent().getStringExtra("content");
		fileAddress = getIntent().getStringExtra("fileAddress");
		contentUrl = getIntent().getStringExtra("contentUrl");

		// Permits all operations on the main thread, including the network calls made from
		// onActivityResult.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// Only warns with a toast; the activity keeps running with the missing values.
		if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
			Toast.makeText(this, "Twitter key or secret not configured",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Save Twitter info if success
	 */
	private void saveTwitterInfo(AccessToken accessToken) {

		long userID = accessToken.getUserId();

		User user;
		try {
			// Network lookup for the display name. If it throws, nothing is stored, and the login
			// flag stays false.
			user = twitter.showUser(userID);
			String username = user.getName();

			/* Storing oAuth tokens to shared preferences */
			SharedPreferences.Editor e = sharedPreferences.edit();
			e.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
			e.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
			e.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
			e.putString(PREF_USER_NAME, username);
			// commit writes synchronously, so the flag is stored before onActivityResult reads it
			// back.
			e.commit();
		} catch (TwitterException e) {
			e.printStackTrace();
		} 
	}

	private void loginToTwitter() {

		boolean isLoggedIn = sharedPreferences.getBoolean(
				PREF_KEY_TWITTER_LOGIN, false);

		// When already logged in, the button does nothing.
		if (!isLoggedIn) {

			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();

			new Thread() {
				@Override
				public void run() {
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(consumerKey);
					builder.setOAuthConsumerSecret(consumerSecret);

					Configuration configuration = builder.build();

					TwitterFactory factory = new TwitterFactory(configuration);
					// Stored in the static field so that onActivityResult can finish the exchange
					// with the same client.
					twitter = factory.getInstance();

					try {
						// Requests the token with the callback URL, so the authorization page
						// later redirects to a URL that TwitterAuthActivity recognises.
						requestToken = twitter
								.getOAuthRequestToken(callbackUrl);

						Intent intent = new Intent(activity,
								TwitterAuthActivity.class);
						intent.putExtra("extra_url",
								requestToken.getAuthenticationURL());

						// The dialog is dismissed on both paths, so a failed token request does
						// not leave it blocking the screen.
						pDialog.dismiss();
						startActivityForResult(intent, TWITTER_AUTH_REQUEST_CODE);

					} catch (Exception e) {
						e.printStackTrace();
						pDialog.dismiss();
					}
				}
			}.start();

		}

	}

	private void setUIContent(boolean isLoggedIn) {

		if (isLoggedIn) {
			loginLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.VISIBLE);

			/* show content here */
			String username = sharedPreferences.getString(PREF_USER_NAME, "");
			userName.setText(getResources().getString(
					FacebookResourceUtil.getStringId(this, "com_twitter_hello"))
					+ " " + username);
			// Reset on each call so that a bitmap from an earlier call is not attached when the
			// file is now missing.
			shareBitmap = null; //init
			if (fileAddress != null && fileAddress.length() > 0) {
				File file = new File(fileAddress);
				if (file.exists() && file.isFile()) {
					// decodeFile returns null for a file it cannot decode; the post then carries
					// no media.
					shareBitmap = BitmapFactory.decodeFile(fileAddress);
					shareImageView.setVisibility(View.VISIBLE);
					shareImageView.setImageBitmap(shareBitmap);
					shareImageView.invalidate();
				} else {
					shareImageView.setVisibility(View.GONE);
				}
			} else {
				shareImageView.setVisibility(View.GONE);
			} 

		} else {

			loginLayout.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.GONE);
		}
	}

	private class updateTwitterStatus extends AsyncTask<String, String, Void> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(TwitterCoreActivity.this);
			pDialog.setMessage("Posting to Twitter...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Posting the status, with the image if any
		 * */
		@Override
		protected Void doInBackground(String... args) {

			// The composed text built by the share button's click listener.
			String status = args[0];
			try {

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(consumerKey);
				builder.setOAuthConsumerSecret(consumerSecret);

				// Access Token
				String access_token = sharedPreferences.getString(
						PREF_KEY_OAUTH_TOKEN, "");
				// Access Token Secret
				String acces_token_secret = sharedPreferences.getString(
						PREF_KEY_OAUTH_SECRET, "");

				// Uses the stored token pair; missing keys fall back to empty strings.
				AccessToken accessToken = new AccessToken(access_token,
						acces_token_secret);
				// A local client built straight from the stored token, so posting does not depend
				// on the static client from the login flow.
				Twitter twitter = new TwitterFactory(builder.build())
						.getInstance(accessToken);
				StatusUpdate statusUpdate = new StatusUpdate(status);
				if (shareBitmap != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect; the bytes are
					// buffered in memory to give setMedia a stream.
					shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					InputStream is = new ByteArrayInputStream(
							out.toByteArray());
					statusUpdate.setMedia("png", is);
				} 

				twitter.updateStatus(statusUpdate);
			} catch (Exception e) {
				e.printStackTrace();
				// Keeps isPost false in onPostExecute, which reports the failure.
				isError = true;
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog,
		 * report the result and close
		 * */
		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			shareEditText.setText("");
			// isError is set only when doInBackground threw, so any exception during posting is
			// reported as status 1.
			if(!isError){
				isPost = true;
			}
			if(TwitterSDK.getPostListener() != null){
				if(isPost){
					TwitterSDK.getPostListener().onPost(0, "post success");
				}else{
					TwitterSDK.getPostListener().onPost(1, "post error");
				}
			}
			// Finishes after both success and failure, so the user returns to the calling activity
			// either way.
			finish();
		}

	}

}
