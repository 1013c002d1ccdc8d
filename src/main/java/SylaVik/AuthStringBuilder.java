package SylaVik;

class AuthStringBuilder extends AuthStringBase {
	/**
	 * Builds the authentication string, encoded unless the encoding mode is -1.
	 * @param user The user name.
	 * @param domain Not used.
	 * @param token The authentication token; "Bearer " is prefixed when missing.
	 * @return The authentication string.
	 */
	public String buildAuthString(String user, String domain, String token){
		if(!token.startsWith("Bearer "))
			token = "Bearer " + token;
		
		// Fields end with (char)1 and the string ends with two of them, e.g. user "a", token "t"
		// gives "user=a", 1, "auth=Bearer t", 1, 1.
		String authStr = "user=" + user + (char)1
            + "auth=" + token + (char)1 + (char)1;

		if(encodingMode != -1)
            authStr = EncodingUtil.toText(EncodingUtil.encode(EncodingUtil.toBytes(authStr), false));
		
		return authStr;
	}

}
