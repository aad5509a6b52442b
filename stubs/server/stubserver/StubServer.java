/*
 * Stand-in server for the two backends the app reaches and that can't be had here: the listings web
 * services ({host}/mobileWebServices/...) and the Parse backend ({server}/parse/...). It answers HTTPS on
 * 127.0.0.1:18080, the address the app's settings (the countries URL and the Parse server string
 * resources) name, with a certificate for that address that the JDK's keytool makes at each start.
 * Every answer is worked out from the request, the small data in data/ and what the app sent before
 * (kept in memory). Run alone: java -cp <test classpath> stubserver.StubServer [minVersion]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

	public static final int PORT = 18080;
	static final String PARSE_APPLICATION_ID = "jalvobex-app";

	private static StubServer instance;

	private final HttpsServer http;
	private final SSLContext tls;
	private final Listings listings;
	private final Map<String, JSONObject> installations = new HashMap<String, JSONObject>();
	// the key the app's EncryptionHelper shares with the listings services
	private String tokenKey = "Jalvobex#Token15";

	private StubServer() throws IOException, JSONException {
		listings = new Listings(read("site.json"), read("adverts.json"));
		tls = newTls();
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls));
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server once; later calls give the running one. */
	public static synchronized StubServer start() throws IOException {
		try {
			if (instance == null)
				instance = new StubServer();
			return instance;
		} catch (JSONException e) {
			throw new IOException("Bad data in data/", e);
		}
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start();
		if (args.length > 0)
			server.listings.minVersion = Integer.parseInt(args[0]);
		System.out.println("Stand-in server on https://127.0.0.1:" + PORT + "/");
	}

	// a new key and certificate for 127.0.0.1, which the server presents and its trust managers trust
	private static SSLContext newTls() throws IOException {
		File store = File.createTempFile("stubserver", ".p12");
		store.delete();
		store.deleteOnExit();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stubserver",
					"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
					"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stand-in").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool could not make the certificate");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, "stand-in".toCharArray());
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keyManagers.init(keys, "stand-in".toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException("No TLS for the stand-in server", e);
		}
	}

	/** The server's TLS, which trusts its own certificate: a client that is to trust the server uses it. */
	public SSLContext tls() {
		return tls;
	}

	/** The lowest androidVersionCode that still gets access. */
	public void setMinVersion(int minVersion) {
		listings.minVersion = minVersion;
	}

	/** A key other than the app's makes every token invalid. */
	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}

	/** Forgets what the app sent: searches, alerts, users' settings, installations. */
	public synchronized void reset() {
		listings.reset();
		installations.clear();
		tokenKey = "Jalvobex#Token15";
	}

	public Listings listings() {
		return listings;
	}

	public synchronized int parseInstallations() {
		return installations.size();
	}

	private static String read(String name) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/data/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (path.startsWith("/mobileWebServices/")) {
				JSONObject request = new JSONObject(body.isEmpty() ? "{}" : body);
				if (!validToken(request)) {
					send(exchange, 401, "application/json", new JSONObject().put("message", "Invalid or expired token").toString());
					return;
				}
				Listings.Answer answer = listings.answer(path.substring("/mobileWebServices/".length()), request, host);
				send(exchange, answer.status, "application/json", answer.json.toString());
			} else if (path.startsWith("/parse/")) {
				parse(exchange, path.substring("/parse/".length()), body);
			} else if (path.matches("/anuncio/\\d+")) {
				String page = listings.advertPage(Integer.parseInt(path.substring("/anuncio/".length())), host);
				send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "Not found" : page);
			} else if (path.matches("/foto/\\d+\\.png")) {
				send(exchange, 200, "image/png", photo(Integer.parseInt(path.replaceAll("\\D", ""))));
			} else {
				send(exchange, 404, "text/plain", "Not found");
			}
		} catch (JSONException e) {
			send(exchange, 400, "application/json", "{\"message\":\"Malformed request: " + e.getMessage().replace('"', '\'') + "\"}");
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "application/json", "{\"message\":\"Server error\"}");
		}
	}

	// the token is Base64(IV + AES/CBC(text)) and its text holds the request's date
	private boolean validToken(JSONObject request) {
		try {
			byte[] token = Base64.getDecoder().decode(request.getString("token"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tokenKey.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(Arrays.copyOf(token, 16)));
			String text = new String(cipher.doFinal(token, 16, token.length - 16), StandardCharsets.UTF_8);
			return text.contains(request.getString("fechaPeticion"));
		} catch (Exception e) {
			return false;
		}
	}

	// the Parse REST calls the SDK makes: installations and analytics events
	private synchronized void parse(HttpExchange exchange, String path, String body) throws IOException, JSONException {
		if (!PARSE_APPLICATION_ID.equals(exchange.getRequestHeaders().getFirst("X-Parse-Application-Id"))) {
			// A wrong or missing application id gives 401 here, where Parse Server answers 403
			// with the same body.
			send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
			return;
		}
		JSONObject object = new JSONObject(body.isEmpty() ? "{}" : body);
		String method = object.optString("_method", exchange.getRequestMethod());
		object.remove("_method");
		String now = Instant.now().toString();
		// Each POST here makes a new installation, even when its installationId is already stored.
		// Parse Server instead updates the installation with that installationId, so a repeated
		// save counts twice in parseInstallations().
		if (path.equals("classes/_Installation") && method.equals("POST")) {
			String objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			installations.put(objectId, object.put("objectId", objectId).put("createdAt", now));
			send(exchange, 201, "application/json", new JSONObject().put("objectId", objectId).put("createdAt", now).toString());
		} else if (path.startsWith("classes/_Installation/") && method.equals("PUT")
				&& installations.containsKey(path.substring("classes/_Installation/".length()))) {
			JSONObject installation = installations.get(path.substring("classes/_Installation/".length()));
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				installation.put(key, object.get(key));
			}
			send(exchange, 200, "application/json", new JSONObject().put("updatedAt", now).toString());
		} else if (path.startsWith("events/") && method.equals("POST")) {
			// analytics events (AppOpened) are taken and not kept
			send(exchange, 200, "application/json", "{}");
		} else {
			send(exchange, 404, "application/json", "{\"code\":101,\"error\":\"object not found for " + method + " " + path + "\"}");
		}
	}

	// a small plain picture, its colour taken from the advert's id
	private static byte[] photo(int id) throws IOException {
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 6; y++)
				image.setRGB(x, y, 0x404040 + (id * 7919) % 0xBFBFBF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
