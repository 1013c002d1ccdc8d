/*
 * Holds OAuth request settings: strings, a signing-method code and two parameter tables. The two
 * static factories fill it from an InputContext's settings or from a JsonRecord item. Most string
 * setters replace null with the empty string, or with "1.0" for version, so those getters never
 * return null. The message, option and refresh-token setters store exactly what they are given.
 * Both factories read the same fixed keys and gather the "param:*" entries into parameters; only
 * the settings factory also keeps the context.
 */
package SylaVik;

import java.util.Hashtable;

/**
 * OAuth settings read from configuration keys or item keys.
 */
public class OAuthConfig {

	/**
	 * Numeric codes that setSignMethod maps the names HMAC-SHA1, RSA-SHA1 and PLAINTEXT onto.
	 */
	public final static int HMAC_SHA1 = 0;

	public final static int RSA_SHA1 = 1;

	public final static int PLAINTEXT = 2;

	public final static String EMPTY = "";

	private String accessTokenUrl = EMPTY;

	private String requestTokenUrl = EMPTY;

	private String authorizeUrl = EMPTY;

	private String verifier = EMPTY;

	/**
	 * Defaults to "1.0", and setVersion restores this value when it is given null.
	 */
	private String version = "1.0";

	private String clientId = EMPTY;

	private String clientSecret = EMPTY;

	private String callbackUrl = EMPTY;

	private String token = EMPTY;

	private String tokenSecret = EMPTY;

	/**
	 * Stays HMAC_SHA1 unless a recognised method name or an explicit code is set.
	 */
	private int signMethodCode = HMAC_SHA1;

	private String grantType = EMPTY;

	private String postData = EMPTY;

	/**
	 * Filled by both factories from the "param:*" entries; never null, because the setter
	 * substitutes an empty table.
	 */
	private Hashtable parameters = new Hashtable();

	/**
	 * Neither factory fills this table, so it holds only what callers put in it.
	 */
	private Hashtable extraParameters = new Hashtable();

	private String redirectUrl = EMPTY;

	private String successMessage = "OAuth Get Authorization Successful!";

	private String failureMessage = "OAuth Get Authorization Failed!";

	private String otherOptions = EMPTY;

	private String refreshToken = EMPTY;

	/**
	 * Stays -1 until a caller stores a status.
	 */
	private int statusCode = -1;

	/**
	 * Only fromSettings assigns this; configs built by fromItem keep null here.
	 */
	private InputContext settings;

	private byte[] privateKey;

	public OAuthConfig() {
	}

	public String getAccessTokenUrl() {
		return accessTokenUrl;
	}

	/**
	 * The same null-to-EMPTY substitution is used by the other guarded string setters, so their
	 * getters return "" rather than null.
	 */
	public void setAccessTokenUrl(String accessTokenUrl) {
		if (accessTokenUrl == null) {
			accessTokenUrl = EMPTY;
		}
		this.accessTokenUrl = accessTokenUrl;
	}

	public String getRequestTokenUrl() {
		return requestTokenUrl;
	}

	public void setRequestTokenUrl(String requestTokenUrl) {
		if (requestTokenUrl == null) {
			requestTokenUrl = EMPTY;
		}
		this.requestTokenUrl = requestTokenUrl;
	}

	public String getAuthorizeUrl() {
		return authorizeUrl;
	}

	public void setAuthorizeUrl(String authorizeUrl) {
		if (authorizeUrl == null) {
			authorizeUrl = EMPTY;
		}
		this.authorizeUrl = authorizeUrl;
	}

	public String getVerifier() {
		return verifier;
	}

	public void setVerifier(String verifier) {
		if (verifier == null) {
			verifier = EMPTY;
		}
		this.verifier = verifier;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		if (version == null) {
			version = "1.0";
		}
		this.version = version;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		if (clientId == null) {
			clientId = EMPTY;
		}
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		if (clientSecret == null) {
			clientSecret = EMPTY;
		}
		this.clientSecret = clientSecret;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		if (callbackUrl == null) {
			callbackUrl = EMPTY;
		}
		this.callbackUrl = callbackUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		if (token == null) {
			token = EMPTY;
		}
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		if (tokenSecret == null) {
			tokenSecret = EMPTY;
		}
		this.tokenSecret = tokenSecret;
	}

	public int getSignMethodCode() {
		return signMethodCode;
	}

	/**
	 * Any int is stored without checking, so values other than the three constants are kept as
	 * they are.
	 */
	public void setSignMethodCode(int signMethodCode) {
		this.signMethodCode = signMethodCode;
	}

