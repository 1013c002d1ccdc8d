/*
 * Renews an OAuth token by posting a refresh_token grant to the Salesforce login token endpoint
 * and asking for an XML reply. The reply is handled as plain text: if it contains error, the error
 * and error_description texts go into a thrown error. If it contains access_token, five tag values
 * are decoded into outputs, an ExpiresIn value in seconds is added, and the output record is
 * pushed. Any other reply also throws. getInfo lists the inputs and outputs in the rsb:info
 * format.
 */
package SylaVik;

public class SfRefreshToken extends BaseOperation implements OperationInfo {

  /**
   * Returns the whole description as one XML string, with the SSL outputs from sslOutputsXml
   * placed just before the closing tag.
   */
  public String getInfo() {
      return "<rsb:info desc='Refreshes the oauth token, returning a new oauth token or session id.'>" +
      		
  		  "<ns prefix='sf' name='http://www.connector-vendor.example/ns?SfOps/v1/'/>" +

  	   "<input name='refresh_token' desc='The refresh token used to retrieve a new oauth token or session id with.' required='true' />" +
  	   "<input name='consumer_key'     desc='The consumer key associated with the Remote Access app.' required='true' />" +
  	   "<input name='consumer_secret'  desc='The consumer secret associated with the Remote Access app.' />" +
       "<input name='sessiontimeout'  desc='The Session Timeout defined in the salesforce Security Controls in minutes.' values='15,30,60,120,240,480,720' default='120' />" + 
       "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>" +
       "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>" +
  	   "<output name='instance_url' desc='Instance of Salesforce the OAuth token is valid for.' />" +
  	   "<output name='oauthaccesstoken' desc='The OAuth token.' />" +
  	   "<output name='id' desc='Id associated with the OAuth Token.' />" +
  	   "<output name='issued_at' desc='When the OAuth Token was issued.' />" +
  	   "<output name='signature' desc='Signature of the OAuth Token.' />" +
  	   sslOutputsXml +				
       "</rsb:info>";
  }

  public void run(ConnectorContext context) throws ConnectorException {
	  	  
    // The requester takes the context's settings and is closed in the finally block, whether the
    // post returns or throws.
    HttpRequester http = new HttpRequester(context.getSettings()); 
    try 
    {  		
		// Builds a form-encoded body with URL-encoded values; client_secret is left out entirely
		// when empty, and the refresh token is taken from oauthrefreshtoken, with refresh_token as
		// the fallback passed to valueOrDefault.
		http.setPostData("grant_type=refresh_token&client_id=" + StringUtil.urlEncode(context.getInput("consumer_key")) +  
				(StringUtil.isNullOrEmpty(context.getInput("consumer_secret")) ? 	""  :"&client_secret=" +
						StringUtil.urlEncode(context.getInput("consumer_secret"))) +
				"&refresh_token=" + StringUtil.urlEncode(StringUtil.valueOrDefault(context.getInput("oauthrefreshtoken"), context.getInput("refresh_token"))) + "&format=xml");			
		
		context.getInput("logfile");

         // The body comes back as a string, and the branches below tell failure from success only
         // by searching it for error and then access_token.
         String Url = http.post(  
			         "https://login.salesforce.com/services/oauth2/token");
      	// The error check runs first, so a reply containing both words is treated as a failure.
      	if (Url.indexOf("error") > 0) {
            int limitStart = 0;
      		int limitEnd = 0;
            String limitType= "An error occurred!";
         	limitStart = Url.indexOf("<error>");
         	limitEnd = Url.indexOf("</error>");
      		if ( limitEnd > limitStart ) {
      			// The offset 7 is the length of the opening error tag; for a reply with
      			// invalid_grant inside that tag, the message becomes Salesforce returned error:
      			// invalid_grant.
      			limitType = Url.substring(limitStart + 7, limitEnd);
      			if (!StringUtil.isNullOrEmpty(limitType)) {
      				limitType = "Salesforce returned error: " + limitType;
      			}
      		}

   		    String limitDesc = "No description available";
         	limitStart = Url.indexOf("<error_description>");
         	limitEnd = Url.indexOf("</error_description>");
      		 // When either tag is absent, the end index is not greater than the start, so the
      		 // default text stays; 19 is the length of the opening error_description tag.
      		 if (limitEnd > limitStart) {
      			 if (!StringUtil.isNullOrEmpty(Url.substring(limitStart + 19, limitEnd))) {
      				 limitDesc = Url.substring(limitStart + 19, limitEnd);
      			 }
      		}
      		// Both texts are XML-decoded before being placed into the message template under code
      		// 500.
      		throw ErrorBuilder.createError("500", "{0} The description was: {1}", new Object[] {StringUtil.xmlDecode(limitType), StringUtil.xmlDecode(limitDesc)});
      	} else if (Url.indexOf("access_token") > 0) {
      		
      	    int limitStart = 0;
      		int limitEnd = 0;
        	limitStart = Url.indexOf("<access_token>");
        	limitEnd = Url.indexOf("</access_token>");
      		// Each offset equals the length of the opening tag it skips: 14 for access_token and
      		// instance_url, 4 for id, and 11 for issued_at and signature.
      		context.setOutput("oauthaccesstoken", StringUtil.xmlDecode(Url.substring(limitStart+14, limitEnd)));
 
       	    limitStart = Url.indexOf("<instance_url>");
        	limitEnd = Url.indexOf("</instance_url>");
      		context.setOutput("instance_url", StringUtil.xmlDecode(Url.substring(limitStart + 14, limitEnd)));
      		
       	    limitStart = Url.indexOf("<id>");
        	limitEnd = Url.indexOf("</id>");
      		context.setOutput("id", StringUtil.xmlDecode(Url.substring(limitStart + 4, limitEnd)));

       	    limitStart = Url.indexOf("<issued_at>");
        	limitEnd = Url.indexOf("</issued_at>");
      		context.setOutput("issued_at", StringUtil.xmlDecode(Url.substring(limitStart + 11, limitEnd)));
      		
       	    limitStart = Url.indexOf("<signature>");
        	limitEnd = Url.indexOf("</signature>");
      		context.setOutput("signature", StringUtil.xmlDecode(Url.substring(limitStart + 11, limitEnd)));

			  // session timeout is given in minutes, ExpiresIn in seconds
			  int sessionTimeoutInt = StringUtil.parseInt(context.getInput("sessiontimeout"), 120) * 60;  
			  // With the default of 120 minutes, ExpiresIn becomes 7200; an input of 30 gives
			  // 1800.
			  context.setOutput("ExpiresIn", StringUtil.intToString(sessionTimeoutInt)); 
               
      		// Called last, once all six outputs are set, so the pushed record carries every one of
      		// them.
      		context.pushOutput();
      	} else {
      		// Reached when the reply contains neither word, for example an empty body.
      		throw ErrorBuilder.createError("500", "Could not understand the response from Salesforce! Try to enable logging for more information.", new Object[0]);
      	}  		
      } finally {
    	  http.close();
      }  
  }  
 
}
