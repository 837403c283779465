/*
 * A stand-in for the account server that the app posts to (/api/user/...), written for this
 * project so that the login, registration and password screens can be run and tested here.
 * It keeps accounts in memory, sends no text message or e-mail, and prints each verification
 * code on standard output instead.
 *
 * Run: java stubs/src/test/java/com/syvolin/stubs/AccountServer.java [port]   (default 8080)
 * and start the app with -Dsyvolin.api.base=http://127.0.0.1:<port>.
 * From a test: AccountServer server = AccountServer.start(0); server.getPort(); server.lastCode(account);
 * server.posts(); server.stop();
 *
 * Replies (HTTP 200, JSON) and the statuses the app's screens branch on:
 *   getuser                       username, password                 0 ok, 1 unknown user, 5 wrong password
 *   RegisterForEmail / ForMobile  email|mobile, password, code, nick 0 ok, 1 no code was sent to the account,
 *                                                                    3 wrong code, 4 account exists
 *   SeedVerifyCodeForEmail / ForMobile  email|mobile                 0 code sent, 1 no account given
 *   ChangePassForMail / ForMobile email|mobile, password, code, nick 0 ok, 1 unknown user, 3 wrong code
 *   ChangePass                    username, password, newpassword    0 ok, 5 unknown user or wrong password
 * A reply of status 0 from getuser, Register* and ChangePassFor* carries "info":[{"uid":...}].
 */
package com.syvolin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AccountServer {

	private static class Account {
		String password;
		String uid;
	}

	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 1001;
	private int posts;

	private AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/user/", this::handle);
	}

	/** Starts a server on the loopback address; port 0 takes a free port (see getPort). */
	public static AccountServer start(int port) throws IOException {
		AccountServer s = new AccountServer(port);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last verification code made for the account, or null. */
	public synchronized String lastCode(String account) {
		return codes.get(account);
	}

	/** How many requests have been posted to /api/user/ so far. */
	public synchronized int posts() {
		return posts;
	}

	public static void main(String[] args) throws IOException {
		AccountServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("account server on http://127.0.0.1:" + s.getPort() + "/api/user/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			String name = ex.getRequestURI().getPath().substring("/api/user/".length());
			Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String reply = answer(name, form);
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} finally {
			ex.close();
		}
	}

	private synchronized String answer(String name, Map<String, String> form) {
		posts++;
		switch (name) {
		case "getuser":
			return login(form.get("username"), form.get("password"));
		case "RegisterForEmail":
			return register(form.get("email"), form);
		case "RegisterForMobile":
			return register(form.get("mobile"), form);
		case "SeedVerifyCodeForEmail":
			return sendCode(form.get("email"));
		case "SeedVerifyCodeForMobile":
			return sendCode(form.get("mobile"));
		case "ChangePassForMail":
			return resetPassword(form.get("email"), form);
		case "ChangePassForMobile":
			return resetPassword(form.get("mobile"), form);
		case "ChangePass":
			return changePassword(form.get("username"), form.get("password"), form.get("newpassword"));
		default:
			return null;
		}
	}

	private String login(String username, String password) {
		Account a = accounts.get(username);
		if (a == null) {
			return reply("1", "user not found", null);
		}
		if (!a.password.equals(password)) {
			return reply("5", "wrong password", null);
		}
		return reply("0", "success", a.uid);
	}

	private String register(String account, Map<String, String> form) {
		if (account == null) {
			return reply("1", "no account", null);
		}
		if (accounts.containsKey(account)) {
			return reply("4", "account exists", null);
		}
		String code = codes.get(account);
		if (code == null) {
			return reply("1", "no code was sent to this account", null);
		}
		if (!code.equals(form.get("code"))) {
			return reply("3", "wrong code", null);
		}
		codes.remove(account);
		Account a = new Account();
		a.password = form.get("password");
		a.uid = String.valueOf(nextUid++);
		accounts.put(account, a);
		return reply("0", "success", a.uid);
	}

	private String sendCode(String account) {
		if (account == null || account.isEmpty()) {
			return reply("1", "no account", null);
		}
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			code.append(random.nextInt(10));
		}
		codes.put(account, code.toString());
		// Stands in for the text message or e-mail.
		System.out.println("verification code for " + account + ": " + code);
		return reply("0", "success", null);
	}

	private String resetPassword(String account, Map<String, String> form) {
		Account a = account == null ? null : accounts.get(account);
		if (a == null) {
			return reply("1", "user not found", null);
		}
		String code = codes.get(account);
		if (code == null || !code.equals(form.get("code"))) {
			return reply("3", "wrong code", null);
		}
		codes.remove(account);
		a.password = form.get("password");
		return reply("0", "success", a.uid);
	}

	private String changePassword(String username, String password, String newPassword) {
		Account a = accounts.get(username);
		if (a == null || !a.password.equals(password)) {
			return reply("5", "wrong user name or password", null);
		}
		a.password = newPassword;
		return reply("0", "success", null);
	}

	/** desc comes first and every value is a string, as the app's parsers read them. */
	private static String reply(String status, String desc, String uid) {
		return "{\"desc\":\"" + desc + "\",\"status\":\"" + status + "\",\"info\":["
				+ (uid == null ? "" : "{\"uid\":\"" + uid + "\"}") + "]}";
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}
}
