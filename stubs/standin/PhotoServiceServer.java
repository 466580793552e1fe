// Stand-in for the photo services the uploader talks to (Facebook Graph, Flickr, Picasa Web Albums, Twitter with twitpic) and for the app's token relay: one HTTPS server keeping tokens, albums and photos in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers the requests of the app's upload workers by host name and path. The web login pages
 * redirect the browser to the relay with a code or verifier, as the services do; the relay trades
 * a code for the token and hands it to the worker that asks with its state. OAuth 1.0 signatures
 * are checked with the secrets of the registered apps.
 */
public final class PhotoServiceServer implements HttpHandler
{
	public static final String RELAY_HOST = "relay.camerax.example";
	static final String FLICKR_NSID = "100001@N01";
	static final String ECHO_URL = "https://api.twitter.com/1/account/verify_credentials.json";

	/** An uploaded photo; album is the album's name, null for the service's default place. */
	public static final class Photo
	{
		public String service, id, album, message;
		public byte[] bytes;
	}

	private static final class Request
	{
		String host, method, path, url, authorization;
		Map<String, String> params = new HashMap<String, String>();
		String fileType;
		byte[] file, body;
	}

	public final List<Photo> photos = new CopyOnWriteArrayList<Photo>();
	/** Posted Twitter statuses. */
	public final List<String> statuses = new CopyOnWriteArrayList<String>();
	/** service, id, name */
	private final List<String[]> albums = new CopyOnWriteArrayList<String[]>();
	/** "access:", "secret:", "refresh:", "code:", "callback:", "verifier:", "relay:" + key */
	private final Map<String, String> kv = new ConcurrentHashMap<String, String>();
	/** client id or consumer key of each registered app, to its secret */
	private final Map<String, String> apps;
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final SecureRandom random = new SecureRandom();
	private final InetSocketAddress address;
	private final SSLContext ssl;
	private HttpsServer server;

	public PhotoServiceServer(InetSocketAddress address, SSLContext ssl, Map<String, String> apps)
	{
		this.address = address;
		this.ssl = ssl;
		this.apps = apps;
	}

