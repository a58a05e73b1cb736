// Stand-in for the Weibo user API (a sign-in service) on https://api.weibo.com, which the app asks
// for the signed-in user: GET /2/users/show.json with access_token and uid answers that user (id =
// the uid, a name made from it, a profile_image_url on this host), and that URL serves a small PNG of
// a colour made from the uid. A request without token or uid is refused.
// TLS takes the JVM's key store (-Djavax.net.ssl.keyStore), which the build makes with keytool.
// Run on its own with: java -Djavax.net.ssl.keyStore=target/weibo.p12 \
//   -Djavax.net.ssl.keyStorePassword=changeit stubs/weibo/WeiboUserApi.java [port]   (443 by default)
package weibo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class WeiboUserApi {
	private static final Pattern ICON = Pattern.compile("/2/users/icon/(\\d+)\\.png");
	private final HttpsServer server;

	public WeiboUserApi(int port) throws IOException, GeneralSecurityException {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/2/users/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		new WeiboUserApi(args.length > 0 ? Integer.parseInt(args[0]) : 443);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = ex.getRequestURI().getPath();
		String token = query.getOrDefault("access_token", "");
		String uid = query.getOrDefault("uid", "");
		Matcher icon = ICON.matcher(path);
		int status = 200;
		byte[] body;
		if (path.equals("/2/users/show.json") && !token.isEmpty() && uid.matches("\\d+")) {
			body = ("{\"id\":" + uid + ",\"idstr\":\"" + uid + "\",\"name\":\"微博用户" + uid
					+ "\",\"profile_image_url\":\"https://api.weibo.com/2/users/icon/" + uid + ".png\"}")
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} else if (icon.matches()) {
			body = icon(Long.parseLong(icon.group(1)));
			// A type that the JDK has no content handler for, so URL.getContent() gives the stream.
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			status = 400;
			body = "{\"error\":\"access_token and uid are required\",\"error_code\":21301}"
					.getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] icon(long uid) throws IOException {
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int colour = (int) (uid * 2654435761L) & 0xFFFFFF;
		for (int x = 0; x < 50; x++) {
			for (int y = 0; y < 50; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
