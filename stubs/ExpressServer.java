/*
 * Plain stand-in for the online service's server (游戏快车), which cannot be had: it serves
 * ProfileForm on this machine, with the port as its one argument. A request is a POST of
 * name=value lines (nick, phone and the page's values); a reply is one widget a line, as
 * ProfileForm reads it: kind, target or label, and text, split by tabs. State is kept in memory.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpressServer {

	private static final int TEXT = 0, LINK = 1, BOX = 2, BUTTON = 3, HIDDEN = 5;

	private final List<Object[]> scores = new ArrayList<Object[]>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		final ExpressServer express = new ExpressServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> express.handle(exchange));
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> values = readValues(exchange.getRequestBody());
		String reply = answer(exchange.getRequestURI().getPath().substring(1), values);
		byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Reads name=value lines; a value in double quotes loses them. */
	private static Map<String, String> readValues(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read())
			buf.write(b);
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String line : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
			int eq = line.indexOf('=');
			if (eq < 0)
				continue;
			String value = line.substring(eq + 1);
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
				value = value.substring(1, value.length() - 1);
			values.put(line.substring(0, eq), value);
		}
		return values;
	}

	private synchronized String answer(String page, Map<String, String> values) {
		String nick = values.containsKey("nick") && values.get("nick").length() > 0 ? values.get("nick") : "玩家";
		StringBuilder out = new StringBuilder();
		if (page.equals("")) {
			line(out, TEXT, "", "欢迎来到游戏快车，" + nick);
			line(out, LINK, "rank", "积分排行榜");
			line(out, TEXT, "", "推荐游戏给好友，请输入好友的手机号：");
			line(out, BOX, "friend", "");
			line(out, BUTTON, "recommend", "推荐");
			line(out, HIDDEN, "from", "home");
		} else if (page.equals("rank")) {
			if (values.containsKey("SC"))
				scores.add(new Object[] { nick, values.get("phone"), Integer.valueOf(values.get("SC")) });
			scores.sort((a, b) -> (Integer) b[2] - (Integer) a[2]);
			line(out, TEXT, "", "积分排行榜");
			for (int i = 0; i < scores.size(); i++)
				line(out, TEXT, "", (i + 1) + ". " + scores.get(i)[0] + " " + scores.get(i)[2]);
			line(out, LINK, "", "返回首页");
		} else if (page.equals("recommend")) {
			line(out, TEXT, "", "已向 " + values.get("friend") + " 推荐，谢谢 " + nick);
			for (Map.Entry<String, String> e : values.entrySet())
				line(out, TEXT, "", e.getKey() + "=" + e.getValue());
			line(out, LINK, "", "返回首页");
		} else {
			return null;
		}
		return out.toString();
	}

	private static void line(StringBuilder out, int kind, String target, String text) {
		out.append(kind).append('\t').append(target).append('\t').append(text).append('\n');
	}
}
