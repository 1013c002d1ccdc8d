/*
 * Runs one of two OAuth steps, chosen by the operationname input: it builds the authorization URL
 * the user visits, or posts the returned code to the token endpoint and outputs the tokens and
 * derived URLs. Both paths first copy the inputs into an item that OAuthConfig reads, and later
 * values come from that config. The token path requires a verifier and closes its HttpRequester
 * however the exchange ends.
 */
package SylaVik;

/**
 * The OAuth operations: salesforceGetUserAuthorizationURL builds the URL where the user grants the app
 * access; salesforceAuth exchanges the code (verifier) given there for an access token.
 */
public class SalesforceAuth extends BaseOperation implements OperationInfo {
	static final String AUTHORIZE_URL = "https://login.salesforce.com/services/oauth2/authorize";
	static final String TOKEN_URL = "https://login.salesforce.com/services/oauth2/token";

	public String getInfo() {
		return "<rsb:info desc='Gets the OAuth authorization URL, or exchanges its verifier for an access token.'>"
				+ "<ns prefix='sf' name='http://www.belvomex.com/ns?SfOps/v1/'/>"
				+ "<input name='consumer_key' desc='The client id of the app.' required='true'/><input name='consumer_secret'/>"
				+ "<input name='callbackurl' desc='The page to return to after the authorization.'/><input name='scope'/>"
				+ "<input name='grant_type' values='Implicit,Code'/><input name='verifier'/><input name='api_version' default='21.0'/>"
				+ "<input name='sessiontimeout' default='120'/><output name='*'/></rsb:info>";
	}

	public void execute(ConnectorContext ctx) throws ConnectorException {
		// Inputs are renamed into an item that OAuthConfig.fromItem turns into the config; both
		// endpoint URLs are fixed.
		JsonRecord in = ctx.getInput(), item = new JsonRecord();
		item.set("client_id", in.get("consumer_key"));
		item.set("client_secret", in.get("consumer_secret"));
		item.set("callback_url", in.get("callbackurl"));
		item.set("verifier", in.get("verifier"));
		item.set("grant_type", in.get("grant_type"));
		item.set("authorize_url", AUTHORIZE_URL);
		item.set("access_token_url", TOKEN_URL);
		OAuthConfig config = OAuthConfig.fromItem(item);
		if (StringUtil.isEmpty(config.getClientId()))
			throw ErrorBuilder.createError("QueryException", "The OAuthClientId connection property must be specified.", new Object[0]);
		if ("salesforceGetUserAuthorizationURL".equalsIgnoreCase(in.get("operationname"))) {
			if (StringUtil.isEmpty(config.getCallbackUrl()))
				throw ErrorBuilder.createError("QueryException", "The 'callbackurl' input attribute must be specified.", new Object[0]);
			String scope = in.get("scope");
			// An implicit grant type, in any letter case, asks for response_type=token and every
			// other value for code; scope is appended only when given.
			ctx.setOutput("url", config.getAuthorizeUrl() + "?response_type=" + ("implicit".equalsIgnoreCase(config.getGrantType()) ? "token" : "code")
					+ "&client_id=" + StringUtil.urlEncode(config.getClientId()) + "&redirect_uri=" + StringUtil.urlEncode(config.getCallbackUrl())
					+ (StringUtil.isEmpty(scope) ? "" : "&scope=" + StringUtil.urlEncode(scope)));
			ctx.pushOutput();
			return;
		}
		if (StringUtil.isEmpty(config.getVerifier()))
			throw ErrorBuilder.createError("QueryException", "The 'verifier' input attribute must be specified.", new Object[0]);
		HttpRequester http = new HttpRequester(ctx.getSettings());
		try {
			http.setContentType("application/x-www-form-urlencoded");
			// format=xml is requested because value() reads the answer as XML under /OAuth; the
			// client secret is sent only when set.
			http.setPostData("grant_type=authorization_code&code=" + StringUtil.urlEncode(config.getVerifier()) + "&client_id="
					+ StringUtil.urlEncode(config.getClientId()) + (StringUtil.isEmpty(config.getClientSecret()) ? "" : "&client_secret="
					+ StringUtil.urlEncode(config.getClientSecret())) + "&redirect_uri=" + StringUtil.urlEncode(config.getCallbackUrl()) + "&format=xml");
			XmlCursor answer = new XmlCursor();
			answer.load(http.post(config.getAccessTokenUrl()));
			// An error element in the answer becomes a 500 error carrying the description, which
			// is null when absent.
			String error = value(answer, "error");
			if (error != null)
				throw ErrorBuilder.createError("500", "{0} The description was: {1}", new Object[] { "Salesforce returned error: " + error, value(answer, "error_description") });
			String instance = value(answer, "instance_url"), id = value(answer, "id");
			// The org id is the id URL's segment after /id/, up to its last slash:
			// .../id/00Dx/005y gives 00Dx.
			String org = id == null ? "" : id.substring(id.indexOf("/id/") + 4, id.lastIndexOf('/'));
			ctx.setOutput("oauthaccesstoken", value(answer, "access_token"));
			ctx.setOutput("oauthrefreshtoken", value(answer, "refresh_token"));
			ctx.setOutput("instance_url", instance);
			// The SOAP server URL joins the instance URL, api_version (21.0 when empty) and the
			// org id.
			ctx.setOutput("oauthserverurl", instance + "/services/Soap/c/" + StringUtil.valueOrDefault(in.get("api_version"), "21.0") + "/" + org);
			ctx.setOutput("id", id);
			ctx.setOutput("issued_at", value(answer, "issued_at"));
			ctx.setOutput("signature", value(answer, "signature"));
			ctx.setOutput("scope", value(answer, "scope"));
			// ExpiresIn is the sessiontimeout input in minutes turned into seconds, not a value
			// from the answer: the default 120 gives 7200.
			ctx.setOutput("ExpiresIn", StringUtil.intToString(StringUtil.parseInt(in.get("sessiontimeout"), 120) * 60));
			ctx.pushOutput();
		} finally {
			http.close();
		}
	}

	/** The text of an element of the OAuth answer, null if it has none. */
	private static String value(XmlCursor answer, String name) {
		// Any failure to move to the element or read it, such as a missing element, yields null,
		// which the error check above relies on.
		try {
			answer.moveTo("/OAuth/" + name);
			return answer.getValue();
		} catch (Exception e) {
			return null;
		}
	}
}
