/*
 * Stand-in for the app's servers, which can't be reached from here. It listens on 127.0.0.1:80 and,
 * with TLS, on :443; the JVM's hosts file maps the app's host names to this machine. Every answer is
 * computed from the request and from data.txt beside this folder; orders posted to it are kept in
 * memory for the order screens.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ContentHandler;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private static final String IMG = "http://img.hotel.example/h/";
	private static final String DIR = System.getProperty("server.data", "stubs/server");

	private static boolean started;
	/** data.txt's records by kind, each a list of its fields (the kind itself left out). */
	private final Map<String, List<String[]>> data = new LinkedHashMap<>();
	/** Orders posted over https, newest last. */
	final List<Map<String, String>> orders = new ArrayList<>();

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		StubServer s = new StubServer();
		try {
			// As on Android, URL.getContent() hands a picture back as its InputStream, which the
			// app's image loader reads; the JDK would decode it into an AWT image source.
			URLConnection.setContentHandlerFactory(type -> type.startsWith("image/") ? new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			} : null);
		} catch (Error e) {
			// set already, from another class loader of this JVM
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", s::handle);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			front(new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1")), http.getAddress().getPort());
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", s::handle);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		} catch (BindException e) {
			// already serving, started from another class loader of this JVM
		}
		started = true;
	}

	/**
	 * Port 80 passes each connection on to the HTTP server, with a raw "|" in a request line
	 * written as %7C: the app sends the static map's markers raw, as public servers take them, but
	 * the JDK's server refuses them.
	 */
	private static void front(ServerSocket front, int port) {
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket client = front.accept();
					Socket server = new Socket("127.0.0.1", port);
					pump(() -> {
						InputStream in = client.getInputStream();
						OutputStream out = server.getOutputStream();
						boolean first = true;
						int length = 0;
						for (String line; (line = line(in)) != null; ) {
							out.write(((first ? line.replace("|", "%7C") : line) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
							first = line.isEmpty();
							if (line.toLowerCase().startsWith("content-length:")) {
								length = Integer.parseInt(line.substring(15).trim());
							}
							if (first) {
								out.write(in.readNBytes(length));
								out.flush();
								length = 0;
							}
						}
					}, server);
					pump(() -> server.getInputStream().transferTo(client.getOutputStream()), client);
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	private interface Pipe {
		void run() throws IOException;
	}

	/** Runs the pipe on its own thread, then closes the socket it writes to. */
	private static void pump(Pipe pipe, Socket to) {
		Thread t = new Thread(() -> {
			try {
				pipe.run();
			} catch (IOException e) {
				// the other side went away
			}
			try {
				to.close();
			} catch (IOException e) {
				// closed already
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** One line of a request, without its CRLF; null at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80 and :443");
	}

	private static SSLContext tls() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(Paths.get(DIR, "server.p12").toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	StubServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get(DIR, "data.txt"), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 1, f.length));
		}
	}

	// ---------------------------------------------------------------- dispatch

	/**
	 * Answers that a test sets for a path, sent in place of the computed ones; an empty one is
	 * sent as status 500. Kept in the JVM's properties, as is the latch of hold, so that each
	 * class loader's copy of this class reaches the server that serves.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> answers() {
		return (Map<String, String>) System.getProperties().computeIfAbsent("stubserver.answers", k -> new ConcurrentHashMap<String, String>());
	}

	/** Holds every answer until the latch opens, or no longer with null. */
	public static void hold(CountDownLatch latch) {
		if (latch == null) {
			System.getProperties().remove("stubserver.held");
		} else {
			System.getProperties().put("stubserver.held", latch);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Object held = System.getProperties().get("stubserver.held");
		if (held != null) {
			try {
				((CountDownLatch) held).await();
			} catch (InterruptedException e) {
				// answers now
			}
		}
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (path.endsWith(".jpg") || path.endsWith(".png") || path.equals("/maps/api/staticmap")) {
			body = picture(path);
			type = "image/png";
		} else {
			String text = answers().containsKey(path) ? answers().get(path) : answer(path, q);
			if (text == null || text.isEmpty()) {
				ex.sendResponseHeaders(text == null ? 404 : 500, -1);
				ex.close();
				return;
			}
			if (text.startsWith("<?xml")) {
				type = "text/xml; charset=utf-8";
			} else if (text.startsWith("<")) {
				type = "text/html; charset=utf-8";
			}
			body = text.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	String answer(String path, Map<String, String> q) {
		switch (path) {
			case "/the_new_loading.xml": return loading();
			case "/utf-8/search.php": return search(q);
			case "/e/json.php": return rooms(q);
			case "/utf-8/hotelinfo.asp": return hotelInfo(q.get("hid"));
			case "/api/utf-8/pinglun.asp": return reviews(q.get("hid"));
			case "/api/utf-8/around.asp": return around(q.get("hid"));
			case "/NearHotel": return nearHotels(q.get("id"));
			case "/e/hotel.data.validate.php": return validate(q);
			case "/ZhuNaPostData": return postOrder(q);
			case "/api/utf-8/orderinfo.asp": return orderInfo(q.get("fid"));
			case "/ListOrder": return listOrders(q.get("mobile"), q.get("oname"));
			case "/utf-8/search.asp": return nearMe(q);
			case "/api/utf-8/cuxiao.asp": return promotions(q.get("cityid"));
			case "/ListInfo": return news(q);
			case "/help.html": return "<html><body><h3>预订介绍</h3><p>选择城市和日期，查找酒店，选择房型后填写入住人信息即可预订。</p></body></html>";
			default: return null;
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	// ---------------------------------------------------------------- data

	private List<String[]> all(String kind) {
		return data.getOrDefault(kind, new ArrayList<>());
	}

	/** hotel: 0 id, 1 city ID, 2 name, 3 cbd, 4 address, 5 stars, 6 lat, 7 lng, 8 guarantee, 9 online, 10 score, 11 phone */
	private String[] hotel(String id) {
		return all("hotel").stream().filter(h -> h[0].equals(id)).findFirst().orElse(null);
	}

	/** city: 0 ID, 1 zhuna_id, 2 name */
	private String[] city(String id) {
		return all("city").stream().filter(c -> c[0].equals(id) || c[1].equals(id)).findFirst().orElse(null);
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The pg-th page (from 1) of size items, empty past the end. */
	private static <T> List<T> page(List<T> items, int pg, int size) {
		return items.subList(Math.min((pg - 1) * size, items.size()), Math.min(pg * size, items.size()));
	}

	private static double lat(String[] h) {
		return Double.parseDouble(h[6]);
	}

	private static double lng(String[] h) {
		return Double.parseDouble(h[7]);
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static String km(double m) {
		return String.format("%.2f", m / 1000);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static String picture(String[] h) {
		return IMG + h[0] + "_main.jpg";
	}

	/** The lowest price a night of the hotel's rooms and plans. */
	private int minPrice(String[] h) {
		int min = 0;
		for (String[] r : all("room")) {
			if (r[0].equals(h[0])) {
				for (String[] p : plans(h[0], r[1])) {
					int price = num(r[5], 0) + num(p[4], 0);
					min = min == 0 ? price : Math.min(min, price);
				}
			}
		}
		return min;
	}

	/** plan: 0 hotel, 1 rid, 2 planid, 3 name, 4 added, 5 added value */
	private List<String[]> plans(String hid, String rid) {
		return all("plan").stream().filter(p -> p[0].equals(hid) && p[1].equals(rid)).collect(Collectors.toList());
	}

	private static LocalDate date(String s) {
		String[] p = s.trim().split("-");
		return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/** Rooms of a type left on a night: its stock, less the rooms that orders hold that night. */
	private int roomsLeft(String[] room, LocalDate night) {
		if (!"-".equals(room[7]) && night.getDayOfWeek().getValue() % 7 + 1 == num(room[7], 0)) {
			return 0;
		}
		int left = num(room[6], 0);
		synchronized (orders) {
			for (Map<String, String> o : orders) {
				if (o.get("hid").equals(room[0]) && o.get("rid").equals(room[1])
						&& !night.isBefore(date(o.get("tm1"))) && night.isBefore(date(o.get("tm2")))) {
					left -= num(o.get("rm"), 1);
				}
			}
		}
		return Math.max(left, 0);
	}

	/** The nightly prices of a plan for the stay, 0 for a night with no room left. */
	private List<Integer> nightPrices(String[] room, String[] plan, LocalDate tm1, LocalDate tm2) {
		List<Integer> prices = new ArrayList<>();
		for (LocalDate d = tm1; d.isBefore(tm2); d = d.plusDays(1)) {
			prices.add(roomsLeft(room, d) > 0 ? num(room[5], 0) + num(plan[4], 0) : 0);
		}
		return prices;
	}

	// ---------------------------------------------------------------- answers

	/** The recent stays: checked out ("2") once the last night is past, else staying ("1"). */
	private String loading() {
		LocalDate today = LocalDate.now();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><loading>");
		for (String[] s : all("stay")) {
			String[] h = hotel(s[0]);
			LocalDate out = today.minusDays(num(s[1], 0)).plusDays(num(s[2], 1));
			sb.append("<Item cm=\"").append(city(h[1])[2]).append("\" hm=\"").append(escape(h[2]))
					.append("\" zstatus=\"").append(out.isAfter(today) ? "1" : "2").append("\"/>");
		}
		return sb.append("</loading>").toString();
	}

	/** E2's star code, as ListHotelJson reads it back. */
	private static int starCode(String stars) {
		switch (stars) {
			case "5": return 0;
			case "4": return 2;
			case "3": return 4;
			case "2": return 6;
			default: return 18;
		}
	}

	private String search(Map<String, String> q) {
		String cid = q.getOrDefault("cid", "");
		List<String[]> found = new ArrayList<>();
		Map<String, Double> dist = new LinkedHashMap<>();
		String[] place = null;
		String near = q.getOrDefault("key", "");
		if (!near.isEmpty()) {
			place = all("place").stream().filter(p -> p[0].equals(cid) && (p[1].contains(near) || near.contains(p[1])))
					.findFirst().orElse(null);
			if (place == null) {
				return "{\"retmsg\":1,\"retHeader\":{\"totalput\":0,\"page\":1},\"reqdata\":[]}";
			}
		}
		int juli = num(q.getOrDefault("juli", "3000"), 3000);
		int min = num(q.getOrDefault("minprice", "0"), 0), max = num(q.getOrDefault("maxprice", "0"), Integer.MAX_VALUE);
		for (String[] h : all("hotel")) {
			if (!h[1].equals(cid) || !h[2].contains(q.getOrDefault("hn", ""))) {
				continue;
			}
			if (q.containsKey("bid") && !h[2].contains(chain(q.get("bid")))) {
				continue;
			}
			int price = minPrice(h);
			if (q.containsKey("minprice") && (price < min || price > max)) {
				continue;
			}
			if (place != null) {
				double m = metres(Double.parseDouble(place[2]), Double.parseDouble(place[3]), lat(h), lng(h));
				if (m > juli) {
					continue;
				}
				dist.put(h[0], m);
			}
			found.add(h);
		}
		Comparator<String[]> order;
		switch (q.getOrDefault("px", "4")) {
			case "1": order = Comparator.comparingInt(h -> num(h[9], 0)); break;
			case "2": order = Comparator.comparingInt(this::minPrice); break;
			case "3": order = Comparator.comparing(h -> h[5]); break;
			case "0": order = Comparator.comparingDouble(h -> dist.getOrDefault(h[0], 0.0)); break;
			default: order = Comparator.comparingDouble(h -> -Double.parseDouble(h[10]));
		}
		found.sort(order);
		int size = Math.max(num(q.getOrDefault("pagesize", "10"), 10), 1);
		int pg = Math.max(num(q.getOrDefault("pg", "1"), 1), 1);
		StringBuilder sb = new StringBuilder("{\"retmsg\":1,\"retHeader\":{\"totalput\":" + found.size() + ",\"page\":" + pg + "},\"reqdata\":[");
		for (String[] h : page(found, pg, size)) {
			if (sb.charAt(sb.length() - 1) == '}') {
				sb.append(',');
			}
			sb.append("{\"ID\":\"").append(h[0]).append("\",\"HotelName\":\"").append(h[2])
					.append("\",\"Picture\":\"").append(picture(h)).append("\",\"lng\":\"").append(h[7])
					.append("\",\"lat\":\"").append(h[6]).append("\",\"cbd\":\"").append(h[3])
					.append("\",\"min_jiage\":").append(minPrice(h)).append(",\"xingji\":").append(starCode(h[5]))
					.append(",\"Address\":\"").append(h[4]).append("\",\"cityid\":\"").append(city(h[1])[1])
					.append("\",\"juli\":").append((int) (dist.getOrDefault(h[0], 0.0) / 1000)).append('}');
		}
		return sb.append("]}").toString();
	}

	/** The word that the names of a chain's hotels carry. */
	private String chain(String bid) {
		return all("chain").stream().filter(c -> c[0].equals(bid)).map(c -> c[1]).findFirst().orElse("\u0000");
	}

	private String rooms(Map<String, String> q) {
		String hid = q.get("hid");
		LocalDate tm1 = date(q.get("tm1")), tm2 = date(q.get("tm2"));
		StringBuilder sb = new StringBuilder("[{\"rooms\":[");
		for (String[] r : all("room")) {
			if (!r[0].equals(hid)) {
				continue;
			}
			if (sb.charAt(sb.length() - 1) == '}') {
				sb.append(',');
			}
			StringBuilder ps = new StringBuilder();
			boolean open = false;
			for (String[] p : plans(hid, r[1])) {
				List<Integer> prices = nightPrices(r, p, tm1, tm2);
				boolean ok = !prices.contains(0);
				open |= ok;
				StringBuilder dates = new StringBuilder();
				LocalDate d = tm1;
				for (int price : prices) {
					dates.append(dates.length() == 0 ? "" : ",").append("{\"day\":\"").append(d).append("\",\"price\":\"").append(price).append("\"}");
					d = d.plusDays(1);
				}
				ps.append(ps.length() == 0 ? "" : ",").append("{\"planid\":\"").append(p[2]).append("\",\"planname\":\"").append(p[3])
						.append("\",\"status\":\"").append(ok ? "0" : "1").append("\",\"totalprice\":\"")
						.append(prices.stream().mapToInt(Integer::intValue).sum()).append("\",\"description\":{\"AddValues\":\"")
						.append(p[5]).append("\"},\"date\":[").append(dates).append("]}");
			}
			sb.append("{\"rid\":\"").append(r[1]).append("\",\"title\":\"").append(r[2]).append("\",\"adsl\":\"免费\",\"bed\":\"")
					.append(r[3]).append("\",\"notes\":\"\",\"floor\":\"2-8\",\"area\":\"").append(r[4]).append("\",\"status\":\"")
					.append(open ? "0" : "1").append("\",\"plans\":[").append(ps).append("]}");
		}
		return sb.append("]}]").toString();
	}

	private String hotelInfo(String hid) {
		String[] h = hotel(hid);
		if (h == null) {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><hotelinfo/>";
		}
		String id = h[0];
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><hotelinfo id=\"" + id + "\" HotelName=\"" + escape(h[2]) + "\" xingji=\"" + h[5]
				+ "\"><Address v=\"" + escape(h[4]) + "\"/><shangyequ v=\"" + escape(h[3]) + "\"/><Picture hpicmin=\"" + IMG + id + "_s1.jpg," + IMG + id
				+ "_s2.jpg," + picture(h) + "\" hpicmax=\"" + IMG + id + "_b1.jpg," + IMG + id + "_b2.jpg," + IMG + id + "_b3.jpg\" hpictxt=\"外观,大堂,客房\"/>"
				+ "<mapbz lng=\"" + h[7] + "\" lat=\"" + h[6] + "\"/><Content><![CDATA[" + h[2] + "位于" + h[3] + "商圈，" + h[4] + "。]]></Content>"
				+ "<Service><![CDATA[免费WiFi、停车场、行李寄存]]></Service><Traffic><![CDATA[距" + h[3] + "步行约五分钟]]></Traffic>"
				+ "<Traffic_zhinan><![CDATA[]]></Traffic_zhinan><Card><![CDATA[" + ("1".equals(h[8]) ? "需信用卡担保" : "Visa、Master、银联")
				+ "]]></Card><Canyin><![CDATA[中餐厅、西餐厅]]></Canyin></hotelinfo>";
	}

	private String reviews(String hid) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><pinglun>");
		for (String[] r : all("review")) {
			if (r[0].equals(hid)) {
				sb.append("<review yonghu=\"").append(escape(r[1])).append("\" xingHao=\"").append(escape(r[2])).append("\" addtime=\"")
						.append(LocalDate.now().minusDays(num(r[3], 0))).append("\"><![CDATA[").append(r[4]).append("]]></review>");
			}
		}
		return sb.append("</pinglun>").toString();
	}

	/** The places within 3 km of the hotel, nearest first. */
	private String around(String hid) {
		String[] h = hotel(hid);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><around>");
		if (h != null) {
			all("place").stream().filter(p -> p[0].equals(h[1]))
					.map(p -> new Object[] {p[1], metres(lat(h), lng(h), Double.parseDouble(p[2]), Double.parseDouble(p[3]))})
					.filter(p -> (double) p[1] <= 3000).sorted(Comparator.comparingDouble(p -> (double) p[1]))
					.forEach(p -> sb.append("<near key=\"").append(escape((String) p[0])).append("\" juli=\"").append(km((double) p[1])).append("\"/>"));
		}
		return sb.append("</around>").toString();
	}

	/** The other hotels of the city within 5 km, nearest first: id,price,city,name,metres# */
	private String nearHotels(String id) {
		String[] h = hotel(id);
		StringBuilder sb = new StringBuilder();
		if (h != null) {
			all("hotel").stream().filter(o -> o[1].equals(h[1]) && !o[0].equals(id))
					.sorted(Comparator.comparingDouble(o -> metres(lat(h), lng(h), lat(o), lng(o))))
					.filter(o -> metres(lat(h), lng(h), lat(o), lng(o)) <= 5000)
					.forEach(o -> sb.append(o[0]).append(',').append(minPrice(o)).append(',').append(city(o[1])[2]).append(',')
							.append(o[2]).append(',').append(String.format("%.1f", metres(lat(h), lng(h), lat(o), lng(o)))).append('#'));
		}
		return sb.toString();
	}

	private String[] room(String hid, String rid) {
		return all("room").stream().filter(r -> r[0].equals(hid) && r[1].equals(rid)).findFirst().orElse(null);
	}

	/** Product: no such plan; Inventory: too few rooms on a night; Rate: a wrong total; Jiangjin: a bonus asked for. */
	private String validate(Map<String, String> q) {
		String code = "OK";
		String[] r = room(q.get("hid"), q.get("rid"));
		String[] p = r == null ? null : plans(r[0], r[1]).stream().filter(x -> x[2].equals(q.get("pid"))).findFirst().orElse(null);
		int rm = num(q.getOrDefault("rm", "1"), 1);
		if (p == null) {
			code = "Product";
		} else {
			LocalDate tm1 = date(q.get("tm1")), tm2 = date(q.get("tm2"));
			int total = 0;
			for (LocalDate d = tm1; d.isBefore(tm2); d = d.plusDays(1)) {
				if (roomsLeft(r, d) < rm) {
					code = "Inventory";
				}
			}
			for (int price : nightPrices(r, p, tm1, tm2)) {
				total += price * rm;
			}
			if ("OK".equals(code) && num(q.getOrDefault("TotalPrice", "0"), -1) != total) {
				code = "Rate";
			} else if ("OK".equals(code) && !"0".equals(q.getOrDefault("TotalJiangjin", "0"))) {
				code = "Jiangjin";
			}
		}
		return "{\"Result\":{\"ResultCode\":\"" + code + "\"}}";
	}

	private String postOrder(Map<String, String> q) {
		String[] h = hotel(q.get("hid"));
		if (h == null || room(h[0], q.get("rid")) == null) {
			return "0#没有该房型";
		}
		if ("1".equals(h[8]) && !q.containsKey("pucardno")) {
			return "0#该酒店需要信用卡担保，请填写信用卡信息";
		}
		if (q.containsKey("pucardno") && (q.get("pucardno").length() < 14 || q.getOrDefault("pucode", "").length() != 3)) {
			return "0#信用卡信息有误";
		}
		Map<String, String> o = new LinkedHashMap<>(q);
		synchronized (orders) {
			o.put("formid", LocalDate.now().toString().replace("-", "") + String.format("%04d", orders.size() + 1));
			o.put("zhuangtai", q.containsKey("pucardno") ? "已担保" : "已确认");
			orders.add(o);
		}
		return o.get("formid") + "#预订成功";
	}

	private String orderXml(Map<String, String> o) {
		String[] h = hotel(o.get("hid"));
		String[] r = room(o.get("hid"), o.get("rid"));
		String[] p = plans(r[0], r[1]).stream().filter(x -> x[2].equals(o.get("pid"))).findFirst().orElse(plans(r[0], r[1]).get(0));
		LocalDate tm1 = date(o.get("tm1"));
		StringBuilder daily = new StringBuilder();
		int rm = num(o.get("rm"), 1), total = 0;
		for (int price : nightPrices(r, p, tm1, date(o.get("tm2")))) {
			daily.append(daily.length() == 0 ? "" : "$").append(tm1).append(':').append(price);
			total += price * rm;
			tm1 = tm1.plusDays(1);
		}
		return "<orderinfo formid=\"" + o.get("formid") + "\" HotelID=\"" + h[0] + "\" hotelName=\"" + escape(h[2]) + "\" fangxing=\"" + escape(r[2])
				+ "\" zongjia=\"" + total + "\" daodian=\"" + o.get("tm1") + "\" lidian=\"" + o.get("tm2") + "\" ruzhuren=\"" + escape(o.get("guest"))
				+ "\" zhuangtai=\"" + o.get("zhuangtai") + "\" bak=\"\" telphone=\"" + h[11] + "\" address=\"" + escape(h[4]) + "\" cityid=\""
				+ city(h[1])[1] + "\" Daily_price=\"" + daily + "\"/>";
	}

	private String orderInfo(String fid) {
		synchronized (orders) {
			for (Map<String, String> o : orders) {
				if (o.get("formid").equals(fid)) {
					return "<?xml version=\"1.0\" encoding=\"utf-8\"?><myorder mobile=\"" + o.get("mobile") + "\">" + orderXml(o) + "</myorder>";
				}
			}
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><myorder mobile=\"\"><orderinfo formid=\"" + escape(fid == null ? "" : fid)
				+ "\" HotelID=\"\" hotelName=\"\" fangxing=\"\" zongjia=\"\" daodian=\"\" lidian=\"\" ruzhuren=\"\" zhuangtai=\"无此订单\" bak=\"\""
				+ " telphone=\"\" address=\"\" cityid=\"\" Daily_price=\"\"/></myorder>";
	}

	private String listOrders(String mobile, String guest) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><myorder mobile=\"" + escape(String.valueOf(mobile)) + "\">");
		synchronized (orders) {
			for (Map<String, String> o : orders) {
				if (o.get("mobile").equals(mobile) && o.get("guest").equals(guest)) {
					sb.append(orderXml(o));
				}
			}
		}
		return sb.append("</myorder>").toString();
	}

	/** Hotels of the city within juli metres of x, y (degrees times 1e5), nearest first, ten a page. */
	private String nearMe(Map<String, String> q) {
		double lng = num(q.get("x"), 0) / 1e5, lat = num(q.get("y"), 0) / 1e5;
		int juli = num(q.getOrDefault("juli", "5000"), 5000);
		String[] c = city(q.getOrDefault("cityid", ""));
		List<String[]> found = all("hotel").stream().filter(h -> c != null && h[1].equals(c[0]) && metres(lat, lng, lat(h), lng(h)) <= juli)
				.sorted(Comparator.comparingDouble(h -> metres(lat, lng, lat(h), lng(h)))).collect(Collectors.toList());
		int pg = Math.max(num(q.getOrDefault("pg", "1"), 1), 1);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list totalput=\"" + found.size() + "\" PageIdx=\"" + pg + "\">");
		for (String[] h : page(found, pg, 10)) {
			sb.append("<hotel ID=\"").append(h[0]).append("\" Name=\"").append(escape(h[2])).append("\" xingji=\"").append(h[5])
					.append("\" mjiage=\"").append(minPrice(h)).append("\"><Address v=\"").append(escape(h[4])).append("\"/><shangyequ v=\"")
					.append(escape(h[3])).append("\"/><JuLi v=\"").append(km(metres(lat, lng, lat(h), lng(h)))).append("\"/><Picture v=\"")
					.append(picture(h)).append("\"/><mapbz x=\"").append((int) (lng(h) * 1e5)).append("\" y=\"").append((int) (lat(h) * 1e5))
					.append("\" lat=\"").append(h[6]).append("\" lng=\"").append(h[7]).append("\"/></hotel>");
		}
		return sb.append("</list>").toString();
	}

	private String promotions(String cityid) {
		LocalDate today = LocalDate.now();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><cuxiao>");
		for (String[] p : all("promotion")) {
			String[] h = hotel(p[0]);
			if (h[1].equals(cityid)) {
				sb.append("<huodong hotelid=\"").append(h[0]).append("\" hotelname=\"").append(escape(h[2])).append("\" cityid=\"").append(h[1])
						.append("\" kaishi=\"").append(today.minusDays(num(p[2], 0))).append("\" jieshu=\"").append(today.plusDays(num(p[3], 0)))
						.append("\" title=\"").append(escape(p[1])).append("\" roomid=\"").append(p[4]).append("\"><![CDATA[").append(p[5])
						.append("]]></huodong>");
			}
		}
		return sb.append("</cuxiao>").toString();
	}

	/** The messages, newest first, five a page. */
	private String news(Map<String, String> q) {
		int per = 5;
		List<String[]> infos = all("info");
		int pages = (infos.size() + per - 1) / per;
		int pg = Math.max(num(q.getOrDefault("currPage", "1"), 1), 1);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root count=\"" + infos.size() + "\" curr_page=\"" + pg
				+ "\" page_count=\"" + pages + "\" par_page_record_count=\"" + per + "\">");
		for (String[] i : page(infos, pg, per)) {
			sb.append("<Info id=\"").append(i[0]).append("\" title=\"").append(escape(i[1])).append("\" date=\"")
					.append(LocalDate.now().minusDays(num(i[2], 0))).append("\"><![CDATA[").append(i[3]).append("]]></Info>");
		}
		return sb.append("</Root>").toString();
	}

	/** A plain placeholder picture: one solid shape, its colour taken from the path. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(230, 230, 230));
		g.fillRect(0, 0, 160, 120);
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
		g.fillOval(40, 20, 80, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