	/**
	 * Matches case-insensitively: "rsa-sha1" sets RSA_SHA1, while an unknown name such as
	 * "HMAC-SHA256", an empty string or null leaves the current code unchanged.
	 */
	public void setSignMethod(String signMethod) {
		if (signMethod == null) {
			signMethod = EMPTY;
		}
		if (!StringUtil.isEmpty(signMethod)) {
			String s = signMethod.toUpperCase();
			if (s.equals("HMAC-SHA1")) {
				signMethodCode = HMAC_SHA1;
			} else if (s.equals("RSA-SHA1")) {
				signMethodCode = RSA_SHA1;
			} else if (s.equals("PLAINTEXT")) {
				signMethodCode = PLAINTEXT;
			}
		}
	}

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		if (grantType == null) {
			grantType = EMPTY;
		}
		this.grantType = grantType;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		if (postData == null) {
			postData = EMPTY;
		}
		this.postData = postData;
	}

	/**
	 * Returns the stored table itself, so a caller's changes to it change this config.
	 */
	public Hashtable getParameters() {
		return parameters;
	}

	/**
	 * Null becomes a fresh empty table, which keeps getParameters non-null.
	 */
	public void setParameters(Hashtable parameters) {
		if (parameters == null) {
			parameters = new Hashtable();
		}
		this.parameters = parameters;
	}

	public Hashtable getExtraParameters() {
		return extraParameters;
	}

	public void setExtraParameters(Hashtable extraParameters) {
		if (extraParameters == null) {
			extraParameters = new Hashtable();
		}
		this.extraParameters = extraParameters;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		if (redirectUrl == null) {
			redirectUrl = EMPTY;
		}
		this.redirectUrl = redirectUrl;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	/**
	 * Not null-guarded, unlike most setters: null is stored as given.
	 */
	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public void setFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	public String getOtherOptions() {
		return otherOptions;
	}

	public void setOtherOptions(String otherOptions) {
		this.otherOptions = otherOptions;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Not null-guarded, so a missing refresh_token from either factory can leave this null.
	 */
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Reads each fixed setting key through the guarded setters, so absent settings fall back to
	 * the defaults, e.g. a missing sign_method keeps HMAC_SHA1. Redirect URL, messages, status,
	 * private key and extra parameters are left untouched.
	 */
	public static OAuthConfig fromSettings(InputContext context) throws RsbException {
		OAuthConfig config = new OAuthConfig();
		config.setAccessTokenUrl(context.getSetting("access_token_url"));
		config.setVerifier(context.getSetting("verifier"));
		config.setVersion(context.getSetting("version"));
		config.setClientId(context.getSetting("client_id"));
		config.setClientSecret(context.getSetting("client_secret"));
		config.setCallbackUrl(context.getSetting("callback_url"));
		config.setToken(context.getSetting("token"));
		config.setTokenSecret(context.getSetting("token_secret"));
		config.setSignMethod(context.getSetting("sign_method"));
		config.setGrantType(context.getSetting("grant_type"));
		config.setPostData(context.getSetting("post_data"));
		Hashtable keyValuePairs = StringUtil.getMatchingValues(context.getSettingsRecord(),
				"param:*");
		// Collect the param:* values as parameters.
		config.setParameters(keyValuePairs);
		config.setAuthorizeUrl(context.getSetting("authorize_url"));
		config.setRequestTokenUrl(context.getSetting("request_token_url"));
		config.setOtherOptions(context.getSetting("other_options"));
		config.setRefreshToken(context.getSetting("refresh_token"));

		// Keeps the source context so that code holding the config can read further settings
		// later.
		config.setSettings(context);
		return config;
	}

	/**
	 * Mirrors fromSettings key for key but reads from the record, and it does not keep the record
	 * as settings.
	 */
	public static OAuthConfig fromItem(JsonRecord context) throws RsbException {
		OAuthConfig config = new OAuthConfig();
		config.setAccessTokenUrl(context.getValue("access_token_url"));
		config.setVerifier(context.getValue("verifier"));
		config.setVersion(context.getValue("version"));
		config.setClientId(context.getValue("client_id"));
		config.setClientSecret(context.getValue("client_secret"));
		config.setCallbackUrl(context.getValue("callback_url"));
		config.setToken(context.getValue("token"));
		config.setTokenSecret(context.getValue("token_secret"));
		config.setSignMethod(context.getValue("sign_method"));
		config.setGrantType(context.getValue("grant_type"));
		config.setPostData(context.getValue("post_data"));
		Hashtable keyValuePairs = StringUtil.getMatchingValues(context,
				"param:*");
		// Collect the param:* values as parameters.
		config.setParameters(keyValuePairs);
		config.setAuthorizeUrl(context.getValue("authorize_url"));
		config.setRequestTokenUrl(context.getValue("request_token_url"));
		config.setOtherOptions(context.getValue("other_options"));
		config.setRefreshToken(context.getValue("refresh_token"));
		return config;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	/**
	 * Stores the caller's array reference, so later changes to that array are visible through
	 * getPrivateKey.
	 */
	public void setPrivateKey(byte[] privateKey) {
		this.privateKey = privateKey;
	}

	public InputContext getSettings() {
		return settings;
	}

	public void setSettings(InputContext settings) {
		this.settings = settings;
	}
}
