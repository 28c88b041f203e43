package com.cyvedex.stubs;

/*
 * Stand-in for the WeChat API (api.weixin.qq.com, and mp.weixin.qq.com for showqrcode) as called by the
 * project's clients in com.cyvedex.wechat.*, com.cyvedex.wx.* and member.task.*. JDK only.
 *
 *   GET  /cgi-bin/token?grant_type=client_credential&appid=&secret=   issues an access_token for any appid/secret
 *   POST /cgi-bin/qrcode/create?access_token=                          QR-code ticket (JSON)
 *   GET  /cgi-bin/showqrcode?ticket=                                   PNG of an issued ticket (no access_token, as on mp.weixin.qq.com)
 *   GET  /cgi-bin/user/info?access_token=&openid=                      subscribe 1 for openIds added through /stub/follow, else 0
 *   POST /wxa/getwxacodeunlimit?access_token=                          PNG with the scene written on it
 *   POST /cgi-bin/message/template/send?access_token=                  template message, kept
 *   POST /cgi-bin/message/subscribe/send?access_token=                 subscribe message, kept
 * Own endpoints:
 *   POST /stub/follow?openid=                                          the openId now follows the official account
 *   GET  /stub/messages                                                the kept messages as a JSON array
 *
 * Calls other than /cgi-bin/token and showqrcode check access_token: errcode 40001 when it was not issued by a
 * stand-in, 42001 when expired. Tokens are signed (HMAC of appid and expiry), so a token cached in Redis stays
 * valid across restarts of the stand-in until it expires. Followers, tickets and messages live in memory.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class WechatApiStub {
	private static final byte[] SIGNING_KEY = "wechat-api-stand-in".getBytes(StandardCharsets.UTF_8);
	private static final long TOKEN_SECONDS = 7200;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Set<String> followers = ConcurrentHashMap.newKeySet();
	private final Map<String, String> tickets = new ConcurrentHashMap<>();
	private final List<String> messages = new ArrayList<>();
	private final AtomicLong msgIds = new AtomicLong(1000);

	public static HttpServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		WechatApiStub stub = new WechatApiStub();
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", stub::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "wechat-api-stub");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18091;
		start(port);
		System.out.println("WeChat API stand-in listening on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			switch (route) {
			case "GET /cgi-bin/token":
				token(ex, query);
				return;
			case "GET /cgi-bin/showqrcode":
				showQrcode(ex, query);
				return;
			case "POST /stub/follow":
				follow(ex, query);
				return;
			case "GET /stub/messages":
				synchronized (messages) {
					send(ex, 200, "application/json; charset=UTF-8", ("[" + String.join(",", messages) + "]").getBytes(StandardCharsets.UTF_8));
				}
				return;
			case "POST /cgi-bin/qrcode/create":
			case "GET /cgi-bin/user/info":
			case "POST /wxa/getwxacodeunlimit":
			case "POST /cgi-bin/message/template/send":
			case "POST /cgi-bin/message/subscribe/send":
				break;
			default:
				json(ex, 404, error(404, "not found: " + route));
				return;
			}

			String accessToken = query.get("access_token");
			String appid = appidOf(accessToken);
			if (appid == null) {
				json(ex, 200, error(40001, "invalid credential, access_token is invalid or not latest"));
				return;
			}
			if (appid.isEmpty()) {
				json(ex, 200, error(42001, "access_token expired"));
				return;
			}
			if (route.startsWith("GET /cgi-bin/user/info")) {
				userInfo(ex, query);
				return;
			}
			Map<String, Object> request;
			try {
				Object parsed = Json.parse(body);
				if (!(parsed instanceof Map)) {
					throw new IllegalArgumentException("not an object");
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) parsed;
				request = map;
			} catch (RuntimeException e) {
				json(ex, 200, error(47001, "data format error"));
				return;
			}
			switch (route) {
			case "POST /cgi-bin/qrcode/create":
				qrcodeCreate(ex, request);
				break;
			case "POST /wxa/getwxacodeunlimit":
				wxacode(ex, request);
				break;
			case "POST /cgi-bin/message/template/send":
				keepMessage(ex, "template", appid, request, body);
				break;
			default:
				keepMessage(ex, "subscribe", appid, request, body);
				break;
			}
		} catch (Exception e) {
			json(ex, 500, error(-1, "system error: " + e));
		} finally {
			ex.close();
		}
	}

	private void token(HttpExchange ex, Map<String, String> query) throws IOException {
		String appid = query.get("appid");
		String secret = query.get("secret");
		if (!"client_credential".equals(query.get("grant_type"))) {
			json(ex, 200, error(40002, "invalid grant_type"));
		} else if (isBlank(appid)) {
			json(ex, 200, error(41002, "appid missing"));
		} else if (isBlank(secret)) {
			json(ex, 200, error(41004, "appsecret missing"));
		} else {
			long expiresAt = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
			String payload = appid + "|" + expiresAt;
			String token = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8))
					+ "." + sign(payload);
			json(ex, 200, "{\"access_token\":" + quote(token) + ",\"expires_in\":" + TOKEN_SECONDS + "}");
		}
	}

	/** appid of a token this stand-in issued; "" when expired; null when unknown. */
	private static String appidOf(String token) {
		if (isBlank(token) || token.lastIndexOf('.') < 0) {
			return null;
		}
		int dot = token.lastIndexOf('.');
		String payload;
		try {
			payload = new String(Base64.getUrlDecoder().decode(token.substring(0, dot)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int bar = payload.lastIndexOf('|');
		if (bar < 0 || !MessageDigest.isEqual(sign(payload).getBytes(StandardCharsets.UTF_8),
				token.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
			return null;
		}
		long expiresAt = Long.parseLong(payload.substring(bar + 1));
		return expiresAt < System.currentTimeMillis() / 1000 ? "" : payload.substring(0, bar);
	}

	private static String sign(String payload) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private void qrcodeCreate(HttpExchange ex, Map<String, Object> request) throws IOException {
		Object actionName = request.get("action_name");
		Object scene = path(request, "action_info", "scene");
		Object sceneValue = scene instanceof Map ? ((Map<?, ?>) scene).get("scene_id") : null;
		if (sceneValue == null && scene instanceof Map) {
			sceneValue = ((Map<?, ?>) scene).get("scene_str");
		}
		boolean temporary = "QR_SCENE".equals(actionName) || "QR_STR_SCENE".equals(actionName);
		boolean permanent = "QR_LIMIT_SCENE".equals(actionName) || "QR_LIMIT_STR_SCENE".equals(actionName);
		if (!(temporary || permanent) || sceneValue == null) {
			json(ex, 200, error(40097, "invalid args"));
			return;
		}
		String sceneText = sceneValue instanceof Double && (Double) sceneValue == Math.rint((Double) sceneValue)
				? String.valueOf(((Double) sceneValue).longValue()) : String.valueOf(sceneValue);
		byte[] random = new byte[24];
		RANDOM.nextBytes(random);
		// real tickets are standard base64 (with + / =), so clients must URL-encode them
		String ticket = Base64.getEncoder().encodeToString(random);
		tickets.put(ticket, sceneText);
		StringBuilder out = new StringBuilder("{\"ticket\":").append(quote(ticket));
		if (temporary) {
			Object expire = request.get("expire_seconds");
			long seconds = expire instanceof Double ? ((Double) expire).longValue() : 60;
			out.append(",\"expire_seconds\":").append(Math.min(seconds, 2592000));
		}
		out.append(",\"url\":").append(quote("http://weixin.qq.com/q/stub" + ticket.hashCode())).append("}");
		json(ex, 200, out.toString());
	}

	private void showQrcode(HttpExchange ex, Map<String, String> query) throws IOException {
		String ticket = query.get("ticket");
		String scene = ticket == null ? null : tickets.get(ticket);
		if (scene == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "ticket not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "image/png", png("QR code", "scene: " + scene, "ticket: " + ticket));
	}

	private void userInfo(HttpExchange ex, Map<String, String> query) throws IOException {
		String openid = query.get("openid");
		if (isBlank(openid)) {
			json(ex, 200, error(40003, "invalid openid"));
		} else if (followers.contains(openid)) {
			json(ex, 200, "{\"subscribe\":1,\"openid\":" + quote(openid)
					+ ",\"nickname\":\"stand-in follower\",\"language\":\"zh_CN\",\"subscribe_time\":"
					+ System.currentTimeMillis() / 1000 + "}");
		} else {
			json(ex, 200, "{\"subscribe\":0,\"openid\":" + quote(openid) + "}");
		}
	}

	private void wxacode(HttpExchange ex, Map<String, Object> request) throws IOException {
		Object scene = request.get("scene");
		if (!(scene instanceof String) || ((String) scene).isEmpty() || ((String) scene).length() > 32) {
			json(ex, 200, error(40169, "invalid length for scene, or the data is not json string"));
			return;
		}
		Object page = request.get("page");
		send(ex, 200, "image/png", png("mini program code", "scene: " + scene, "page: " + (page == null ? "" : page)));
	}

	private void keepMessage(HttpExchange ex, String type, String appid, Map<String, Object> request, String body)
			throws IOException {
		if (!(request.get("touser") instanceof String) || isBlank((String) request.get("touser"))) {
			json(ex, 200, error(40003, "invalid openid"));
			return;
		}
		if (!(request.get("template_id") instanceof String) || isBlank((String) request.get("template_id"))) {
			json(ex, 200, error(40037, "invalid template_id"));
			return;
		}
		long msgId = msgIds.incrementAndGet();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		synchronized (messages) {
			messages.add("{\"type\":" + quote(type) + ",\"appid\":" + quote(appid) + ",\"msgid\":" + msgId
					+ ",\"time\":" + quote(time) + ",\"message\":" + body.trim() + "}");
		}
		json(ex, 200, "template".equals(type) ? "{\"errcode\":0,\"errmsg\":\"ok\",\"msgid\":" + msgId + "}"
				: "{\"errcode\":0,\"errmsg\":\"ok\"}");
	}

	private void follow(HttpExchange ex, Map<String, String> query) throws IOException {
		String openid = query.get("openid");
		if (isBlank(openid)) {
			json(ex, 400, error(40003, "invalid openid"));
			return;
		}
		followers.add(openid);
		json(ex, 200, "{\"errcode\":0,\"errmsg\":\"ok\",\"openid\":" + quote(openid) + "}");
	}

	/** A blank PNG with the lines written on it. */
	private static byte[] png(String... lines) throws IOException {
		int width = 430;
		BufferedImage image = new BufferedImage(width, 430, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, 430);
		g.setColor(Color.BLACK);
		g.drawRect(10, 10, width - 21, 409);
		try {
			g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
			int y = 40;
			for (String line : lines) {
				for (int i = 0; i < line.length(); i += 48) {
					g.drawString(line.substring(i, Math.min(line.length(), i + 48)), 20, y);
					y += 20;
				}
			}
		} catch (RuntimeException | Error e) {
			// no fonts on this machine: the blank image is enough
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Object path(Map<String, Object> map, String... keys) {
		Object current = map;
		for (String key : keys) {
			if (!(current instanceof Map)) {
				return null;
			}
			current = ((Map<?, ?>) current).get(key);
		}
		return current;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		if (rawQuery == null) {
			return map;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			map.putIfAbsent(key, value);
		}
		return map;
	}

	private static String error(int code, String message) {
		return "{\"errcode\":" + code + ",\"errmsg\":" + quote(message) + "}";
	}

	private static void json(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json; encoding=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		return out.append('"').toString();
	}

	/** Minimal JSON reader: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Double. */
	private static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json p = new Json(text);
			Object value = p.value();
			p.ws();
			if (p.i != text.length()) {
				throw p.fail();
			}
			return value;
		}

		private Object value() {
			ws();
			if (i >= s.length()) {
				throw fail();
			}
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<>();
				i++;
				ws();
				if (peek('}')) {
					return map;
				}
				do {
					ws();
					String key = string();
					ws();
					expect(':');
					map.put(key, value());
					ws();
				} while (peek(','));
				expect('}');
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<>();
				i++;
				ws();
				if (peek(']')) {
					return list;
				}
				do {
					list.add(value());
					ws();
				} while (peek(','));
				expect(']');
				return list;
			}
			if (c == '"') {
				return string();
			}
			if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			if (start == i) {
				throw fail();
			}
			return Double.valueOf(s.substring(start, i));
		}

		private String string() {
			expect('"');
			StringBuilder out = new StringBuilder();
			while (true) {
				if (i >= s.length()) {
					throw fail();
				}
				char c = s.charAt(i++);
				if (c == '"') {
					return out.toString();
				}
				if (c != '\\') {
					out.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'b': out.append('\b'); break;
				case 'f': out.append('\f'); break;
				case 'n': out.append('\n'); break;
				case 'r': out.append('\r'); break;
				case 't': out.append('\t'); break;
				case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
				default: out.append(e);
				}
			}
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private boolean peek(char c) {
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) {
				throw fail();
			}
		}

		private IllegalArgumentException fail() {
			return new IllegalArgumentException("bad json at " + i);
		}
	}
}
