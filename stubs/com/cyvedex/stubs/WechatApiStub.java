package com.cyvedex.stubs;

/*
 * Stand-in for the WeChat API (api.weixin.qq.com, and mp.weixin.qq.com for showqrcode) as called by the
 * project's clients in com.cyvedex.wechat.*, com.cyvedex.wx.* and member.task.*. JDK only.
 *
 *   GET  /cgi-bin/token?appid=&secret=              issues an access_token for any appid
 *   POST /cgi-bin/qrcode/create?access_token=        QR-code ticket (JSON)
 *   GET  /cgi-bin/showqrcode?ticket=                 PNG of an issued ticket
 *   GET  /cgi-bin/user/info?access_token=&openid=    subscribe 1 for openIds added through /stub/follow, else 0
 *   POST /wxa/getwxacodeunlimit?access_token=        PNG with the scene written on it
 *   POST /cgi-bin/message/template/send?access_token=, /cgi-bin/message/subscribe/send?access_token=   kept
 * Own endpoints: POST /stub/follow?openid= (the openId now follows the official account),
 *                GET /stub/messages (the kept message bodies as a JSON array).
 *
 * Every call but token and showqrcode checks access_token (errcode 40001 when this stand-in did not issue it).
 * Tokens are signed (HMAC of the appid), so a token cached in Redis stays valid when the stand-in restarts.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class WechatApiStub {
	private static final Pattern SCENE = Pattern.compile("\"scene(?:_id)?\"\\s*:\\s*\"?([^\",}]*)");
	private static final String OK = "{\"errcode\":0,\"errmsg\":\"ok\"}";

	private final Set<String> followers = ConcurrentHashMap.newKeySet();
	private final Map<String, String> tickets = new ConcurrentHashMap<>();
	private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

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

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			switch (path) {
			case "/cgi-bin/token":
				String appid = query.get("appid");
				// Any appid gets a token and the secret is never checked, unlike WeChat, which
				// rejects a wrong appsecret.
				json(exchange, "{\"access_token\":\"" + appid + "." + sign(appid) + "\",\"expires_in\":7200}");
				return;
			case "/cgi-bin/showqrcode":
				String scene = tickets.get(query.get("ticket"));
				if (scene == null) {
					send(exchange, 404, "text/plain", "ticket not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "image/png", png("scene: " + scene));
				}
				return;
			case "/stub/follow":
				followers.add(query.get("openid"));
				json(exchange, OK);
				return;
			case "/stub/messages":
				json(exchange, "[" + String.join(",", messages) + "]");
				return;
			default:
			}
			String token = query.getOrDefault("access_token", "");
			int dot = token.lastIndexOf('.');
			if (dot < 0 || !sign(token.substring(0, dot)).equals(token.substring(dot + 1))) {
				json(exchange, "{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid\"}");
				return;
			}
			switch (path) {
			case "/cgi-bin/qrcode/create":
				String ticket = UUID.randomUUID().toString();
				tickets.put(ticket, find(SCENE, body));
				// The reply lacks the url field that WeChat also returns with a ticket.
				json(exchange, "{\"ticket\":\"" + ticket + "\",\"expire_seconds\":2592000}");
				break;
			case "/cgi-bin/user/info":
				// Only subscribe is returned; WeChat also gives openid and, for followers, the
				// profile fields.
				json(exchange, "{\"subscribe\":" + (followers.contains(query.get("openid")) ? 1 : 0) + "}");
				break;
			case "/wxa/getwxacodeunlimit":
				send(exchange, 200, "image/png", png("scene: " + find(SCENE, body)));
				break;
			case "/cgi-bin/message/template/send":
			case "/cgi-bin/message/subscribe/send":
				messages.add(body);
				json(exchange, OK);
				break;
			default:
				send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private static String sign(String appid) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec("wechat-api-stand-in".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return HexFormat.of().formatHex(mac.doFinal(String.valueOf(appid).getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String find(Pattern pattern, String body) {
		Matcher matcher = pattern.matcher(body);
		return matcher.find() ? matcher.group(1) : "";
	}

	/** A blank PNG with the text written on it. */
	private static byte[] png(String text) throws IOException {
		BufferedImage image = new BufferedImage(430, 430, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.fillRect(0, 0, 430, 430);
		try {
			g.setColor(Color.BLACK);
			g.drawString(text, 20, 40);
		} catch (RuntimeException | Error e) {
			// no fonts on this machine: the blank image is enough
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> map = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			map.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void json(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
