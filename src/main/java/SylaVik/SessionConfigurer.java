/*
 * Builds Salesforce connection settings in prop from the language service's "_connection" record.
 * applyConnectionSettings copies credentials and derives the login URL. It logs in only when no
 * usable cached session exists, then sets the session id and server URL, letting OAuth values
 * override. Login results are written back into the connection record, so later calls reuse the
 * cached session until its stored expiry passes.
 */
package SylaVik;

import java.util.Date;

public class SessionConfigurer
	{
	public static void applyConnectionSettings(
		InputContext inputContext,
		JsonRecord prop)
		throws RsbException
		{
		LanguageService ls = (LanguageService) inputContext.getService("language.service");
		JsonRecord connectionProps = ls.getRecord("_connection");

		// copy general properties
		if ( !StringUtil.isEmpty(connectionProps
			.get("user")) )
			prop.set("user",
				connectionProps.get("user"));
		if ( !StringUtil.isEmpty(connectionProps
			.get("password")) )
			prop.set("password",
				connectionProps.get("password"));
		// securitytoken takes precedence; either one ends up under the accesstoken key.
		if ( !StringUtil.isEmpty(connectionProps
			.get("securitytoken")) )
			prop.set("accesstoken",
				connectionProps.get("securitytoken"));
		else if ( !StringUtil.isEmpty(connectionProps
			.get("accesstoken")) )
			prop.set("accesstoken",
				connectionProps.get("accesstoken"));

		if ( !StringUtil.isEmpty(connectionProps
			.get("allornone")) )
			{
			prop.set("allornone",
				connectionProps.get("allornone"));
			}

		String loginUrl = "https://www.salesforce.com/services/Soap/c/29.0";

		if ( !StringUtil.isEmpty(connectionProps
			.get("loginurl")) )
			loginUrl
				=
				connectionProps.get("loginurl");

		if ( !StringUtil.isEmpty(connectionProps
			.get("usesandbox")) )
			{
			if ( StringUtil.toBoolean(connectionProps
				.get("usesandbox"),
				false) )
				{
				if ( loginUrl.indexOf("://") > 0
					&&
					loginUrl.toLowerCase().indexOf("/services/") > loginUrl
						.indexOf("://") )
					{
					loginUrl
						=
						loginUrl.substring(0,
							loginUrl.indexOf("://") + 3)
							+
							"test.salesforce.com"
							+
							loginUrl.substring(loginUrl
								.toLowerCase()
								.indexOf("/services/"));
					}
				else
					{
					loginUrl = "https://test.salesforce.com/services/Soap/c/29.0";
					}
				}
			}

		prop.set("loginurl",
			loginUrl);

		prop.set("UseHTTPKeepAlive",
			"true");

		StringUtil.copySettings(prop,
			connectionProps);

		if ( !StringUtil.isEmpty(connectionProps
			.get("httptestfile")) )
			prop.set("__httptestfile",
				connectionProps.get("httptestfile"));

		// -1 means no session. 1 means a cached session and server both exist, which skips login
		// unless a stored expiry below says otherwise.
		int timeout = - 1;
		if ( !StringUtil.isEmpty(connectionProps
			.get("_sfsession")) && !StringUtil.isEmpty(connectionProps
			.get("_sfserver")) )
			timeout
				=
				1;

		// Passed to login; it is replaced only when the setting is integer text.
		int sessionTimeout = 10;
		if ( !StringUtil.isEmpty(connectionProps
			.get("sessiontimeout")) )
			{
			if ( StringUtil.isInteger(connectionProps
				.get("sessiontimeout")) )
				{
				sessionTimeout
					=
					StringUtil.toInt(connectionProps
						.get("sessiontimeout"));
				}
			}

		// The stored expiry is epoch milliseconds. compareTo gives 1 while it lies ahead and 0 or
		// -1 once reached, overriding the value above. Non-numeric text makes parseLong throw.
		if ( !StringUtil.isEmpty(connectionProps
			.get("_sessiontimeout")) )
			{
			Date now = new Date();
			String s = connectionProps.get("_sessiontimeout");
			Date tmp = new Date();
			tmp.setTime(Long.parseLong(s));
			timeout
				=
				tmp.compareTo(now);
			}

		// Logs in only when a user is set and initiateOAuth is not true, then caches the session,
		// server and expiry for later calls.
		if ( timeout < 1 )
			{
			if ( !StringUtil.isEmpty(connectionProps
				.get("user")) && !StringUtil.toBoolean(connectionProps
				.get("initiateOAuth"),
				false) )
				{
				SalesforceLogin li = new SalesforceLogin();
				li.login(inputContext,
					prop,
					sessionTimeout);
				connectionProps.set(
					"_sfsession",
					li.sessionId);
				connectionProps.set(
					"_sfserver",
					li.serverUrl);
				connectionProps.set(
					"_sessiontimeout",
					li.expiration);
				}
			}


		if ( !StringUtil.isEmpty(connectionProps
			.get("_sfsession")) )
			prop.set("sessionid",
				connectionProps.get("_sfsession"));
		if ( !StringUtil.isEmpty(connectionProps
			.get("_sfserver")) )
			prop.set("serverurl",
				connectionProps.get("_sfserver"));

		// Set after the cached session values, so OAuth tokens win when both are present.
		if ( !StringUtil.isEmpty(connectionProps
			.get("oauthaccesstoken")) )
			prop.set("sessionid",
				connectionProps.get("oauthaccesstoken"));
		if ( !StringUtil.isEmpty(connectionProps
			.get("oauthserverurl")) )
			prop.set("serverurl",
				connectionProps.get("oauthserverurl"));

		if ( !StringUtil.isEmpty(connectionProps
			.get("oauthrefreshtoken")) )
			prop.set("refresh_token",
				connectionProps.get("oauthrefreshtoken"));

		// The client id and secret are each written under two keys.
		if ( !StringUtil.isEmpty(connectionProps
			.get("oauthclientid")) )
			{
			prop.set("consumer_key",
				connectionProps.get("oauthclientid"));
			prop.set("oauth_client_id",
				connectionProps.get("oauthclientid"));
			}

		if ( !StringUtil.isEmpty(connectionProps
			.get("oauthclientsecret")) )
			{
			prop.set("consumer_secret",
				connectionProps.get("oauthclientsecret"));
			prop.set("oauth_client_secret",
				connectionProps.get("oauthclientsecret"));
			}

		if ( !StringUtil.isEmpty(connectionProps
			.get("callbackurl")) )
			prop.set("callbackurl",
				connectionProps.get("callbackurl"));
		}

	/**
	 * Reads "connectionobject" from the same "_connection" record used above.
	 */
	public static String getConnectionObject(
		InputContext ctx)
		throws RsbException
		{
		return ( (LanguageService) ctx
			.getService("language.service") )
			.getRecord("_connection").get("connectionobject");
		}
	}
