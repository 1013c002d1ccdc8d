/*
 * Posts a batch of records to an existing Salesforce bulk job named by the id input. execute first
 * ensures a session, then builds an sObjects XML document. The records come either from a supplied
 * aggregate, whose row elements become sObject elements, or from new:* inputs, where each value
 * index is one record. The document is posted with the session header to a batch URL derived from
 * serverUrl, and the parsed reply is handed to traverseNodes. describe documents the inputs that
 * are accepted.
 */
package SylaVik;

public class SalesforceBatchOperation extends BaseOperation implements Operation 
{
  public SalesforceBatchOperation()
  {
  }
  

  /**
   * Returns rsb:info markup listing the login, SSL, proxy, firewall, logging and batch inputs, and
   * appends the shared SSL outputs from sslOutputsXml before the closing tag.
   */
  public String describe()
  {
    return "<rsb:info desc='Creates a batch update, insert, or delete and adds it to the specified job.'>"
         + "<ns prefix='sf' name='http://www.belvomex.com/ns?SfOps/v1/'/>"
         + "<input name='serverurl' desc='Server URL from the login response. Needed if providing sessionid, otherwise provide loginurl, user and password.' />"
         + "<input name='loginurl'  desc='URL to the Salesforce server used for logging in. Needed if providing user and password to this call.' default='https://www.salesforce.com/services/Soap/c/21.0' source='sf_loginurl' />"
         + "<input name='sessionid' desc='Session ID from the login response. If this is unknown, enter your user and password in the respective fields to login.' />"
         + "<input name='user'      desc='Your Salesforce user name. This is required if no serverurl and sessionid have been provided.' source='sf_user' />"
         + "<input name='password'  desc='Your Salesforce password. This is required if no serverurl and sessionid have been provided.' source='sf_password' />"
         + "<input name='accesstoken'  desc='Your Salesforce access token. This can optionally be appended to your password instead of being input separately. It can be obtained via your personal information on salesforce.com.' source='sf_accesstoken'/>"
         
         + "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
         + "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' values='FALSE,TRUE' default='FALSE'/>"
         + "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />"
         + "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />"
         + "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"
         + "<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />"
         + "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />"
         + "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />"
         + "<input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />"
         + "<input name='proxy_authtoken'   desc='The proxy authentication token.' />"
         + "<input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"

         + "<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />"
         + "<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />"
         + "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />"
         + "<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />"
         + "<input name='firewall_type'     desc='The type of the firewall.' values='TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='TUNNEL'/>"
         
         + "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/>"
         
         + "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/>"

         + "<input name=internalconfig#     desc='Sets a configuration setting on component.'/>"

         + "<input name='id' desc='The id of the job.' required='true' />"        
         + "<input name='aggregate' desc='The xml aggregate to use in the batch. Alternative to using the new:* syntax.' />"         
         + "<input name='new:*' desc='Field values for the entry. Each index denotes a new entry.' />"
         
         + "<output name='*' desc='Further output varies dependent upon the query.' />"
         + sslOutputsXml
         + "</rsb:info>";
  }


  public void execute(InputContext ctx) throws RsbException
  {  
    // Input tracing happens only while tracing is enabled.
    if (CommonUtil.isTracing())
      CommonUtil.traceInputs(ctx, (String[]) null);

    context = ctx;
    
    String id  = context.getValue("id");    

    // Runs before the request is built, and the request reads the sessionId and serverUrl fields.
    ensureSession(ctx);

    // create XML batch
    String aggregate;
    
    {
      String fullaggregate = ctx.getValue("aggregate");
      if (!CommonUtil.isEmpty(fullaggregate))
      {
        // Row tags are matched in any letter case and renamed to sObject. The next two steps then
        // strip the outer element. For example, "<items><row><Name>A</Name></row></items>" becomes
        // "<sObject><Name>A</Name></sObject>", which is then wrapped in the sObjects root.
        aggregate = CommonUtil.replaceRegex(fullaggregate, "<[Rr][Oo][Ww]>", "<sObject>");
        aggregate = CommonUtil.replaceRegex(aggregate, "</[Rr][Oo][Ww]>", "</sObject>");
        aggregate = aggregate.substring(aggregate.indexOf(">") + 1);
        aggregate = aggregate.substring(0, aggregate.lastIndexOf("</"));
        aggregate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><sObjects xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">" +
                    aggregate +
                    "</sObjects>";
      }
      else
      {
        // The record count is the largest value count among the new:* inputs. For example, if
        // new:Name has 2 values and new:Phone has 3, then 3 sObject elements are written.
        String[] obs = ctx.getItem().findNames("new:*");
    
        int rows = 0;
        for (int i=0; i<obs.length; i++)
        {
          String fullname = obs[i];
          
          if (rows < ctx.getValueCount(fullname))
            rows = ctx.getValueCount(fullname);
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<sObjects xmlns=\"http://www.force.com/2009/06/asyncapi/dataload\">\r\n");
        for (int i=0; i<rows; i++)
        {
          sb.append("  <sObject>\r\n");
          
          // each field for each row
          for (int j=0; j<obs.length; j++)
          {
            String fullname = obs[j];
            String value = ctx.getValueAt(fullname, i);
            
            // An empty value produces no element, so a record only holds the fields that have a
            // value at its index.
            if (CommonUtil.isEmpty(value))
              continue;
            
            // substring(4) drops the "new:" prefix and the rest is lowercased, so "new:LastName"
            // becomes the element lastname.
            sb.append("    <" + fullname.substring(4).toLowerCase() + ">");
            // Values are XML-escaped before they go into the element body, while field names are
            // used as they are.
            value = CommonUtil.escapeXml(value);
            sb.append("" + value);
            sb.append("</" + fullname.substring(4).toLowerCase() + ">\r\n");
          }
          
          sb.append("  </sObject>\r\n");
        }
        sb.append("</sObjects>");
        aggregate = sb.toString();
      }
    }
    
    
    // perform batch request
    HttpRequester requester = new HttpRequester(ctx.getItem());
    try
    {
      requester.setPostData(aggregate);
      requester.setHttpVersion("1.0");
      requester.setContentType("application/xml; charset=UTF-8");
      
      // The bulk endpoint authenticates through this session header, not through a login call.
      requester.addHeader("X-SFDC-Session", sessionId);

      String url = serverUrl.substring(0, serverUrl.indexOf("/Soap/")) + "/async/" + serverUrl.substring(serverUrl.indexOf("/c/")+3, serverUrl.lastIndexOf("/")) + "/job/" + id + "/batch"; 

      String resp = requester.post(url);
      XmlParser2 parser = new XmlParser2();
      parser.parse(resp);

      // Output is taken from the reply starting at its /batchInfo element.
      traverseNodes(ctx, parser, "/batchInfo");
    }
    finally
    {
      // The requester is disposed in finally, so it is released even when the post or the parse
      // throws.
      requester.dispose();
    }
  }
}