	/** Arguments: port, PKCS12 keystore, its password, then each registered app as key=secret. */
	public static void main(String[] args) throws Exception
	{
		Map<String, String> apps = new HashMap<String, String>();
		for (int i = 3; i < args.length; i++)
			apps.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		new PhotoServiceServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])),
				sslContext(args[1], args[2].toCharArray()), apps).start();
	}

	/** A TLS context that serves the keystore's key and trusts its certificate. */
	public static SSLContext sslContext(String keystore, char[] password) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore))
		{
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	public void start() throws IOException
	{
		server = HttpsServer.create(address, 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** Creates an album of the service's user and returns its id. */
	public String addAlbum(String service, String name)
	{
		String id = Integer.toString(ids.incrementAndGet());
		albums.add(new String[] { service, id, name });
		return id;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Request r = new Request();
		r.host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
		r.method = exchange.getRequestMethod();
		r.path = exchange.getRequestURI().getRawPath();
		r.url = "https://" + r.host + r.path;
		r.authorization = exchange.getRequestHeaders().getFirst("Authorization");
		r.body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String[] reply;
		try
		{
			parseForm(exchange.getRequestURI().getRawQuery(), r.params);
			if (type.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
			else if (type.startsWith("multipart/form-data"))
				parseMultipart(r, type.substring(type.indexOf("boundary=") + 9));
			else
			{
				r.fileType = type;
				r.file = r.body;
			}
			reply = route(r, exchange.getRequestHeaders().getFirst("Slug"), exchange.getRequestHeaders().getFirst("X-Auth-Service-Provider"));
		}
		catch (RuntimeException e)
		{
			reply = reply(400, "bad request: " + e);
		}
		if (reply[0].equals("302"))
		{
			exchange.getResponseHeaders().set("Location", reply[1]);
			exchange.sendResponseHeaders(302, -1);
		}
		else
		{
			byte[] out = reply[1].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(Integer.parseInt(reply[0]), out.length);
			exchange.getResponseBody().write(out);
		}
		exchange.close();
	}

	private String[] route(Request r, String slug, String echoProvider)
	{
		String p = r.path;
		boolean post = r.method.equals("POST");
		switch (r.host)
		{
		case RELAY_HOST:
			return relay(r);
		case "www.facebook.com":
			if (p.equals("/dialog/oauth") && apps.containsKey(r.params.get("client_id")))
				return login("facebook", r.params.get("redirect_uri"), r.params.get("state"));
			break;
		case "accounts.google.com":
			if (p.equals("/o/oauth2/auth") && apps.containsKey(r.params.get("client_id")) && "code".equals(r.params.get("response_type")))
				return login("picasa", r.params.get("redirect_uri"), r.params.get("state"));
			// The token is announced with expires_in 3600 but stays valid for as long as this
			// object lives, whereas Google's access tokens stop working once they expire.
			if (p.equals("/o/oauth2/token") && "refresh_token".equals(r.params.get("grant_type"))
					&& r.params.get("client_secret").equals(apps.get(r.params.get("client_id")))
					&& "picasa".equals(kv.get("refresh:" + r.params.get("refresh_token"))))
				return reply(200, "{\"access_token\":" + q(issue("picasa")) + ",\"token_type\":\"Bearer\",\"expires_in\":3600}");
			return reply(400, "{\"error\":\"invalid_grant\"}");
		case "graph.facebook.com":
			return facebook(r, post);
		case "picasaweb.google.com":
			return picasa(r, post, slug);
		case "www.flickr.com":
		case "api.twitter.com":
			if (p.matches("/(services/)?oauth/\\w+"))
				return oauthLogin(r, r.host.equals("www.flickr.com") ? "flickr" : "twitter");
			return twitter(r, post);
		case "api.flickr.com":
			return flickr(r);
		case "api.twitpic.com":
			Map<String, String> echo = signed(r.authorization, "GET", ECHO_URL, new HashMap<String, String>());
			if (p.equals("/2/upload.json") && apps.containsKey(r.params.get("key")) && ECHO_URL.equals(echoProvider) && access(echo, "twitter"))
			{
				String id = store("twitpic", null, r.params.get("message"), r);
				return reply(200, "{\"id\":" + q(id) + ",\"text\":" + q(r.params.get("message")) + ",\"url\":" + q("https://twitpic.com/" + id) + "}");
			}
			return reply(401, "{\"errors\":[{\"code\":401,\"message\":\"Could not authenticate you\"}]}");
		}
		return reply(404, "not found");
	}

	/** The user signs in and allows the app: the browser goes on to the app's redirect URI. */
	private String[] login(String service, String redirectUri, String state)
	{
		String code = token();
		kv.put("code:" + code, service);
		// Redirects at once with a fresh code, whereas the real Facebook and Google endpoints
		// first show a page where a user who has not yet allowed the app signs in.
		return new String[] { "302", redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code + "&state=" + enc(state) };
	}

	private String[] relay(Request r)
	{
		String code = r.params.get("code");
		if (code != null)
		{
			// the relay trades the code for the token with the app's secret
			String service = kv.remove("code:" + code);
			if (service == null)
				return reply(400, "unknown code");
			String token = issue(service);
			if (service.equals("picasa"))
				kv.put("refresh:" + (token = token()), service);
			kv.put("relay:" + r.params.get("state"), token);
		}
		else if (r.params.get("oauth_verifier") != null)
			kv.put("relay:" + r.params.get("oauth_token"), r.params.get("oauth_verifier"));
		else
		{
			String value = kv.remove("relay:" + r.params.get("sid"));
			return value != null ? reply(200, value) : reply(404, "nothing for this sid");
		}
		return reply(200, "<html><body>Signed in. Go back to the app and press Ok.</body></html>");
	}

	private String[] oauthLogin(Request r, String service)
	{
		boolean flickr = service.equals("flickr");
		if (r.path.endsWith("/authorize"))
		{
			String requestToken = r.params.get("oauth_token");
			String callback = kv.get("callback:" + requestToken);
			if (callback == null)
				return reply(400, "unknown request token");
			String verifier = token();
			kv.put("verifier:" + requestToken, verifier);
			// Redirects straight back with a verifier, whereas Twitter and Flickr first show their
			// authorisation page to the user.
			return new String[] { "302", callback + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier };
		}
		Map<String, String> m = signed(r.authorization, r.method, r.url, r.params);
		if (m == null)
			return reply(401, "oauth_problem=signature_invalid");
		String token = token(), secret = token();
		if (r.path.endsWith("/request_token") && m.get("oauth_token") == null && m.get("oauth_callback") != null)
		{
			kv.put("secret:" + token, secret);
			kv.put("callback:" + token, m.get("oauth_callback"));
			return reply(200, flickr ? "oauth_callback_confirmed=true&oauth_token=" + token + "&oauth_token_secret=" + secret
					: "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		}
		String requestToken = m.get("oauth_token");
		if (r.path.endsWith("/access_token") && requestToken != null && m.get("oauth_verifier").equals(kv.remove("verifier:" + requestToken)))
		{
			kv.remove("secret:" + requestToken);
			kv.remove("callback:" + requestToken);
			kv.put("access:" + token, service);
			kv.put("secret:" + token, secret);
			return reply(200, flickr ? "fullname=Camera%20User&oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_nsid=" + enc(FLICKR_NSID) + "&username=camerauser"
					: "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=100001&screen_name=camerauser");
		}
		return reply(401, "oauth_problem=token_rejected");
	}

	private String[] facebook(Request r, boolean post)
	{
		// Tokens issued here never expire, unlike Facebook user access tokens.
		if (!"facebook".equals(kv.get("access:" + r.params.get("access_token"))))
			return reply(400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\"}}");
		Matcher photos = Pattern.compile("/(\\w+)/photos").matcher(r.path);
		if (r.path.equals("/me") && !post)
			return reply(200, "{\"id\":\"100001\",\"name\":\"Camera User\"}");
		if (r.path.equals("/me/albums") && !post)
			return reply(200, "{\"data\":" + albumList("facebook", "{\"id\":%s,\"name\":%s,\"type\":\"normal\"}") + "}");
		if (r.path.equals("/me/albums") && post && !r.params.get("name").isEmpty())
			return reply(200, "{\"id\":" + q(addAlbum("facebook", r.params.get("name"))) + "}");
		if (photos.matches() && post)
		{
			String album = photos.group(1).equals("me") ? null : albumName("facebook", photos.group(1));
			if (album != null || photos.group(1).equals("me"))
				return reply(200, "{\"id\":" + q(store("facebook", album, r.params.get("message"), r)) + "}");
		}
		return reply(404, "{\"error\":{\"message\":\"Unsupported request.\",\"type\":\"GraphMethodException\"}}");
	}

	private String[] picasa(Request r, boolean post, String slug)
	{
		if (!"picasa".equals(kv.get("access:" + r.params.get("oauth_token"))))
			return reply(401, "Token invalid - Invalid token: Cannot parse AuthSub token.");
		String feed = "/data/feed/api/user/default";
		if (r.path.equals(feed) && !post)
			return reply(200, "{\"feed\":{\"entry\":" + albumList("picasa", "{\"gphoto$id\":{\"$t\":%s},\"media$group\":{\"media$title\":{\"$t\":%s}}}") + "}}");
		if (r.path.equals(feed) && r.fileType.startsWith("application/atom+xml"))
		{
			Matcher title = Pattern.compile("<title type='text'>(.*?)</title>").matcher(new String(r.body, StandardCharsets.UTF_8));
			title.find();
			String name = title.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&");
			return reply(201, "{\"entry\":{\"gphoto$id\":{\"$t\":" + q(addAlbum("picasa", name)) + "},\"title\":{\"$t\":" + q(name) + "}}}");
		}
		if (r.path.startsWith(feed + "/albumid/") && post)
		{
			String id = r.path.substring(feed.length() + 9);
			String album = id.equals("default") ? null : albumName("picasa", id);
			if (album != null || id.equals("default"))
				return reply(201, "{\"entry\":{\"gphoto$id\":{\"$t\":" + q(store("picasa", album, slug, r)) + "}}}");
		}
		return reply(404, "No album found.");
	}

	private String[] flickr(Request r)
	{
		Map<String, String> m = signed(r.authorization, r.method, r.url, r.params);
		if (!access(m, "flickr"))
			return reply(401, "oauth_problem=signature_invalid");
		if (r.path.equals("/services/upload/"))
			return reply(200, "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<rsp stat=\"ok\">\n<photoid>"
					+ store("flickr", null, r.params.get("description"), r) + "</photoid>\n</rsp>\n");
		String method = String.valueOf(m.get("method"));
		if (method.equals("flickr.test.login"))
			return reply(200, "{\"user\":{\"id\":" + q(FLICKR_NSID) + ",\"username\":{\"_content\":\"camerauser\"}},\"stat\":\"ok\"}");
		if (method.equals("flickr.photosets.getList") && FLICKR_NSID.equals(m.get("user_id")))
			return reply(200, "{\"photosets\":{\"photoset\":" + albumList("flickr", "{\"id\":%s,\"title\":{\"_content\":%s}}") + "},\"stat\":\"ok\"}");
		String set = albumName("flickr", String.valueOf(m.get("photoset_id")));
		for (Photo photo : photos)
			if (method.equals("flickr.photosets.addPhoto") && set != null && photo.service.equals("flickr") && photo.id.equals(m.get("photo_id")))
			{
				photo.album = set;
				return reply(200, "{\"stat\":\"ok\"}");
			}
		return reply(200, "{\"stat\":\"fail\",\"code\":1,\"message\":\"Not found\"}");
	}

	private String[] twitter(Request r, boolean post)
	{
		if (!access(signed(r.authorization, r.method, r.url, r.params), "twitter"))
			return reply(401, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
		if (r.path.equals("/1/account/verify_credentials.json") && !post)
			return reply(200, "{\"id\":100001,\"screen_name\":\"camerauser\"}");
		if (r.path.equals("/1/statuses/update.json") && post)
		{
			statuses.add(r.params.get("status"));
			return reply(200, "{\"id\":" + ids.incrementAndGet() + ",\"text\":" + q(r.params.get("status")) + "}");
		}
		return reply(404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist\"}]}");
	}

	/**
	 * Checks an OAuth 1.0 HMAC-SHA1 signature over the header's oauth_* parameters and the
	 * request's other parameters. Returns all of them, or null if the signature does not hold.
	 */
	private Map<String, String> signed(String header, String method, String url, Map<String, String> params)
	{
		if (header == null || !header.startsWith("OAuth "))
			return null;
		Map<String, String> all = new TreeMap<String, String>(params);
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (m.find())
			all.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		all.remove("realm");
		String signature = all.remove("oauth_signature");
		String consumerSecret = apps.get(all.get("oauth_consumer_key"));
		String tokenSecret = all.get("oauth_token") == null ? "" : kv.get("secret:" + all.get("oauth_token"));
		if (signature == null || consumerSecret == null || tokenSecret == null || !"HMAC-SHA1".equals(all.get("oauth_signature_method"))
				|| Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(all.get("oauth_timestamp"))) > 600)
			return null;
		StringBuilder pairs = new StringBuilder();
		for (Map.Entry<String, String> e : all.entrySet())
			pairs.append(pairs.length() > 0 ? "&" : "").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((consumerSecret + "&" + tokenSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] expected = mac.doFinal((method + "&" + enc(url) + "&" + enc(pairs.toString())).getBytes(StandardCharsets.UTF_8));
			return signature.equals(java.util.Base64.getEncoder().encodeToString(expected)) ? all : null;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private boolean access(Map<String, String> signed, String service)
	{
		return signed != null && service.equals(kv.get("access:" + signed.get("oauth_token")));
	}

	/** Keeps an uploaded JPEG; anything else is refused. Returns the photo's id. */
	private String store(String service, String album, String message, Request r)
	{
		// Refuses every file that is not a JPEG, whereas the real services also take PNG and GIF
		// pictures.
		if (r.file == null || !"image/jpeg".equals(r.fileType) || r.file.length < 2 || (r.file[0] & 0xff) != 0xff || (r.file[1] & 0xff) != 0xd8)
			throw new IllegalArgumentException("not a JPEG picture");
		Photo photo = new Photo();
		photo.service = service;
		photo.id = Integer.toString(ids.incrementAndGet());
		photo.album = album;
		photo.message = message;
		photo.bytes = r.file;
		photos.add(photo);
		return photo.id;
	}

	private String albumName(String service, String id)
	{
		for (String[] album : albums)
			if (album[0].equals(service) && album[1].equals(id))
				return album[2];
		return null;
	}

	/** The service's albums as a JSON array, each through format(id, name). */
	private String albumList(String service, String format)
	{
		StringBuilder list = new StringBuilder();
		for (String[] album : albums)
			if (album[0].equals(service))
				list.append(list.length() > 0 ? "," : "").append(String.format(format, q(album[1]), q(album[2])));
		return "[" + list + "]";
	}

	private String issue(String service)
	{
		String token = token();
		kv.put("access:" + token, service);
		return token;
	}

	private String token()
	{
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String[] reply(int code, String body)
	{
		return new String[] { Integer.toString(code), body };
	}

	private static void parseForm(String text, Map<String, String> into)
	{
		if (text != null)
			for (String pair : text.split("&"))
				if (!pair.isEmpty())
				{
					int eq = pair.indexOf('=');
					into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
	}

	/** Text parts go to the parameters, the part with a file name to file and fileType. */
	private static void parseMultipart(Request r, String boundary)
	{
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(r.body, delimiter, 0);
		while (at >= 0 && r.body[at + delimiter.length] != '-')
		{
			int headerEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			int next = indexOf(r.body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
			if (headerEnd < 0 || next < 0)
				throw new IllegalArgumentException("unterminated part");
			String headers = new String(r.body, at, headerEnd - at, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(r.body, headerEnd + 4, next);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			name.find();
			Matcher type = Pattern.compile("Content-Type: (\\S+)").matcher(headers);
			if (headers.contains("filename=\""))
			{
				r.file = data;
				r.fileType = type.find() ? type.group(1) : null;
			}
			else
				r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			at = next + 2;
		}
		if (at < 0)
			throw new IllegalArgumentException("no closing boundary");
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++)
			if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length))
				return i;
		return -1;
	}

	/** RFC 3986 percent-encoding, as OAuth signatures use. */
	private static String enc(String s)
	{
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** A JSON string literal. */
	private static String q(String s)
	{
		StringBuilder out = new StringBuilder("\"");
		for (char c : String.valueOf(s).toCharArray())
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int)c) : String.valueOf(c));
		return out.append('"').toString();
	}
}
