/*
 * Holds HTTP proxy settings and keeps a derived authorization header in step with user, password
 * and auth type. Setting user or password rebuilds Basic credentials when the auth type is 0 and
 * both values are non-empty. setAuthorization stores a given header and switches the type to 2.
 * Changing the type clears the header.
 */
package SylaVik;

public class HttpProxySettings extends SettingsBase {
   public String authorization = "";
   private String password = "";
   private int port = 80;
   private String server = "";
   private int authScheme = 0;
   private String user = "";
   private int authType = 0;
   private boolean autoDetect = false;

   public HttpProxySettings() {
   }

   public HttpProxySettings(String server, int port) {
      this(server, port, "", "", 0, false);
   }

   public HttpProxySettings(String server, int port, String user, String password) {
      this(server, port, user, password, 0, false);
   }

   /**
    * password is set before user, and each setter rebuilds authorization, so the header appears
    * only once setUser runs with both present; autoDetect true makes this constructor throw.
    */
   public HttpProxySettings(String server, int port, String user, String password, int authScheme, boolean autoDetect) {
      this.setServer(server);
      this.setPassword(password);
      this.setPort(port);
      this.setAuthScheme(authScheme);
      this.setUser(user);
      this.setAutoDetect(autoDetect);
   }

   public int getAuthType() {
      return this.authType;
   }

   public String getAuthorization() {
      return this.authorization;
   }

   public String getPassword() {
      return this.password;
   }

   public int getPort() {
      return this.port;
   }

   public String getServer() {
      return this.server;
   }

   public int resolveAuthScheme(boolean useDefault) {
      // An unset scheme of 0 maps to 3 only when useDefault is true; for example, 0 with false
      // returns 0.
      return this.authScheme == 0 && useDefault?3:this.authScheme;
   }

   public String getUser() {
      return this.user;
   }

   public void setAuthType(int authType) {
      // Switching to type 3 also drops the stored user and password; setting the same type again
      // changes nothing.
      if(this.authType != authType) {
         this.authorization = "";
         if(authType == 3) {
            this.password = "";
            this.user = "";
         }
      }

      this.authType = authType;
   }

   public void setAuthorization(String authorization) {
      this.authorization = authorization == null?"":authorization;
      this.authType = 2;
   }

   public void setPassword(String password) {
      this.password = TextUtil.normalize(password);
      this.updateAuthorization();
   }

   public void setPort(int port) {
      this.port = port;
   }

   public void setServer(String server) {
      this.server = server != null?server:"";
   }

   public void setAuthScheme(int authScheme) {
      this.authScheme = authScheme;
   }

   public void setUser(String user) {
      this.user = TextUtil.normalize(user);
      this.updateAuthorization();
   }

   public int getAuthScheme() {
      return this.authScheme;
   }

   public void setAutoDetect(boolean autoDetect) {
      // Only false is accepted; true raises ServiceException 702 naming the platform.
      if(autoDetect) {
         throw new ServiceException(702, "Automatic proxy detection functionality is not available in " + this.platformName() + ".");
      } else {
         this.autoDetect = autoDetect;
      }
   }

   private void updateAuthorization() {
      // With either value empty, any earlier header is cleared. With type 0, user "u" and password
      // "p" give "Basic " plus encode(1, "u:p"). Other types leave the header as it was.
      if(this.user.length() == 0 || this.password.length() == 0) {
         this.authorization = "";
         return;
      }

      switch(this.authType) {
      case 0:
         this.authorization = "Basic " + TextUtil.encode(1, this.user + ":" + this.password);
         break;
      default:
         return;
      }

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
