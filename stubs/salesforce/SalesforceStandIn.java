/*
 * SalesforceStandIn: a small stand-in for Salesforce, for tests and tries of the driver on this machine (not Salesforce,
 * not part of the product). On 127.0.0.1 it serves the SOAP enterprise API (/services/Soap/...), the Bulk API
 * (/services/async/...), OAuth (/services/oauth2/authorize and /token), the web login (POST /) and report CSV export
 * (GET /<reportId>?csv=1), over an in-memory store seeded from data.txt beside this file; changes stay in the store.
 * Start: java stubs/salesforce/SalesforceStandIn.java <port> [data file] [--https <port>]   (port 0 = a free port)
 * In-process: SalesforceStandIn s = new SalesforceStandIn(0).start(); s.getPort(); s.getLoginUrl(); s.stop();
 */
package salesforce;

import com.sun.net.httpserver.*;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class SalesforceStandIn {
  static final String DL = "http://www.force.com/2009/06/asyncapi/dataload";
  static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
  static final Set<String> AGG = Set.of("COUNT", "COUNT_DISTINCT", "SUM", "AVG", "MIN", "MAX");
  /**
   * WITH, FOR and USING only end the FROM alias here, and the parser then rejects them as
   * unexpected tokens. Salesforce SOQL accepts clauses such as WITH SECURITY_ENFORCED and FOR
   * UPDATE.
   */
  static final Set<String> KW = Set.of("WHERE", "GROUP", "ORDER", "LIMIT", "OFFSET", "HAVING", "WITH", "FOR", "USING");
  static final Object NIL = new Object();
  static final Field INT = syn("int"), DBL = syn("double"), DATE = syn("date");

  final int wantPort;
  final Path data;
  HttpServer http;
  HttpsServer https;
  String base = "", orgId = "00D000000000001", orgName = "Stand-in Org", currency = "USD";
  /** The most records one query or queryMore answer holds, whatever batchSize asks (Salesforce may return fewer). */
  public int maxBatchSize = 2000;
  long seq = 100;
  final SecureRandom rnd = new SecureRandom();
  final Map<String, Obj> objs = new LinkedHashMap<>();
  final Map<String, String[]> logins = new HashMap<>(), clients = new HashMap<>(), refreshTokens = new HashMap<>(),
      codes = new HashMap<>(), reports = new LinkedHashMap<>();
  final Map<String, String> sessions = new HashMap<>();
  final List<String[]> deleted = new ArrayList<>();
  final Map<String, Object[]> cursors = new HashMap<>();
  final Map<String, Map<String, String>> jobs = new LinkedHashMap<>(), batches = new LinkedHashMap<>();
  final Map<String, List<Res>> batchResults = new HashMap<>();

  // ---------------------------------------------------------------- model
  static final class Field {
    String name, type, label, rel, children, pickDef;
    String[] ref = {};
    int len, scale;
    boolean nil, cre, upd, def, ext, cascade;
    final List<String> picks = new ArrayList<>();
    boolean num() { return Set.of("int", "double", "currency", "percent").contains(type); }
    String soap() {
      switch (type) {
        case "id": case "reference": return "tns:ID";
        case "boolean": return "xsd:boolean";
        case "int": return "xsd:int";
        case "date": return "xsd:date";
        case "datetime": return "xsd:dateTime";
        case "base64": return "xsd:base64Binary";
        default: return num() ? "xsd:double" : "xsd:string";
      }
    }
  }

  static Field syn(String type) { Field f = new Field(); f.type = type; f.name = type; return f; }

  static final class Obj {
    String name, prefix, label, plural;
    final Map<String, Field> fields = new LinkedHashMap<>();
    final List<String[]> kids = new ArrayList<>(); // childSObject, field, relationshipName, cascade ("true"/null)
    Map<String, Map<String, String>> recs = new LinkedHashMap<>();
    Field f(String n) { return n == null ? null : fields.get(n.trim().toLowerCase()); }
    Field rel(String n) { for (Field f : fields.values()) if (n.equalsIgnoreCase(f.rel)) return f; return null; }
    String[] kid(String n) { for (String[] k : kids) if (k[2].equalsIgnoreCase(n)) return k; return null; }
  }

  static final class Fault extends RuntimeException {
    final String code, type;
    Fault(String code, String type, String msg) { super(msg); this.code = code; this.type = type; }
  }

  static final class Res {
    String id;
    boolean ok = true, created;
    final List<String[]> errs = new ArrayList<>();
    Res err(String code, String msg, String field) { ok = false; errs.add(new String[] {code, msg, field}); return this; }
    String errors() {
      StringBuilder b = new StringBuilder();
      for (String[] e : errs)
        b.append("<errors>").append(e[2] == null ? "" : el("fields", e[2])).append(el("message", e[1]))
            .append(el("statusCode", e[0])).append("</errors>");
      return b.toString();
    }
  }

  static final class Node extends LinkedHashMap<String, Object> {
    final String type;
    Map<String, String> rec;
    Node(String type) { this.type = type; }
  }

  static final class Q {
    String from, alias, relField, relName;
    Obj obj;
    final List<Item> items = new ArrayList<>(), group = new ArrayList<>(), order = new ArrayList<>();
    Cond where;
    int limit = Integer.MAX_VALUE, offset;
  }

  static final class Item {
    String fn, path, alias;
    Q sub;
    boolean desc, nullsLast;
    List<Field> hops;
  }

  static final class Cond {
    final String op;
    final Cond a, b;
    String cmp;
    Item term;
    Q sub;
    final List<String> vals = new ArrayList<>();
    List<String[]> ranges = new ArrayList<>();
    Cond(String op, Cond a, Cond b) { this.op = op; this.a = a; this.b = b; }
  }

  static final class QR {
    Q q;
    final List<Node> nodes = new ArrayList<>();
    int count;
  }

  // ---------------------------------------------------------------- start and stop
  public SalesforceStandIn(int port) { this(port, null); }

  public SalesforceStandIn(int port, Path data) {
    this.wantPort = port;
    this.data = data != null ? data : Paths.get(System.getProperty("sfstandin.data", "stubs/salesforce/data.txt"));
  }

  public SalesforceStandIn start() throws IOException {
    load(Files.readAllLines(data, StandardCharsets.UTF_8));
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantPort), 0);
    serve(http);
    return this;
  }

  void serve(HttpServer s) {
    s.createContext("/", this::handle);
    s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "sf-standin"); t.setDaemon(true); return t; }));
    s.start();
  }

  public int getPort() { return http.getAddress().getPort(); }
  public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }
  /** The SOAP login URL, as the driver's LoginURL setting takes it. */
  public String getLoginUrl() { return getBaseUrl() + "/services/Soap/c/29.0"; }

  public void stop() {
    if (http != null) http.stop(0);
    if (https != null) https.stop(0);
  }

  public static void main(String[] a) throws Exception {
    int port = a.length > 0 ? Integer.parseInt(a[0]) : 8089;
    Path d = a.length > 1 && !a[1].startsWith("--") ? Paths.get(a[1]) : null;
    SalesforceStandIn s = new SalesforceStandIn(port, d).start();
    System.out.println("Salesforce stand-in on " + s.getBaseUrl() + ", login URL " + s.getLoginUrl());
    int i = Arrays.asList(a).indexOf("--https");
    if (i >= 0) {
      Path store = s.startHttps(Integer.parseInt(a[i + 1]), Files.createTempDirectory("sfstandin"));
      System.out.println("HTTPS on port " + s.https.getAddress().getPort() + ", trust store " + store + " (password changeit)");
    }
  }

  /**
   * Also serves HTTPS on the given port (443 for the fixed https://login.salesforce.com URLs) with a certificate made by
   * the JDK's keytool for login/na2/www/test.salesforce.com and 127.0.0.1. Writes into dir truststore.p12
   * (password changeit) and a hosts file; a client run with -Djdk.net.hosts.file=dir/hosts
   * -Djavax.net.ssl.trustStore=dir/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit reaches this stand-in there.
   */
  public Path startHttps(int port, Path dir) throws Exception {
    Path ks = dir.resolve("standin.p12"), ts = dir.resolve("truststore.p12"), cer = dir.resolve("standin.cer");
    String kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    Files.createDirectories(dir);
    for (Path f : new Path[] {ks, ts, cer}) Files.deleteIfExists(f);
    for (String[] c : new String[][] {
        {kt, "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "365", "-dname", "CN=login.salesforce.com",
            "-ext", "SAN=dns:login.salesforce.com,dns:na2.salesforce.com,dns:www.salesforce.com,dns:test.salesforce.com,dns:localhost,ip:127.0.0.1", "-keystore", ks.toString(), "-storepass", "changeit", "-storetype", "PKCS12"},
        {kt, "-exportcert", "-alias", "standin", "-keystore", ks.toString(), "-storepass", "changeit", "-file", cer.toString()},
        {kt, "-importcert", "-noprompt", "-alias", "standin", "-file", cer.toString(), "-keystore", ts.toString(), "-storepass", "changeit", "-storetype", "PKCS12"}})
      if (new ProcessBuilder(c).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0) throw new IOException("keytool failed: " + c[1]);
    Files.writeString(dir.resolve("hosts"), "127.0.0.1 login.salesforce.com na2.salesforce.com www.salesforce.com test.salesforce.com localhost\n");
    KeyStore k = KeyStore.getInstance("PKCS12");
    try (InputStream i = Files.newInputStream(ks)) { k.load(i, "changeit".toCharArray()); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(k, "changeit".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    serve(https);
    return ts;
  }

  // ---------------------------------------------------------------- data file
  void load(List<String> lines) {
    String firstUser = null;
    for (String line : lines) {
      if (line.isBlank() || line.trim().startsWith("#")) continue;
      String[] p = line.trim().split("\\|", -1);
      switch (p[0]) {
        case "org": orgId = p[1]; orgName = p[2]; currency = p[3]; break;
        case "login": logins.put(p[1].toLowerCase(), p); break;
        case "client": clients.put(p[1], new String[] {p[2], p[3]}); break;
        case "refresh": refreshTokens.put(p[1], new String[] {p[2], p[3]}); break;
        case "report": reports.put(p[1].substring(0, 15), new String[] {p[2], p[3]}); break;
        case "object": {
          Obj o = new Obj();
          o.name = p[1]; o.prefix = p[2]; o.label = p[3]; o.plural = p[4];
          objs.put(o.name.toLowerCase(), o);
          field(o, "Id|id|18|d|" + o.label + " ID");
          field(o, "IsDeleted|boolean|0|d|Deleted");
          field(o, "CreatedDate|datetime|0|d|Created Date");
          field(o, "CreatedById|reference|18|d|Created By ID|ref=User|rel=CreatedBy");
          field(o, "LastModifiedDate|datetime|0|d|Last Modified Date");
          field(o, "LastModifiedById|reference|18|d|Last Modified By ID|ref=User|rel=LastModifiedBy");
          field(o, "SystemModstamp|datetime|0|d|System Modstamp");
          break;
        }
        case "field": field(objs.get(p[1].toLowerCase()), line.trim().substring(p[0].length() + p[1].length() + 2)); break;
        case "rec": {
          Obj o = objs.get(p[1].toLowerCase());
          Map<String, String> r = new LinkedHashMap<>();
          for (int i = 2; i < p.length; i++) {
            int k = p[i].indexOf('=');
            Field f = o.f(p[i].substring(0, k));
            String v = conv(f, p[i].substring(k + 1));
            if (v == null) throw new IllegalArgumentException("data file: bad value in " + p[i]);
            r.put(f.name, v);
          }
          String now = now();
          if (firstUser == null && o.name.equals("User")) firstUser = r.get("Id");
          for (String k : new String[] {"CreatedDate", "LastModifiedDate", "SystemModstamp"}) r.putIfAbsent(k, r.getOrDefault("CreatedDate", now));
          r.putIfAbsent("CreatedById", firstUser);
          r.putIfAbsent("LastModifiedById", firstUser);
          r.putIfAbsent("IsDeleted", "false");
          for (Field f : o.fields.values()) if (f.type.equals("boolean")) r.putIfAbsent(f.name, "false");
          derive(o, r);
          o.recs.put(r.get("Id"), r);
          break;
        }
        default: throw new IllegalArgumentException("data file: " + line);
      }
    }
    for (Obj o : objs.values())
      for (Field f : o.fields.values())
        if (f.children != null)
          for (String t : f.ref) objs.get(t.toLowerCase()).kids.add(new String[] {o.name, f.name, f.children, f.cascade ? "true" : null});
  }

  static void field(Obj o, String spec) {
    String[] p = spec.split("\\|", -1);
    Field f = new Field();
    f.name = p[0]; f.type = p[1]; f.len = Integer.parseInt(p[2]); f.label = p[4];
    f.nil = p[3].contains("n"); f.cre = p[3].contains("c"); f.upd = p[3].contains("u");
    f.def = p[3].contains("d"); f.ext = p[3].contains("x"); f.cascade = p[3].contains("k");
    for (int i = 5; i < p.length; i++) {
      String v = p[i].substring(p[i].indexOf('=') + 1);
      if (p[i].startsWith("ref=")) f.ref = v.split(";");
      else if (p[i].startsWith("rel=")) f.rel = v;
      else if (p[i].startsWith("children=")) f.children = v;
      else if (p[i].startsWith("scale=")) f.scale = Integer.parseInt(v);
      else if (p[i].startsWith("values="))
        for (String s : v.split(";")) {
          if (s.startsWith("*")) f.pickDef = s = s.substring(1);
          f.picks.add(s);
        }
    }
    o.fields.put(f.name.toLowerCase(), f);
  }

  // ---------------------------------------------------------------- helpers
  static String now() { return TS.format(OffsetDateTime.now(ZoneOffset.UTC)); }

  static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }

  static String el(String n, Object v) { return v == null ? "<" + n + " xsi:nil=\"true\"/>" : "<" + n + ">" + esc(String.valueOf(v)) + "</" + n + ">"; }

  static String id18(String id) {
    if (id == null) return null;
    id = id.trim();
    if (id.length() == 18) id = id.substring(0, 15);
    if (!id.matches("[A-Za-z0-9]{15}")) return null;
    StringBuilder b = new StringBuilder(id);
    for (int i = 0; i < 3; i++) {
      int f = 0;
      for (int j = 0; j < 5; j++) if (Character.isUpperCase(id.charAt(i * 5 + j))) f |= 1 << j;
      b.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ012345".charAt(f));
    }
    return b.toString();
  }

  String newId(String prefix) {
    String id;
    do id = id18(prefix + String.format("%012d", ++seq)); while (find(id) != null);
    return id;
  }

  Obj objOf(String id) {
    if (id == null) return null;
    for (Obj o : objs.values()) if (id.startsWith(o.prefix)) return o;
    return null;
  }

  Map<String, String> find(String id) {
    id = id18(id);
    Obj o = objOf(id);
    return o == null ? null : o.recs.get(id);
  }

  Obj obj(String n) {
    Obj o = n == null ? null : objs.get(n.trim().toLowerCase());
    if (o == null)
      throw new Fault("INVALID_TYPE", "InvalidSObjectFault", "sObject type '" + n + "' is not supported.");
    return o;
  }

  static Fault badField(String f, Obj o) {
    return new Fault("INVALID_FIELD", "InvalidFieldFault", "No such column '" + f + "' on entity '" + o.name + "'.");
  }

  static Fault malformed(String m) { return new Fault("MALFORMED_QUERY", "MalformedQueryFault", m); }

  String token(int n) {
    String c = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < n; i++) b.append(c.charAt(rnd.nextInt(c.length())));
    return b.toString();
  }

  /**
   * Session ids made here stay valid until logout and have no timeout, even though userInfo
   * reports sessionSecondsValid 7200. Salesforce sessions expire.
   */
  String session(String uid) {
    String sid = orgId + "!" + token(40);
    sessions.put(sid, uid);
    return sid;
  }

  Map<String, String> userByName(String name) {
    for (Map<String, String> u : objs.get("user").recs.values()) if (u.get("Username").equalsIgnoreCase(name)) return u;
    return null;
  }

  /** The user id of a valid login (password + token for the API, the password alone for the web forms), else null. */
  String check(String user, String pw, boolean api) {
    String[] l = user == null ? null : logins.get(user.trim().toLowerCase());
    Map<String, String> u = l == null ? null : userByName(l[1]);
    if (u == null || pw == null || "false".equals(u.get("IsActive"))) return null;
    return pw.equals(api ? l[2] + l[3] : l[2]) ? u.get("Id") : null;
  }

  static String conv(Field f, String s) {
    if (s == null) return null;
    try {
      switch (f.type) {
        case "boolean": return s.equalsIgnoreCase("true") || s.equals("1") ? "true" : s.equalsIgnoreCase("false") || s.equals("0") ? "false" : null;
        case "int": return String.valueOf(Long.parseLong(s.trim()));
        case "double": case "currency": case "percent": new BigDecimal(s.trim()); return s.trim();
        case "date": return LocalDate.parse(s.trim().substring(0, 10)).toString();
        case "datetime": return dt(s);
        case "id": case "reference": return id18(s);
        case "base64": Base64.getMimeDecoder().decode(s); return s;
        default: return s;
      }
    } catch (RuntimeException e) {
      return null;
    }
  }

  static String dt(String s) {
    s = s.trim().replace(' ', 'T');
    Instant i;
    if (s.length() <= 10) i = LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant();
    else try { i = OffsetDateTime.parse(s).toInstant(); } catch (DateTimeException e) { i = LocalDateTime.parse(s).toInstant(ZoneOffset.UTC); }
    return TS.format(i.atOffset(ZoneOffset.UTC));
  }

  static Map<String, String> form(String s) {
    Map<String, String> m = new LinkedHashMap<>();
    if (s != null)
      for (String kv : s.split("&")) {
        int k = kv.indexOf('=');
        if (k > 0) m.put(URLDecoder.decode(kv.substring(0, k), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(k + 1), StandardCharsets.UTF_8));
      }
    return m;
  }

  static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

  // ---------------------------------------------------------------- XML in
  static Element parse(byte[] in) {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setExpandEntityReferences(false);
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return f.newDocumentBuilder().parse(new ByteArrayInputStream(in)).getDocumentElement();
    } catch (Exception e) {
      throw new Fault("soapenv:Client", null, "Unable to parse the request: " + e.getMessage());
    }
  }

  static String loc(org.w3c.dom.Node n) { String s = n.getNodeName(); return s.substring(s.indexOf(':') + 1); }

  static List<Element> kids(Element e, String name) {
    List<Element> l = new ArrayList<>();
    if (e != null)
      for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element && (name == null || loc(n).equalsIgnoreCase(name))) l.add((Element) n);
    return l;
  }

  static Element kid(Element e, String name) { List<Element> l = kids(e, name); return l.isEmpty() ? null : l.get(0); }

  static String text(Element e, String name) { Element k = kid(e, name); return k == null ? null : k.getTextContent(); }

  static boolean isNil(Element e) {
    NamedNodeMap a = e.getAttributes();
    for (int i = 0; i < a.getLength(); i++) if (loc(a.item(i)).equals("nil") && "true".equals(a.item(i).getNodeValue())) return true;
    return false;
  }

  static String typeOf(Element e) {
    NamedNodeMap a = e.getAttributes();
    for (int i = 0; i < a.getLength(); i++)
      if (loc(a.item(i)).equals("type")) { String v = a.item(i).getNodeValue(); return v.substring(v.indexOf(':') + 1); }
    return null;
  }

  // ---------------------------------------------------------------- HTTP
  static void send(HttpExchange x, int code, String type, String body, String... hdrs) throws IOException {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    if (type != null) x.getResponseHeaders().set("Content-Type", type);
    for (int i = 0; i + 1 < hdrs.length; i += 2) x.getResponseHeaders().add(hdrs[i], hdrs[i + 1]);
    x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    if (b.length > 0) x.getResponseBody().write(b);
    x.close();
  }

  void handle(HttpExchange x) throws IOException {
    try {
      byte[] in = x.getRequestBody().readAllBytes();
      String p = x.getRequestURI().getPath(), m = x.getRequestMethod();
      synchronized (this) {
        String h = x.getRequestHeaders().getFirst("Host");
        base = (x instanceof HttpsExchange ? "https://" : "http://") + (h != null ? h : "127.0.0.1:" + getPort());
        if (p.startsWith("/services/Soap/")) soap(x, in);
        else if (p.startsWith("/services/async/")) bulk(x, p, m, in);
        else if (p.equals("/services/oauth2/token")) token(x, form(new String(in, StandardCharsets.UTF_8)));
        else if (p.equals("/services/oauth2/authorize")) authorize(x, m, in);
        else if (p.equals("/")) web(x, m, form(new String(in, StandardCharsets.UTF_8)));
        else if (p.length() > 15 && reports.containsKey(p.substring(1, 16))) report(x, p.substring(1, 16));
        else send(x, 404, "text/html", "<html><body>Data Not Available: the data you were trying to access could not be found.</body></html>");
      }
    } catch (RuntimeException | IOException e) {
      send(x, 500, "text/plain", String.valueOf(e));
    }
  }

  // ---------------------------------------------------------------- SOAP
  void soap(HttpExchange x, byte[] in) throws IOException {
    String out;
    int code = 200;
    try {
      Element env = parse(in), hdr = kid(env, "Header");
      Element call = kid(kid(env, "Body"), null);
      if (call == null) throw new Fault("soapenv:Client", null, "No operation in the SOAP body");
      String m = loc(call), uid = null;
      if (!m.equals("login")) {
        uid = sessions.get(text(kid(hdr, "SessionHeader"), "sessionId"));
        if (uid == null || find(uid) == null)
          throw new Fault("INVALID_SESSION_ID", "UnexpectedErrorFault", "Invalid Session ID found in SessionHeader: Illegal Session");
      }
      out = call(m, call, hdr, uid, x.getRequestURI().getPath());
      out = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"urn:enterprise.soap.sforce.com\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:sf=\"urn:sobject.enterprise.soap.sforce.com\"><soapenv:Body><"
          + m + "Response>" + out + "</" + m + "Response></soapenv:Body></soapenv:Envelope>";
    } catch (RuntimeException e) {
      Fault f = e instanceof Fault ? (Fault) e : new Fault("UNKNOWN_EXCEPTION", "UnexpectedErrorFault", String.valueOf(e));
      boolean sf = !f.code.contains(":");
      code = 500;
      out = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sf=\"urn:fault.enterprise.soap.sforce.com\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><soapenv:Fault><faultcode>"
          + (sf ? "sf:" : "") + f.code + "</faultcode><faultstring>" + esc((sf ? f.code + ": " : "") + f.getMessage()) + "</faultstring>"
          + (f.type == null ? "" : "<detail><sf:" + f.type + " xsi:type=\"sf:" + f.type + "\"><sf:exceptionCode>" + f.code
              + "</sf:exceptionCode><sf:exceptionMessage>" + esc(f.getMessage()) + "</sf:exceptionMessage></sf:" + f.type + "></detail>")
          + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }
    send(x, code, "text/xml; charset=utf-8", out);
  }

  String call(String m, Element c, Element hdr, String uid, String path) {
    switch (m) {
      case "login": {
        String u = check(text(c, "username"), text(c, "password"), true);
        if (u == null) throw new Fault("INVALID_LOGIN", "LoginFault", "Invalid username, password, security token; or user locked out.");
        String[] seg = path.split("/");
        String ver = seg.length > 4 ? seg[4] : "29.0", sid = session(u);
        return "<result>" + el("metadataServerUrl", base + "/services/Soap/m/" + ver + "/" + orgId) + "<passwordExpired>false</passwordExpired><sandbox>false</sandbox>"
            + el("serverUrl", base + "/services/Soap/c/" + ver + "/" + orgId) + el("sessionId", sid) + el("userId", u) + "<userInfo>" + userInfo(u) + "</userInfo></result>";
      }
      // Removes one session id mapped to the calling user, found in HashMap order, which need not
      // be the id sent in the SessionHeader. Salesforce ends the session named in the header.
      case "logout": sessions.values().remove(uid); return "";
      case "getUserInfo": return "<result>" + userInfo(uid) + "</result>";
      case "describeGlobal": {
        StringBuilder b = new StringBuilder("<result><encoding>UTF-8</encoding><maxBatchSize>200</maxBatchSize>");
        for (Obj o : objs.values()) b.append("<sobjects>").append(describe(o, false)).append("</sobjects>");
        return b.append("</result>").toString();
      }
      case "describeSObject": return "<result>" + describe(obj(text(c, "sObjectType")), true) + "</result>";
      case "query": {
        QR r = run(text(c, "queryString"));
        List<String> rows = new ArrayList<>();
        for (Node n : r.nodes) rows.add(record(n));
        return page(rows, 0, batch(hdr, 500), r.count, "01g" + token(12));
      }
      case "queryMore": {
        String l = String.valueOf(text(c, "queryLocator"));
        Object[] cur = l.indexOf('-') < 0 ? null : cursors.get(l.substring(0, l.lastIndexOf('-')));
        if (cur == null) throw new Fault("INVALID_QUERY_LOCATOR", "InvalidQueryLocatorFault", "invalid query locator");
        @SuppressWarnings("unchecked") List<String> rows = (List<String>) cur[0];
        return page(rows, Integer.parseInt(l.substring(l.lastIndexOf('-') + 1)), batch(hdr, (Integer) cur[1]), rows.size(), l.substring(0, l.lastIndexOf('-')));
      }
      case "create": case "update": case "upsert": case "delete": return dml(m, c, hdr, uid);
      case "getDeleted": {
        Obj o = obj(text(c, "sObjectType"));
        String s, e;
        try { s = dt(text(c, "startDate")); e = dt(text(c, "endDate")); } catch (RuntimeException ex) { s = e = null; }
        if (s == null || s.compareTo(e) >= 0) throw new Fault("INVALID_REPLICATION_DATE", "UnexpectedErrorFault", "startDate must chronologically precede endDate");
        StringBuilder b = new StringBuilder("<result>");
        for (String[] d : deleted)
          if (d[0].equals(o.name) && d[2].compareTo(s) >= 0 && d[2].compareTo(e) <= 0) b.append("<deletedRecords>").append(el("deletedDate", d[2])).append(el("id", d[1])).append("</deletedRecords>");
        return b.append(el("earliestDateAvailable", TS.format(OffsetDateTime.now(ZoneOffset.UTC).minusDays(30)))).append(el("latestDateCovered", e)).append("</result>").toString();
      }
      case "convertLead": {
        StringBuilder b = new StringBuilder();
        for (Element lc : kids(c, "leadConverts")) b.append(convert(lc, uid));
        return b.toString();
      }
      // Calls such as retrieve, search, queryAll, merge and undelete reach this fault here, though
      // the Salesforce SOAP API serves them.
      default: throw new Fault("soapenv:Client", null, "No operation available for request {urn:enterprise.soap.sforce.com}" + m);
    }
  }

  int batch(Element hdr, int def) {
    String s = text(kid(hdr, "QueryOptions"), "batchSize");
    // Any batchSize from 1 upward is honoured here, so a request for 10 gives pages of 10.
    // Salesforce treats 200 as the smallest batch size.
    return Math.max(1, Math.min(maxBatchSize, s == null ? def : Integer.parseInt(s.trim())));
  }

  String page(List<String> rows, int from, int batch, int total, String cid) {
    int to = Math.min(rows.size(), from + batch);
    boolean done = to >= rows.size();
    // Cursors stored here never expire and are never removed, so a locator can be read again at
    // any later time. Salesforce drops a query locator after some minutes of inactivity.
    if (!done) cursors.put(cid, new Object[] {rows, batch});
    StringBuilder b = new StringBuilder("<result xsi:type=\"QueryResult\"><done>" + done + "</done>");
    b.append(done ? "<queryLocator xsi:nil=\"true\"/>" : "<queryLocator>" + cid + "-" + to + "</queryLocator>");
    for (int i = from; i < to; i++) b.append(rows.get(i));
    return b.append("<size>").append(total).append("</size></result>").toString();
  }

  String userInfo(String uid) {
    Map<String, String> u = find(uid);
    // currencySymbol is fixed at $, userType at Standard and organizationMultiCurrency at false
    // here, whatever currency the data file gives the org. Salesforce reports these from the org
    // and the user.
    return el("accessibilityMode", "false") + el("currencySymbol", "$") + el("orgAttachmentFileSizeLimit", "5242880") + el("orgDefaultCurrencyIsoCode", currency)
        + el("orgDisallowHtmlAttachments", "false") + el("orgHasPersonAccounts", "false") + el("organizationId", id18(orgId))
        + el("organizationMultiCurrency", "false") + el("organizationName", orgName) + el("profileId", u.get("ProfileId")) + el("roleId", u.get("UserRoleId"))
        + el("sessionSecondsValid", "7200") + el("userDefaultCurrencyIsoCode", null) + el("userEmail", u.get("Email")) + el("userFullName", u.get("Name"))
        + el("userId", uid) + el("userLanguage", u.getOrDefault("LanguageLocaleKey", "en_US")) + el("userLocale", u.getOrDefault("LocaleSidKey", "en_US"))
        + el("userName", u.get("Username")) + el("userTimeZone", u.getOrDefault("TimeZoneSidKey", "America/Los_Angeles")) + el("userType", "Standard")
        + el("userUiSkin", "Theme3");
  }

  String describe(Obj o, boolean full) {
    StringBuilder b = new StringBuilder("<activateable>false</activateable>");
    if (full)
      for (String[] k : o.kids)
        b.append("<childRelationships>").append(el("cascadeDelete", k[3] != null)).append(el("childSObject", k[0]))
            .append("<deprecatedAndHidden>false</deprecatedAndHidden>").append(el("field", k[1])).append(el("relationshipName", k[2]))
            .append("<restrictedDelete>false</restrictedDelete></childRelationships>");
    boolean custom = o.name.endsWith("__c");
    b.append("<createable>true</createable>").append(el("custom", custom))
        .append("<customSetting>false</customSetting><deletable>true</deletable><deprecatedAndHidden>false</deprecatedAndHidden><feedEnabled>false</feedEnabled>");
    if (full)
      for (Field f : o.fields.values()) {
        boolean text = f.soap().equals("xsd:string"), dbl = f.soap().equals("xsd:double");
        b.append("<fields>").append(el("createable", f.cre)).append(el("custom", f.name.endsWith("__c"))).append(el("defaultedOnCreate", f.def))
            .append(el("digits", f.type.equals("int") ? f.len : 0)).append(el("externalId", f.ext))
            .append("<filterable>true</filterable>").append(el("groupable", !f.type.equals("textarea") && !f.type.equals("base64") && !dbl))
            .append(el("idLookup", f.ext || f.type.equals("id"))).append(el("label", f.label)).append(el("length", text ? f.len : 0)).append(el("name", f.name))
            .append(el("nameField", f.name.equals("Name"))).append(el("nillable", f.nil));
        for (String v : f.picks)
          b.append("<picklistValues><active>true</active>").append(el("defaultValue", v.equals(f.pickDef))).append(el("label", v)).append(el("value", v)).append("</picklistValues>");
        b.append(el("precision", dbl ? f.len : 0));
        for (String r : f.ref) b.append(el("referenceTo", r));
        if (f.rel != null) b.append(el("relationshipName", f.rel));
        b.append(el("scale", f.scale)).append(el("soapType", f.soap()))
            .append(el("sortable", !f.type.equals("textarea") && !f.type.equals("base64"))).append(el("type", f.type)).append(el("unique", f.ext))
            .append(el("updateable", f.upd)).append("</fields>");
      }
    return b.append(el("keyPrefix", o.prefix)).append(el("label", o.label)).append(el("labelPlural", o.plural))
        .append("<layoutable>true</layoutable><mergeable>false</mergeable>").append(el("name", o.name))
        .append("<queryable>true</queryable><replicateable>true</replicateable><retrieveable>true</retrieveable><searchable>true</searchable>")
        .append("<triggerable>true</triggerable><undeletable>true</undeletable><updateable>true</updateable>").toString();
  }

  // ---------------------------------------------------------------- changes
  Object[] snap() {
    Map<Obj, Map<String, Map<String, String>>> m = new HashMap<>();
    for (Obj o : objs.values()) {
      Map<String, Map<String, String>> c = new LinkedHashMap<>();
      o.recs.forEach((k, v) -> c.put(k, new LinkedHashMap<>(v)));
      m.put(o, c);
    }
    return new Object[] {m, deleted.size()};
  }

  @SuppressWarnings("unchecked")
  void restore(Object[] s) {
    ((Map<Obj, Map<String, Map<String, String>>>) s[0]).forEach((o, c) -> o.recs = c);
    while (deleted.size() > (Integer) s[1]) deleted.remove(deleted.size() - 1);
  }

  String dml(String m, Element c, Element hdr, String uid) {
    boolean allOrNone = "true".equalsIgnoreCase(String.valueOf(text(kid(hdr, "AllOrNoneHeader"), "allOrNone")).trim());
    Object[] snap = snap();
    List<Res> out = new ArrayList<>();
    try {
      // No cap applies here to the number of ids or sObjects in one call. A Salesforce create,
      // update, upsert or delete call accepts at most 200 records.
      if (m.equals("delete")) for (Element e : kids(c, "ids")) out.add(del(e.getTextContent()));
      else
        for (Element s : kids(c, "sObjects")) {
          Map<String, String> in = new LinkedHashMap<>();
          List<String> nulls = new ArrayList<>();
          for (Element f : kids(s, null))
            if (loc(f).equalsIgnoreCase("fieldsToNull")) nulls.add(f.getTextContent());
            else if (isNil(f)) nulls.add(loc(f));
            else in.put(loc(f), f.getTextContent());
          out.add(save(m, obj(typeOf(s)), in, nulls, text(c, "externalIDFieldName"), uid));
        }
    } catch (RuntimeException e) {
      restore(snap);
      throw e;
    }
    if (allOrNone && out.stream().anyMatch(r -> !r.ok)) {
      restore(snap);
      for (Res r : out)
        if (r.ok) { r.id = null; r.created = false; r.err("ALL_OR_NONE_OPERATION_ROLLED_BACK", "Record rolled back because not all records were valid", null); }
    }
    StringBuilder b = new StringBuilder();
    for (Res r : out)
      b.append("<result>").append(m.equals("upsert") ? el("created", r.created) : "").append(r.errors()).append(el("id", r.id)).append(el("success", r.ok)).append("</result>");
    return b.toString();
  }

  Res notFound(Res r, String id) {
    String i = id18(id);
    if (i == null) return r.err("MALFORMED_ID", "malformed id " + id, null);
    for (String[] d : deleted) if (d[1].equals(i)) return r.err("ENTITY_IS_DELETED", "entity is deleted", null);
    return r.err("INVALID_CROSS_REFERENCE_KEY", "invalid cross reference id", null);
  }

  /** create, update or upsert one record; ext is the external id field of an upsert. */
  Res save(String op, Obj o, Map<String, String> in, List<String> nulls, String ext, String uid) {
    Res r = new Res();
    String id = null;
    Map<String, String> v = new LinkedHashMap<>(), cur = null;
    List<Field> nl = new ArrayList<>();
    for (Map.Entry<String, String> e : in.entrySet()) {
      Field f = o.f(e.getKey());
      if (f == null) throw badField(e.getKey(), o);
      if (f.name.equals("Id")) id = e.getValue();
      else if (e.getValue().isEmpty()) nl.add(f);
      else v.put(f.name, e.getValue());
    }
    for (String n : nulls) {
      Field f = o.f(n);
      if (f == null) throw badField(n, o);
      nl.add(f);
    }
    if (op.equals("upsert")) {
      Field x = o.f(ext);
      if (x == null || !(x.ext || x.name.equals("Id")))
        throw new Fault("INVALID_FIELD", "InvalidFieldFault", "Field name provided, " + ext + " is not an External ID or indexed field for " + o.name);
      if (x.name.equals("Id")) {
        if (id != null && (cur = o.recs.get(id18(id))) == null) return notFound(r, id);
      } else {
        String key = v.get(x.name);
        if (key == null) return r.err("REQUIRED_FIELD_MISSING", "Required fields are missing: [" + x.name + "]", x.name);
        for (Map<String, String> rec : o.recs.values())
          if (key.equalsIgnoreCase(rec.get(x.name))) {
            if (cur != null) return r.err("DUPLICATE_EXTERNAL_ID", x.name + ": more than one record found for external id field: " + key, x.name);
            cur = rec;
          }
      }
      r.created = cur == null;
      op = cur == null ? "create" : "update";
      id = null;
    } else if (op.equals("update")) {
      if (id == null) return r.err("MISSING_ARGUMENT", "Id not specified in an update call", null);
      if ((cur = o.recs.get(id18(id))) == null) return notFound(r, id);
    } else if (id != null) return r.err("INVALID_FIELD_FOR_INSERT_UPDATE", "cannot specify Id in an insert call", "Id");
    boolean create = op.equals("create");
    Map<String, String> rec = new LinkedHashMap<>(create ? Map.of() : cur);
    List<Field> all = new ArrayList<>(nl);
    for (String n : v.keySet()) all.add(o.f(n));
    for (Field f : all)
      if (!(create ? f.cre : f.upd))
        r.err("INVALID_FIELD_FOR_INSERT_UPDATE", "Unable to create/update fields: " + f.name + ".", f.name);
    for (Field f : nl) rec.remove(f.name);
    for (Map.Entry<String, String> e : v.entrySet()) {
      Field f = o.f(e.getKey());
      String val = conv(f, e.getValue());
      if (val == null) r.err(f.type.equals("reference") ? "MALFORMED_ID" : "INVALID_TYPE_ON_FIELD_IN_RECORD", f.label + ": value not of required type: " + e.getValue(), f.name);
      else if (f.soap().equals("xsd:string") && f.len > 0 && val.length() > f.len)
        r.err("STRING_TOO_LONG", f.label + ": data value too large: " + val + " (max length=" + f.len + ")", f.name);
      else if (f.type.equals("reference") && (find(val) == null || !Arrays.asList(f.ref).contains(objOf(val).name)))
        r.err("FIELD_INTEGRITY_EXCEPTION", f.label + ": id value of incorrect type: " + val, f.name);
      else rec.put(f.name, val);
    }
    String now = now();
    if (create) {
      for (Field f : o.fields.values())
        if (f.def && !rec.containsKey(f.name)) {
          String d = f.type.equals("boolean") ? "false" : f.pickDef != null ? f.pickDef : f.type.equals("reference") && f.ref[0].equals("User") ? uid : null;
          if (d != null) rec.put(f.name, d);
        }
      rec.put("Id", newId(o.prefix));
      rec.put("CreatedDate", now);
    }
    rec.put("LastModifiedDate", now);
    rec.put("LastModifiedById", uid);
    rec.put("SystemModstamp", now);
    derive(o, rec);
    for (Field f : o.fields.values())
      if (!f.nil && f.cre && !f.type.equals("boolean") && rec.get(f.name) == null)
        r.err("REQUIRED_FIELD_MISSING", "Required fields are missing: [" + f.name + "]", f.name);
    if (!r.ok) return r;
    if (create) o.recs.put(rec.get("Id"), rec);
    else { cur.clear(); cur.putAll(rec); }
    r.id = rec.get("Id");
    return r;
  }

  /** Values Salesforce computes: Name from FirstName and LastName, BodyLength from Body. */
  static void derive(Obj o, Map<String, String> rec) {
    Field n = o.f("Name");
    if (n != null && !n.cre && o.f("LastName") != null) {
      String s = (rec.getOrDefault("FirstName", "") + " " + rec.getOrDefault("LastName", "")).trim();
      if (s.isEmpty()) rec.remove("Name"); else rec.put("Name", s);
    }
    if (o.f("BodyLength") != null) {
      if (rec.get("Body") == null) rec.remove("BodyLength");
      else rec.put("BodyLength", "" + Base64.getMimeDecoder().decode(rec.get("Body")).length);
    }
  }

  Res del(String id) {
    Res r = new Res();
    String i = id18(id);
    Obj o = objOf(i);
    if (o == null || !o.recs.containsKey(i)) return notFound(r, id);
    remove(o, i);
    r.id = i;
    return r;
  }

  /** Deletes a record: children of cascading relationships go with it, other references to it are cleared. */
  void remove(Obj o, String id) {
    o.recs.remove(id);
    deleted.add(new String[] {o.name, id, now()});
    for (String[] k : o.kids) {
      Obj c = objs.get(k[0].toLowerCase());
      for (Map<String, String> rec : new ArrayList<>(c.recs.values()))
        if (id.equals(rec.get(k[1]))) {
          if (k[3] != null) { if (c.recs.containsKey(rec.get("Id"))) remove(c, rec.get("Id")); }
          else rec.remove(k[1]);
        }
    }
  }

  /**
   * No opportunity is ever created here, and doNotCreateOpportunity, sendNotificationEmail and
   * overwriteLeadSource are ignored. Salesforce creates an opportunity during conversion unless
   * doNotCreateOpportunity is true.
   */
  String convert(Element lc, String uid) {
    Res r = new Res();
    Object[] snap = snap();
    Obj lo = obj("Lead"), ao = obj("Account"), co = obj("Contact");
    String lid = id18(text(lc, "leadId")), st = text(lc, "convertedStatus"), acc = id18(text(lc, "accountId")), con = id18(text(lc, "contactId"));
    String owner = text(lc, "ownerId");
    Map<String, String> lead = lid == null ? null : lo.recs.get(lid);
    if (lead == null) notFound(r, String.valueOf(text(lc, "leadId")));
    else if ("true".equals(lead.get("IsConverted"))) r.err("CANNOT_UPDATE_CONVERTED_LEAD", "cannot reference converted lead", null);
    else if (st == null || st.isBlank()) r.err("REQUIRED_FIELD_MISSING", "Required field is missing: convertedStatus", "convertedStatus");
    else if (acc != null && !ao.recs.containsKey(acc)) notFound(r, acc);
    else if (con != null && !co.recs.containsKey(con)) notFound(r, con);
    else {
      if (acc == null) {
        Res a = save("create", ao, copy(lead, ao, "Name", lead.get("Company"), "OwnerId", owner != null ? owner : lead.get("OwnerId")), List.of(), null, uid);
        acc = a.id;
        r.errs.addAll(a.errs);
      }
      if (con == null && acc != null) {
        Res c = save("create", co, copy(lead, co, "AccountId", acc, "OwnerId", owner != null ? owner : lead.get("OwnerId")), List.of(), null, uid);
        con = c.id;
        r.errs.addAll(c.errs);
      }
      if (r.errs.isEmpty()) {
        lead.put("IsConverted", "true");
        lead.put("Status", st);
        lead.put("ConvertedAccountId", acc);
        lead.put("ConvertedContactId", con);
        lead.put("ConvertedDate", LocalDate.now(ZoneOffset.UTC).toString());
        lead.put("LastModifiedDate", now());
        lead.put("SystemModstamp", lead.get("LastModifiedDate"));
        lead.put("LastModifiedById", uid);
      }
    }
    if (!r.errs.isEmpty()) {
      restore(snap);
      return "<result>" + r.errors() + el("accountId", null) + el("contactId", null) + el("leadId", lid) + el("opportunityId", null) + "<success>false</success></result>";
    }
    return "<result>" + el("accountId", acc) + el("contactId", con) + el("leadId", lid) + el("opportunityId", null) + "<success>true</success></result>";
  }

  /** The lead's values for the createable fields of the same name on the target, plus the given ones. */
  static Map<String, String> copy(Map<String, String> lead, Obj to, String... plus) {
    Map<String, String> m = new LinkedHashMap<>();
    lead.forEach((k, v) -> { Field f = to.f(k); if (f != null && f.cre && !k.equals("OwnerId") && !k.equals("Status")) m.put(k, v); });
    for (int i = 0; i < plus.length; i += 2) if (plus[i + 1] != null) m.put(plus[i], plus[i + 1]);
    return m;
  }

  // ---------------------------------------------------------------- SOQL
  static List<String> lex(String s) {
    List<String> t = new ArrayList<>();
    int i = 0, n = s.length();
    while (i < n) {
      char c = s.charAt(i);
      int j = i + 1;
      if (Character.isWhitespace(c)) { i++; continue; }
      if (c == '\'') { // a string literal is kept as ' + its unescaped text
        StringBuilder b = new StringBuilder("'");
        for (; j < n && s.charAt(j) != '\''; j++) {
          char d = s.charAt(j);
          if (d == '\\' && j + 1 < n) { d = s.charAt(++j); d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d; }
          b.append(d);
        }
        if (j >= n) throw malformed("unterminated string literal");
        t.add(b.toString());
        i = j + 1;
        continue;
      }
      if ("=!<>".indexOf(c) >= 0 && j < n && (s.charAt(j) == '=' || c == '<' && s.charAt(j) == '>')) j++;
      else if ("(),=!<>".indexOf(c) < 0) while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_.:-+".indexOf(s.charAt(j)) >= 0)) j++;
      t.add(s.substring(i, j));
      i = j;
    }
    return t;
  }

  static final class P {
    final List<String> t;
    int i;
    P(String s) { t = lex(s == null ? "" : s); }
    String peek() { return i < t.size() ? t.get(i) : ""; }
    boolean is(String w) { return peek().equalsIgnoreCase(w); }
    boolean eat(String w) { if (is(w)) { i++; return true; } return false; }
    String next() { if (i >= t.size()) throw malformed("unexpected end of query"); return t.get(i++); }
    void want(String w) { if (!eat(w)) throw malformed("unexpected token: '" + peek() + "', expecting '" + w + "'"); }
    Q top() { Q q = query(); if (i < t.size()) throw malformed("unexpected token: '" + peek() + "'"); return q; }
    Item term() {
      Item it = new Item();
      String w = next();
      if (eat("(")) { it.fn = w.toUpperCase(); if (!is(")")) it.path = next(); want(")"); } else it.path = w;
      return it;
    }
    Q query() {
      want("SELECT");
      Q q = new Q();
      do {
        Item it;
        if (eat("(")) { it = new Item(); it.sub = query(); want(")"); }
        else { it = term(); if (!is(",") && !is("FROM")) it.alias = next(); }
        q.items.add(it);
      } while (eat(","));
      want("FROM");
      q.from = next();
      if (!peek().isEmpty() && !KW.contains(peek().toUpperCase()) && !is(")")) q.alias = next();
      if (eat("WHERE")) q.where = or();
      if (eat("GROUP")) { want("BY"); do q.group.add(term()); while (eat(",")); }
      if (is("HAVING")) throw malformed("HAVING is not supported by this stand-in");
      if (eat("ORDER")) {
        want("BY");
        do {
          Item o = term();
          o.desc = eat("DESC");
          if (!o.desc) eat("ASC");
          o.nullsLast = o.desc;
          if (eat("NULLS")) { o.nullsLast = eat("LAST"); if (!o.nullsLast) want("FIRST"); }
          q.order.add(o);
        } while (eat(","));
      }
      if (eat("LIMIT")) q.limit = num();
      if (eat("OFFSET")) q.offset = num();
      return q;
    }
    int num() { String s = next(); try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw malformed("expecting a number, got '" + s + "'"); } }
    Cond or() { Cond c = and(); while (eat("OR")) c = new Cond("OR", c, and()); return c; }
    Cond and() { Cond c = not(); while (eat("AND")) c = new Cond("AND", c, not()); return c; }
    Cond not() {
      if (eat("NOT")) return new Cond("NOT", not(), null);
      if (eat("(")) { Cond c = or(); want(")"); return c; }
      Cond c = new Cond("CMP", null, null);
      c.term = term();
      c.cmp = next().toUpperCase();
      if (c.cmp.equals("NOT")) { want("IN"); c.cmp = "NOT IN"; }
      if (!Set.of("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "IN", "NOT IN").contains(c.cmp)) throw malformed("unknown operator '" + c.cmp + "'");
      if (c.cmp.endsWith("IN")) {
        want("(");
        if (is("SELECT")) c.sub = query(); else do c.vals.add(next()); while (eat(","));
        want(")");
      } else c.vals.add(next());
      return c;
    }
  }

  QR run(String soql) {
    Q q = new P(soql).top();
    Obj o = obj(q.from);
    bind(q, o, q.alias);
    return exec(q, o, new ArrayList<>(o.recs.values()));
  }

  List<Field> resolve(Obj o, String path, String alias) {
    String[] s = path.split("\\.");
    int i = s.length > 1 && (s[0].equalsIgnoreCase(o.name) || s[0].equalsIgnoreCase(alias)) ? 1 : 0;
    List<Field> hops = new ArrayList<>();
    for (Obj cur = o; i < s.length; i++) {
      Field f = i < s.length - 1 ? cur.rel(s[i]) : cur.f(s[i]);
      if (f == null && i < s.length - 1)
        throw new Fault("INVALID_FIELD", "InvalidFieldFault", "Didn't understand relationship '" + s[i] + "' in field path.");
      if (f == null) throw badField(path, cur);
      hops.add(f);
      if (i < s.length - 1) cur = objs.get(f.ref[0].toLowerCase());
    }
    return hops;
  }

  boolean agg(Q q) { return !q.group.isEmpty() || q.items.stream().anyMatch(it -> it.fn != null && AGG.contains(it.fn)); }

  void bind(Q q, Obj o, String alias) {
    q.obj = o;
    for (Item it : q.items) {
      if (it.sub != null) {
        Q s = it.sub;
        String rn = s.from.substring(s.from.indexOf('.') + 1);
        String[] k = o.kid(rn);
        if (k == null)
          throw new Fault("INVALID_TYPE", "InvalidSObjectFault", "Didn't understand relationship '" + rn + "' in FROM part of query call.");
        s.relField = k[1];
        s.relName = k[2];
        bind(s, objs.get(k[0].toLowerCase()), s.alias != null ? s.alias : k[2]);
      } else if (it.path != null) it.hops = resolve(o, it.path, alias);
    }
    for (Item g : q.group) g.hops = resolve(o, g.path, alias);
    boolean agg = agg(q);
    for (Item it : q.items)
      if (agg && it.sub == null && (it.fn == null || !AGG.contains(it.fn)) && q.group.stream().noneMatch(g -> same(g, it)))
        throw malformed("Field must be grouped or aggregated: " + it.path);
    for (Item ob : q.order) if (!agg) ob.hops = resolve(o, ob.path, alias);
    bind(q.where, o, alias);
  }

  static boolean same(Item a, Item b) { return Objects.equals(a.fn, b.fn) && String.valueOf(a.path).equalsIgnoreCase(String.valueOf(b.path)); }

  void bind(Cond c, Obj o, String alias) {
    if (c == null) return;
    if (!c.op.equals("CMP")) { bind(c.a, o, alias); bind(c.b, o, alias); return; }
    c.term.hops = resolve(o, c.term.path, alias);
    Field f = typeOf(c.term);
    if (c.sub != null) {
      Obj so = obj(c.sub.from);
      bind(c.sub, so, c.sub.alias);
      for (Node n : exec(c.sub, so, new ArrayList<>(so.recs.values())).nodes) {
        Object v = n.values().iterator().next();
        c.ranges.add(v == null || v == NIL ? null : new String[] {v.toString(), v.toString()});
      }
    } else for (String v : c.vals) c.ranges.add(lit(f, v));
  }

  /** A literal as the range [low, high] it stands for (a point for most values), null for null. */
  static String[] lit(Field f, String t) {
    // Only TODAY, YESTERDAY and LAST_N_DAYS:n are understood as date literals here. Other SOQL
    // date literals, such as THIS_MONTH or NEXT_N_DAYS:n, are rejected: as malformed on a
    // non-numeric field, or by BigDecimal on a numeric one.
    String u = t.toUpperCase();
    LocalDate d = LocalDate.now(ZoneOffset.UTC);
    if (t.startsWith("'")) t = t.substring(1);
    else if (u.equals("NULL")) return null;
    else if (u.equals("TRUE") || u.equals("FALSE")) t = t.toLowerCase();
    else if (u.equals("TODAY")) return new String[] {d.toString(), d.toString()};
    else if (u.equals("YESTERDAY")) return new String[] {d.minusDays(1).toString(), d.minusDays(1).toString()};
    else if (u.startsWith("LAST_N_DAYS:")) return new String[] {d.minusDays(Integer.parseInt(u.substring(12))).toString(), d.toString()};
    else if (!f.num() && !t.matches("\\d{4}-\\d\\d-\\d\\d.*")) throw malformed("unexpected token: '" + t + "'");
    if (f.type.equals("datetime") && t.length() > 10) t = dt(t);
    if (f.type.equals("id") || f.type.equals("reference")) t = id18(t) != null ? id18(t) : t;
    if (f.num()) new BigDecimal(t);
    return new String[] {t, t};
  }

  static int cmp(Field f, String x, String y) {
    return f.num() ? new BigDecimal(x).compareTo(new BigDecimal(y)) : x.compareToIgnoreCase(y);
  }

  static boolean test(Field f, String x, String op, String[] r) {
    if (r == null) return op.equals("=") ? x == null : op.equals("!=") || op.equals("<>") ? x != null : false;
    if (x == null) return op.equals("!=") || op.equals("<>");
    if (r[0].length() == 10 && x.length() > 10 && f.type.equals("datetime")) x = x.substring(0, 10);
    switch (op) {
      case "=": return cmp(f, x, r[0]) >= 0 && cmp(f, x, r[1]) <= 0;
      case "!=": case "<>": return !(cmp(f, x, r[0]) >= 0 && cmp(f, x, r[1]) <= 0);
      case "<": return cmp(f, x, r[0]) < 0;
      case "<=": return cmp(f, x, r[1]) <= 0;
      case ">": return cmp(f, x, r[1]) > 0;
      case ">=": return cmp(f, x, r[0]) >= 0;
      default: { // LIKE
        StringBuilder re = new StringBuilder();
        for (char c : r[0].toCharArray()) re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(x).matches();
      }
    }
  }

  boolean eval(Cond c, Map<String, String> rec) {
    if (c == null) return true;
    switch (c.op) {
      case "AND": return eval(c.a, rec) && eval(c.b, rec);
      case "OR": return eval(c.a, rec) || eval(c.b, rec);
      case "NOT": return !eval(c.a, rec);
    }
    String x = val(rec, c.term);
    Field f = typeOf(c.term);
    if (!c.cmp.endsWith("IN")) return test(f, x, c.cmp, c.ranges.get(0));
    boolean any = false;
    for (String[] r : c.ranges) any |= r == null ? x == null : x != null && test(f, x, "=", r);
    return c.cmp.equals("IN") == any;
  }

  static Field typeOf(Item t) {
    if (t.fn != null)
      switch (t.fn) {
        case "COUNT": case "COUNT_DISTINCT": return INT;
        case "SUM": case "AVG": return DBL;
        case "DAY_ONLY": return DATE;
        case "MIN": case "MAX": case "CONVERTCURRENCY": case "TOLABEL": case "FORMAT": break;
        default: return INT;
      }
    return t.hops.get(t.hops.size() - 1);
  }

  String get(Map<String, String> rec, List<Field> hops) {
    for (int k = 0; k < hops.size() - 1 && rec != null; k++) rec = find(rec.get(hops.get(k).name));
    return rec == null ? null : rec.get(hops.get(hops.size() - 1).name);
  }

  String val(Map<String, String> rec, Item t) {
    String v = get(rec, t.hops);
    return t.fn == null || AGG.contains(t.fn) ? v : fn(t.fn, v);
  }

  static String fn(String fn, String v) {
    // CONVERTCURRENCY, TOLABEL and FORMAT return the stored value unchanged here. Salesforce
    // converts the currency, translates the picklist label or applies locale formatting.
    if (v == null || Set.of("CONVERTCURRENCY", "TOLABEL", "FORMAT").contains(fn)) return v;
    LocalDateTime d = v.length() > 10 ? OffsetDateTime.parse(v).toLocalDateTime() : LocalDate.parse(v).atStartOfDay();
    // FISCAL_ functions are computed as the CALENDAR_ ones. That matches Salesforce only for an
    // org whose fiscal year starts in January.
    switch (fn.replace("FISCAL_", "CALENDAR_")) {
      case "CALENDAR_YEAR": return "" + d.getYear();
      case "CALENDAR_QUARTER": return "" + (d.getMonthValue() + 2) / 3;
      case "CALENDAR_MONTH": return "" + d.getMonthValue();
      case "DAY_IN_MONTH": return "" + d.getDayOfMonth();
      case "DAY_IN_WEEK": return "" + (d.getDayOfWeek().getValue() % 7 + 1);
      case "DAY_IN_YEAR": return "" + d.getDayOfYear();
      case "DAY_ONLY": return d.toLocalDate().toString();
      case "HOUR_IN_DAY": return "" + d.getHour();
      case "WEEK_IN_MONTH": return "" + ((d.getDayOfMonth() - 1) / 7 + 1);
      case "WEEK_IN_YEAR": return "" + ((d.getDayOfYear() - 1) / 7 + 1);
      default: throw malformed("unknown function " + fn);
    }
  }

  static int order(Field f, String x, String y, Item o) {
    if (x == null || y == null) return x == y ? 0 : (x == null) == o.nullsLast ? 1 : -1;
    int c = cmp(f, x, y);
    return o.desc ? -c : c;
  }

  QR exec(Q q, Obj o, List<Map<String, String>> all) {
    QR r = new QR();
    r.q = q;
    List<Map<String, String>> rows = new ArrayList<>();
    for (Map<String, String> rec : all) if (eval(q.where, rec)) rows.add(rec);
    Item first = q.items.get(0);
    if (q.items.size() == 1 && "COUNT".equals(first.fn) && first.path == null && q.group.isEmpty()) {
      r.count = Math.min(q.limit, Math.max(0, rows.size() - q.offset));
      return r;
    }
    if (!agg(q)) {
      rows.sort((a, b) -> {
        for (Item ob : q.order) { int c = order(typeOf(ob), val(a, ob), val(b, ob), ob); if (c != 0) return c; }
        return 0;
      });
      for (Map<String, String> rec : slice(rows, q)) r.nodes.add(node(o, rec, q));
    } else {
      Map<List<String>, List<Map<String, String>>> groups = new LinkedHashMap<>();
      for (Map<String, String> rec : rows) {
        List<String> key = new ArrayList<>();
        for (Item g : q.group) { String v = val(rec, g); key.add(v == null ? null : v.toLowerCase()); }
        groups.computeIfAbsent(key, k -> new ArrayList<>()).add(rec);
      }
      if (q.group.isEmpty() && groups.isEmpty()) groups.put(List.of(), new ArrayList<>());
      List<String> names = new ArrayList<>();
      int e = 0;
      for (Item it : q.items) names.add(it.alias != null ? it.alias : it.fn != null ? "expr" + e++ : it.hops.get(it.hops.size() - 1).name);
      List<Node> nodes = new ArrayList<>();
      for (List<Map<String, String>> g : groups.values()) {
        Node n = new Node("AggregateResult");
        for (int i = 0; i < q.items.size(); i++) {
          Item it = q.items.get(i);
          n.put(names.get(i), it.fn != null && AGG.contains(it.fn) ? aggregate(it, g) : g.isEmpty() ? null : val(g.get(0), it));
        }
        nodes.add(n);
      }
      List<int[]> keys = new ArrayList<>();
      for (Item ob : q.order) {
        int k = -1;
        for (int i = 0; i < q.items.size(); i++) if (same(q.items.get(i), ob) || ob.fn == null && ob.path.equalsIgnoreCase(q.items.get(i).alias)) k = i;
        if (k < 0) throw malformed("ORDER BY of an aggregate query must name a selected item: " + ob.path);
        keys.add(new int[] {k});
      }
      nodes.sort((a, b) -> {
        for (int i = 0; i < keys.size(); i++) {
          int k = keys.get(i)[0];
          int c = order(typeOf(q.items.get(k)), (String) a.get(names.get(k)), (String) b.get(names.get(k)), q.order.get(i));
          if (c != 0) return c;
        }
        return 0;
      });
      r.nodes.addAll(slice(nodes, q));
    }
    r.count = r.nodes.size();
    return r;
  }

  static <T> List<T> slice(List<T> l, Q q) {
    int from = Math.min(q.offset, l.size());
    return l.subList(from, (int) Math.min(l.size(), (long) from + q.limit));
  }

  String aggregate(Item it, List<Map<String, String>> g) {
    if (it.path == null) return "" + g.size();
    Field f = it.hops.get(it.hops.size() - 1);
    List<String> vs = new ArrayList<>();
    for (Map<String, String> m : g) { String v = get(m, it.hops); if (v != null) vs.add(v); }
    switch (it.fn) {
      case "COUNT": return "" + vs.size();
      case "COUNT_DISTINCT": return "" + vs.stream().map(String::toLowerCase).distinct().count();
      case "SUM": case "AVG": {
        if (vs.isEmpty()) return null;
        BigDecimal s = BigDecimal.ZERO;
        for (String v : vs) s = s.add(new BigDecimal(v));
        if (it.fn.equals("AVG")) s = s.divide(BigDecimal.valueOf(vs.size()), MathContext.DECIMAL64);
        return s.stripTrailingZeros().toPlainString();
      }
      default: {
        String b = vs.isEmpty() ? null : vs.get(0);
        for (String v : vs) { int c = cmp(f, v, b); if (it.fn.equals("MIN") ? c < 0 : c > 0) b = v; }
        return b;
      }
    }
  }

  /** One result record: selected fields, parent records as nested nodes, child sub-queries as query results. */
  Node node(Obj o, Map<String, String> rec, Q q) {
    Node n = new Node(o.name);
    n.rec = rec;
    for (Item it : q.items) {
      if (it.sub != null) {
        List<Map<String, String>> ch = new ArrayList<>();
        for (Map<String, String> c : it.sub.obj.recs.values()) if (rec.get("Id").equals(c.get(it.sub.relField))) ch.add(c);
        QR s = exec(it.sub, it.sub.obj, ch);
        n.put(it.sub.relName, s.nodes.isEmpty() ? NIL : s);
        continue;
      }
      Node cur = n;
      for (int k = 0; k < it.hops.size() - 1 && cur != null; k++) {
        Field rf = it.hops.get(k);
        Object x = cur.get(rf.rel);
        if (x == null) {
          Map<String, String> t = find(cur.rec.get(rf.name));
          if (t == null) cur.put(rf.rel, NIL);
          else { Node c = new Node(objOf(t.get("Id")).name); c.rec = t; cur.put(rf.rel, c); }
          x = cur.get(rf.rel);
        }
        cur = x == NIL ? null : (Node) x;
      }
      if (cur != null) {
        Field f = it.hops.get(it.hops.size() - 1);
        cur.put(it.alias != null ? it.alias : f.name, it.fn == null ? cur.rec.get(f.name) : fn(it.fn, cur.rec.get(f.name)));
      }
    }
    return n;
  }

  static String record(Node n) {
    StringBuilder b = new StringBuilder("<records xsi:type=\"sf:" + n.type + "\">");
    n.forEach((k, v) -> xml(b, k, v));
    return b.append("</records>").toString();
  }

  static void xml(StringBuilder b, String tag, Object v) {
    if (v == null || v == NIL) b.append("<sf:").append(tag).append(" xsi:nil=\"true\"/>");
    else if (v instanceof Node) {
      b.append("<sf:").append(tag).append(" xsi:type=\"sf:").append(((Node) v).type).append("\">");
      ((Node) v).forEach((k, w) -> xml(b, k, w));
      b.append("</sf:").append(tag).append(">");
    } else if (v instanceof QR) {
      b.append("<sf:").append(tag).append(" xsi:type=\"QueryResult\"><done>true</done><queryLocator xsi:nil=\"true\"/>");
      for (Node n : ((QR) v).nodes) b.append(record(n));
      b.append("<size>").append(((QR) v).nodes.size()).append("</size></sf:").append(tag).append(">");
    } else b.append("<sf:").append(tag).append(">").append(esc(v.toString())).append("</sf:").append(tag).append(">");
  }

  // ---------------------------------------------------------------- web login and reports
  void web(HttpExchange x, String m, Map<String, String> f) throws IOException {
    String uid = m.equals("POST") ? check(f.getOrDefault("un", f.get("username")), f.get("pw"), false) : null;
    if (uid == null) {
      send(x, 200, "text/html; charset=UTF-8", "<html><body><form method='POST' action='/'>" + (m.equals("POST") ? "<div id='error'>Please check your username and password. If you still can't log in, contact your Salesforce administrator.</div>" : "")
          + "<input name='un'/><input name='pw' type='password'/><input type='submit' value='Log In'/></form></body></html>");
      return;
    }
    String sid = session(uid), sec = x instanceof HttpsExchange ? "; Secure" : "";
    String[][] c = {{"rememberUn", "true"}, {"com.salesforce.LocaleInfo", "us"}, {"oinfo", token(24)}, {"sfdc_lv2", token(32)},
        {"disco", "5:" + orgId + ":" + uid}, {"sid", sid}, {"sid_Client", uid.substring(10, 15) + orgId.substring(10)}, {"clientSrc", "127.0.0.1"}, {"inst", "APP_SI"}};
    for (String[] k : c) x.getResponseHeaders().add("Set-Cookie", k[0] + "=" + k[1] + "; Path=/" + sec);
    send(x, 302, "text/html", "", "Location", f.getOrDefault("startURL", "/home/home.jsp"));
  }

  void report(HttpExchange x, String id) throws IOException {
    String sid = null, ck = x.getRequestHeaders().getFirst("Cookie");
    if (ck != null) for (String kv : ck.split(";")) if (kv.trim().startsWith("sid=")) sid = kv.trim().substring(4);
    String uid = sessions.get(sid);
    if (uid == null) { send(x, 302, "text/html", "", "Location", "/?startURL=%2F" + id + "%3Fcsv%3D1"); return; }
    String[] rep = reports.get(id);
    QR r = run(rep[1]);
    List<Item> its = new ArrayList<>();
    for (Item it : r.q.items) if (it.sub == null) its.add(it);
    StringBuilder b = new StringBuilder();
    for (Item it : its) {
      String label = it.hops == null ? "Record Count" : it.hops.get(it.hops.size() - 1).label;
      b.append(b.length() == 0 ? "" : ",").append(csvq(it.alias != null ? it.alias : it.fn != null ? it.fn.toLowerCase() + "(" + label + ")" : label));
    }
    b.append("\n");
    for (Node n : r.nodes) {
      int i = 0;
      for (Item it : its) {
        Object v;
        if (n.type.equals("AggregateResult")) v = new ArrayList<>(n.values()).get(r.q.items.indexOf(it));
        else {
          Node cur = n;
          for (int k = 0; k < it.hops.size() - 1 && cur != null; k++) { Object o = cur.get(it.hops.get(k).rel); cur = o instanceof Node ? (Node) o : null; }
          v = cur == null ? null : cur.get(it.alias != null ? it.alias : it.hops.get(it.hops.size() - 1).name);
        }
        b.append(i++ == 0 ? "" : ",").append(csvq(v == null ? "" : v.toString()));
      }
      b.append("\n");
    }
    b.append("\n").append(csvq(rep[0])).append("\n").append(csvq("Generated By: " + find(uid).get("Name") + "  " + now())).append("\n");
    send(x, 200, "text/csv; charset=UTF-8", b.toString(), "Content-Disposition", "attachment; filename=\"report" + id + ".csv\"");
  }

  static String csvq(String s) { return "\"" + s.replace("\"", "\"\"") + "\""; }

  // ---------------------------------------------------------------- OAuth
  void authorize(HttpExchange x, String m, byte[] in) throws IOException {
    Map<String, String> f = form(x.getRequestURI().getRawQuery());
    f.putAll(form(new String(in, StandardCharsets.UTF_8)));
    String ck = f.get("client_id"), ru = f.get("redirect_uri");
    String[] cl = ck == null ? null : clients.get(ck);
    if (cl == null || !cl[1].equals(ru)) { send(x, 400, "text/plain", cl == null ? "error=invalid_client_id" : "error=redirect_uri_mismatch"); return; }
    String uid = m.equals("POST") ? check(f.get("un"), f.get("pw"), false) : null;
    if (uid == null) {
      StringBuilder b = new StringBuilder("<html><body><form method='POST'>");
      for (String k : new String[] {"response_type", "client_id", "redirect_uri", "state", "scope"})
        if (f.get(k) != null) b.append("<input type='hidden' name='").append(k).append("' value='").append(esc(f.get(k))).append("'/>");
      send(x, 200, "text/html; charset=UTF-8", b.append("<input name='un'/><input name='pw' type='password'/><input type='submit' value='Allow'/></form></body></html>").toString());
      return;
    }
    String code = token(32);
    // An authorization code stays usable here until it is exchanged, with no expiry. Salesforce
    // authorization codes expire after a short time.
    codes.put(code, new String[] {ck, ru, uid});
    send(x, 302, "text/html", "", "Location", ru + (ru.contains("?") ? "&" : "?") + "code=" + enc(code) + (f.get("state") == null ? "" : "&state=" + enc(f.get("state"))));
  }

  void token(HttpExchange x, Map<String, String> f) throws IOException {
    boolean xml = "xml".equalsIgnoreCase(f.get("format")) || String.valueOf(x.getRequestHeaders().getFirst("Accept")).contains("xml");
    String g = String.valueOf(f.get("grant_type")), ck = f.get("client_id"), cs = f.get("client_secret"), uid = null, err = null, desc = null;
    String[] cl = ck == null ? null : clients.get(ck);
    if (cl == null) { err = "invalid_client_id"; desc = "client identifier invalid"; }
    else if (cs != null && !cs.equals(cl[0])) { err = "invalid_client"; desc = "invalid client credentials"; }
    else if (g.equals("refresh_token")) {
      String[] rt = refreshTokens.get(f.get("refresh_token"));
      Map<String, String> u = rt == null || !rt[0].equals(ck) ? null : userByName(rt[1]);
      if (u == null) { err = "invalid_grant"; desc = "expired access/refresh token"; } else uid = u.get("Id");
    } else if (g.equals("authorization_code")) {
      String[] c = codes.remove(String.valueOf(f.get("code")));
      if (c == null || !c[0].equals(ck)) { err = "invalid_grant"; desc = "invalid authorization code"; }
      else if (!c[1].equals(f.get("redirect_uri"))) { err = "redirect_uri_mismatch"; desc = "redirect_uri must match configuration"; }
      else uid = c[2];
    } else { err = "unsupported_grant_type"; desc = "grant type not supported"; }
    Map<String, String> m = new LinkedHashMap<>();
    if (err != null) { m.put("error", err); m.put("error_description", desc); }
    else {
      m.put("access_token", session(uid));
      if (!g.equals("refresh_token")) {
        String rt = token(40);
        refreshTokens.put(rt, new String[] {ck, find(uid).get("Username")});
        m.put("refresh_token", rt);
      }
      String id = base + "/id/" + id18(orgId) + "/" + uid, at = "" + System.currentTimeMillis();
      m.put("signature", hmac(cl[0], id + at));
      m.put("scope", "api refresh_token full");
      m.put("instance_url", base);
      m.put("id", id);
      m.put("token_type", "Bearer");
      m.put("issued_at", at);
    }
    StringBuilder b = new StringBuilder(xml ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><OAuth>" : "{");
    m.forEach((k, v) -> b.append(xml ? "<" + k + ">" + esc(v) + "</" + k + ">" : (b.length() > 1 ? "," : "") + "\"" + k + "\":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
    send(x, err == null ? 200 : 400, xml ? "application/xml;charset=UTF-8" : "application/json;charset=UTF-8", b.append(xml ? "</OAuth>" : "}").toString());
  }

  static String hmac(String key, String data) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  // ---------------------------------------------------------------- Bulk API
  static void bulkErr(HttpExchange x, String code, String msg) throws IOException {
    send(x, 400, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error xmlns=\"" + DL + "\"><exceptionCode>" + code + "</exceptionCode><exceptionMessage>" + esc(msg) + "</exceptionMessage></error>");
  }

  static String info(String tag, Map<String, String> m, boolean doc) {
    StringBuilder b = new StringBuilder(doc ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + tag + " xmlns=\"" + DL + "\">" : "<" + tag + ">");
    m.forEach((k, v) -> b.append("<").append(k).append(">").append(esc(v)).append("</").append(k).append(">"));
    return b.append("</").append(tag).append(">").toString();
  }

  static void inc(Map<String, String> m, String k, int n) { m.put(k, "" + (Integer.parseInt(m.get(k)) + n)); }

  void bulk(HttpExchange x, String p, String m, byte[] in) throws IOException {
    String uid = sessions.get(x.getRequestHeaders().getFirst("X-SFDC-Session"));
    if (uid == null) { bulkErr(x, "InvalidSessionId", "Invalid session id"); return; }
    String[] s = p.split("/"); // "", services, async, version, job, jobId, batch, batchId, result
    int n = s.length;
    boolean post = m.equals("POST");
    if (n < 5 || !s[4].equals("job")) { bulkErr(x, "InvalidUrl", "Unknown URL " + p); return; }
    if (n == 5) {
      if (!post) { bulkErr(x, "InvalidUrl", "Method not allowed"); return; }
      Element j = parse(in);
      String op = String.valueOf(text(j, "operation")), ob = text(j, "object"), ext = text(j, "externalIdFieldName");
      String cm = text(j, "concurrencyMode"), ct = text(j, "contentType");
      Obj o = ob == null ? null : objs.get(ob.toLowerCase());
      if (o == null) { bulkErr(x, "InvalidJob", "Unable to find object: " + ob); return; }
      // Only insert, update, upsert and delete jobs are accepted. The Salesforce Bulk API also
      // takes hardDelete, query and queryAll jobs.
      if (!Set.of("insert", "update", "upsert", "delete").contains(op)) { bulkErr(x, "InvalidJob", "Invalid operation: " + op); return; }
      if (op.equals("upsert") && (ext == null || o.f(ext) == null)) { bulkErr(x, "InvalidJob", "Invalid external id field: " + ext); return; }
      if (cm != null && !cm.equals("Parallel") && !cm.equals("Serial")) { bulkErr(x, "InvalidJob", "Invalid concurrency mode: " + cm); return; }
      // A job without contentType becomes XML here, and CSV is refused. The Bulk API treats CSV as
      // the default content type.
      if (ct != null && !ct.equals("XML")) { bulkErr(x, "InvalidJob", "Content type not supported by this stand-in: " + ct); return; }
      Map<String, String> job = new LinkedHashMap<>();
      String id = newId("750"), now = now();
      String[] v = {"id", id, "operation", op, "object", o.name, "createdById", uid, "createdDate", now, "systemModstamp", now, "state", "Open",
          "externalIdFieldName", op.equals("upsert") ? o.f(ext).name : null, "concurrencyMode", cm == null ? "Parallel" : cm, "contentType", "XML",
          "numberBatchesQueued", "0", "numberBatchesInProgress", "0", "numberBatchesCompleted", "0", "numberBatchesFailed", "0", "numberBatchesTotal", "0",
          "numberRecordsProcessed", "0", "numberRetries", "0", "apiVersion", s[3], "numberRecordsFailed", "0", "totalProcessingTime", "0",
          "apiActiveProcessingTime", "0", "apexProcessingTime", "0"};
      for (int i = 0; i < v.length; i += 2) if (v[i + 1] != null) job.put(v[i], v[i + 1]);
      jobs.put(id, job);
      send(x, 201, "application/xml", info("jobInfo", job, true));
      return;
    }
    Map<String, String> job = jobs.get(id18(s[5]));
    if (job == null) { bulkErr(x, "InvalidJob", "Invalid job id: " + s[5]); return; }
    if (n == 6) {
      if (post) {
        String st = text(parse(in), "state");
        if (!"Closed".equals(st) && !"Aborted".equals(st)) { bulkErr(x, "InvalidJob", "Invalid state: " + st); return; }
        if (!job.get("state").equals("Open")) { bulkErr(x, "InvalidJobState", "Job is not open: " + job.get("state")); return; }
        job.put("state", st);
        job.put("systemModstamp", now());
      }
      send(x, 200, "application/xml", info("jobInfo", job, true));
    } else if (n == 7 && post) addBatch(x, job, in, uid);
    else if (n < 8) bulkErr(x, "InvalidUrl", "Unknown URL " + p);
    else {
      Map<String, String> bt = batches.get(id18(s[7]));
      if (bt == null || !bt.get("jobId").equals(job.get("id"))) { bulkErr(x, "InvalidBatch", "Invalid batch id: " + s[7]); return; }
      if (n == 8) { send(x, 200, "application/xml", info("batchInfo", bt, true)); return; }
      if (bt.get("state").equals("Failed")) { bulkErr(x, "InvalidBatch", "Batch failed: " + bt.get("stateMessage")); return; }
      StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><results xmlns=\"" + DL + "\">");
      for (Res r : batchResults.get(bt.get("id")))
        b.append("<result>").append(r.id == null ? "" : "<id>" + r.id + "</id>").append(r.errors()).append("<success>").append(r.ok).append("</success><created>").append(r.created).append("</created></result>");
      send(x, 200, "application/xml", b.append("</results>").toString());
    }
  }

  void addBatch(HttpExchange x, Map<String, String> job, byte[] in, String uid) throws IOException {
    if (!job.get("state").equals("Open")) { bulkErr(x, "InvalidJobState", "Job is not open: " + job.get("state")); return; }
    Obj o = obj(job.get("object"));
    String op = job.get("operation"), msg = null;
    List<Map<String, String>> recs = new ArrayList<>();
    // No limit applies here to the number of sObjects in one batch. Salesforce caps a Bulk API
    // batch at 10,000 records.
    for (Element so : kids(parse(in), "sObject")) {
      Map<String, String> r = new LinkedHashMap<>();
      for (Element f : kids(so, null)) r.put(loc(f), isNil(f) ? null : f.getTextContent());
      recs.add(r);
    }
    for (Map<String, String> r : recs) for (String k : r.keySet()) if (o.f(k) == null && msg == null) msg = "InvalidBatch : Field name not found : " + k;
    List<Res> res = new ArrayList<>();
    if (msg == null)
      for (Map<String, String> r : recs) {
        Map<String, String> v = new LinkedHashMap<>();
        List<String> nulls = new ArrayList<>();
        r.forEach((k, val) -> { if (val == null) nulls.add(k); else v.put(k, val); });
        String id = null;
        for (String k : v.keySet()) if (k.equalsIgnoreCase("Id")) id = v.get(k);
        Res z = op.equals("delete") ? del(String.valueOf(id)) : save(op.equals("insert") ? "create" : op, o, v, nulls, job.get("externalIdFieldName"), uid);
        if (op.equals("insert") && z.ok) z.created = true;
        res.add(z);
      }
    Map<String, String> bt = new LinkedHashMap<>();
    String id = newId("751"), now = now();
    int failed = (int) res.stream().filter(r -> !r.ok).count();
    // The batch is processed during the POST and starts out as Completed or Failed here.
    // Salesforce queues a batch (Queued, then InProgress) and runs it later, so clients poll
    // batchInfo until it finishes.
    String[] v = {"id", id, "jobId", job.get("id"), "state", msg == null ? "Completed" : "Failed", "stateMessage", msg, "createdDate", now, "systemModstamp", now,
        "numberRecordsProcessed", "" + res.size(), "numberRecordsFailed", "" + failed, "totalProcessingTime", "0", "apiActiveProcessingTime", "0", "apexProcessingTime", "0"};
    for (int i = 0; i < v.length; i += 2) if (v[i + 1] != null) bt.put(v[i], v[i + 1]);
    batches.put(id, bt);
    batchResults.put(id, res);
    inc(job, "numberBatchesTotal", 1);
    inc(job, msg == null ? "numberBatchesCompleted" : "numberBatchesFailed", 1);
    inc(job, "numberRecordsProcessed", res.size());
    inc(job, "numberRecordsFailed", failed);
    send(x, 201, "application/xml", info("batchInfo", bt, true));
  }
}
