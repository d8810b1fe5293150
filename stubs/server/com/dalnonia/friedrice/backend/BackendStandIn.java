package com.dalnonia.friedrice.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP backend ("wantfriedrice" servlets). This is NOT the real server: it is a
 * small working replacement written from the app's callers, on the JDK's
 * com.sun.net.httpserver, holding its state in memory, seeded from {@code <data>/seed.json}
 * (data dir = system property {@code backend.data}, default {@code stubs/server/data}).
 *
 * <p>It answers {@code /wantfriedrice/servlet/<Name>} (GET or POST, query and form params merged, the body
 * always read as x-www-form-urlencoded UTF-8) with one JSON object as {@code application/json;charset=UTF-8};
 * unknown servlets get 404. Any other path under {@code /wantfriedrice/} is an image: the file under the
 * data dir if it exists, else a placeholder PNG. The app reaches it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=port), so request URIs are absolute; only the path counts.
 * SMS codes are 4 digits, printed as {@code SMS <phone> <code>} on stdout, valid 10 minutes, consumed on use.
 *
 * <p>Test API (accessors synchronize on the server; state is public fields on the small classes below):
 * <ul>
 * <li>{@code static BackendStandIn start(int port)} / {@code start(int port, File dataDir)}: load seed, listen on 127.0.0.1
 *     (UncheckedIOException when the port is taken).
 * <li>{@code void stop()}; {@code void reset()}: reload the seed (relative dates use the current clock).
 * <li>{@code String lastCode(String phone)}: last code issued for a phone (even if already used).
 * <li>Clock: {@code void setNow(long ms)} (fixed; {@code <= 0} returns to the system clock),
 *     {@code void setClockOffset(long ms)} (system clock + offset), {@code long now()}.
 * <li>{@code User user(String phone)}, {@code User userById(String id)}, {@code Dish dish(String name)},
 *     {@code List<Voucher> vouchers(String userId)}, {@code List<Order> orders()}, {@code List<Order> ordersOf(String userId)},
 *     {@code boolean isPending(Order)}, {@code void markDelivered(Order)}, {@code Group group(String number)},
 *     {@code List<Group> groups()}, {@code Company company(String managerId)}, {@code Company companyOfStaff(String phone)},
 *     {@code List<Record> moneyRecords(String userId)}, {@code List<Record> integralRecords(String userId)},
 *     {@code List<Exchange> exchanges()}.
 * </ul>
 * Rules: an order is pending until the end of its delivery slot "HH:MM-HH:MM(MM月dd日)" has passed (or it is
 * marked delivered); dish totals go back to the seed value when the clock's day changes; a group lasts
 * {@code group_minutes} (30) and, when it ends with fewer members than the dish's group_people__number, its
 * group orders are refunded (money record type "group", points earned taken back) and cancelled; personal
 * and group orders earn floor(pay) points; company staff have a monthly limit (limit minus this month's
 * company orders); the first order of a user is the one with no earlier order (UserIsFirstAction).
 */
public class BackendStandIn {

	public static class User {
		public String id, phone, openid = "", payPassword = "", grade = "0";
		public double money;
		public int integral, rechargeSum;
		/** Address slots keyed my, company, family, friends. */
		public final Map<String, Slot> slots = new LinkedHashMap<String, Slot>();
		User() { for (String t : SLOT_TYPES) slots.put(t, new Slot()); }
	}
	public static class Slot { public boolean filled, isDefault; public String name = "", phone = "", address = ""; }
	public static class Dish {
		public String name, special, price, groupPrice, explains, loc1, loc2, loc3, loc1Special, loc2Special, loc3Special;
		public int total, seedTotal, groupPeople;
	}
	public static class Voucher { public int id, amount; public String userId, from1; public long start, end, spent; }
	public static class Order {
		public int id, number;
		public String userId, kind, name, pic1, price, time, address, realName, realPhone, groupNumber = "", companyManagerId = "";
		public double pay;
		public long created;
		public boolean delivered, cancelled;
	}
	public static class Group {
		public String number, dish, creatorId, pic;
		public final List<String> members = new ArrayList<String>();
		public long expires;
		public int minPeople;
		public boolean settled;
	}
	public static class Company {
		public String managerId, name = "", phone = "", address = "";
		public final Map<String, Staff> staff = new LinkedHashMap<String, Staff>();
	}
	public static class Staff { public String name, phone; public double limit; }
	/** Money record (out/in/type/cash) or integral record (out/in). */
	public static class Record { public int id; public String userId, out = "", in = "", type = "", cash = ""; public long time; }
	public static class Gift { public String name, pic, ppic, explain1; public int cost; }
	public static class Exchange { public String userId, gift, address, time; public int number; public long created; }
	static class Code { String code; long expires; }

	static final String[] SLOT_TYPES = {"my", "company", "family", "friends"};
	static final long DAY = 86400000L, CODE_MS = 600000L;
	static final byte[] FALLBACK_PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAATElEQVR42u3PMQ0AAAwDoPrXVlGVsHsJOCB9LgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgIClwFFIkI7EKRuHwAAAABJRU5ErkJggg==");

	final File dataDir;
	HttpServer server;
	ExecutorService pool;
	final Random random = new Random();
	volatile long fixedNow, offset;

	String splash = "", menuText = "";
	long groupMs;
	int day, nextId;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Dish> dishes = new LinkedHashMap<String, Dish>();
	final List<String[]> kitchen = new ArrayList<String[]>();
	final Map<String, Gift> gifts = new LinkedHashMap<String, Gift>();
	final List<Voucher> vouchers = new ArrayList<Voucher>();
	final List<Order> orders = new ArrayList<Order>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, Company> companies = new LinkedHashMap<String, Company>();
	final List<Record> moneyRecords = new ArrayList<Record>(), integralRecords = new ArrayList<Record>();
	final List<Exchange> exchanges = new ArrayList<Exchange>();
	final Map<String, Code> codes = new HashMap<String, Code>();
	final Map<String, String> lastCodes = new HashMap<String, String>();

	BackendStandIn(File dataDir) { this.dataDir = dataDir; }

	// ------------------------------------------------------------------ lifecycle and test API

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		BackendStandIn b = start(port);
		System.out.println("BackendStandIn listening on 127.0.0.1:" + b.server.getAddress().getPort() + ", data " + b.dataDir);
	}

	public static BackendStandIn start(int port) {
		return start(port, new File(System.getProperty("backend.data", "stubs/server/data")));
	}

	public static BackendStandIn start(int port, File dataDir) {
		BackendStandIn b = new BackendStandIn(dataDir);
		b.reset();
		try {
			b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		b.server.createContext("/", b::serve);
		b.pool = Executors.newFixedThreadPool(8);
		b.server.setExecutor(b.pool);
		b.server.start();
		return b;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public synchronized String lastCode(String phone) { return lastCodes.get(phone); }
	public void setNow(long ms) { fixedNow = ms; }
	public void setClockOffset(long ms) { offset = ms; fixedNow = 0; }
	public long now() { long f = fixedNow; return f > 0 ? f : System.currentTimeMillis() + offset; }

	public synchronized User user(String phone) { return byPhone(phone); }
	public synchronized User userById(String id) { return id == null ? null : users.get(id); }
	public synchronized Dish dish(String name) { tick(); return dishes.get(name); }
	public synchronized List<Order> orders() { tick(); return new ArrayList<Order>(orders); }
	public synchronized List<Order> ordersOf(String userId) {
		tick();
		List<Order> l = new ArrayList<Order>();
		for (Order o : orders) if (o.userId.equals(userId)) l.add(o);
		return l;
	}
	public synchronized boolean isPending(Order o) { return pending(o); }
	public synchronized void markDelivered(Order o) { o.delivered = true; }
	public synchronized List<Voucher> vouchers(String userId) {
		List<Voucher> l = new ArrayList<Voucher>();
		for (Voucher v : vouchers) if (v.userId.equals(userId)) l.add(v);
		return l;
	}
	public synchronized Group group(String number) { tick(); return groups.get(number); }
	public synchronized List<Group> groups() { tick(); return new ArrayList<Group>(groups.values()); }
	public synchronized Company company(String managerId) { return companies.get(managerId); }
	public synchronized Company companyOfStaff(String phone) { return staffCompany(phone); }
	public synchronized List<Record> moneyRecords(String userId) { tick(); return recordsOf(moneyRecords, userId); }
	public synchronized List<Record> integralRecords(String userId) { return recordsOf(integralRecords, userId); }
	public synchronized List<Exchange> exchanges() { return new ArrayList<Exchange>(exchanges); }

	/** Drops all state and loads the seed again; relative seed dates use the current clock. */
	public synchronized void reset() {
		users.clear(); dishes.clear(); kitchen.clear(); gifts.clear(); vouchers.clear(); orders.clear(); groups.clear();
		companies.clear(); moneyRecords.clear(); integralRecords.clear(); exchanges.clear(); codes.clear(); lastCodes.clear();
		nextId = 1;
		try {
			JSONObject s = new JSONObject(new String(read(new FileInputStream(new File(dataDir, "seed.json"))), StandardCharsets.UTF_8));
			splash = s.getString("splash");
			menuText = s.getString("text");
			groupMs = s.optInt("group_minutes", 30) * 60000L;
			JSONArray a = s.getJSONArray("dishes");
			for (int i = 0; i < a.length(); i++) {
				JSONObject j = a.getJSONObject(i);
				Dish d = new Dish();
				d.name = j.getString("name"); d.special = j.getString("special"); d.price = j.getString("price");
				d.groupPrice = j.optString("group_price", ""); d.groupPeople = j.optInt("group_people__number", 0);
				d.explains = j.getString("explains"); d.seedTotal = d.total = j.getInt("total");
				d.loc1 = j.getString("loc1"); d.loc2 = j.getString("loc2"); d.loc3 = j.getString("loc3");
				d.loc1Special = j.optString("loc1_special", ""); d.loc2Special = j.optString("loc2_special", "");
				d.loc3Special = j.optString("loc3_special", "");
				dishes.put(d.name, d);
			}
			a = s.getJSONArray("kitchen");
			for (int i = 0; i < a.length(); i++) kitchen.add(new String[] {a.getJSONObject(i).getString("special"), a.getJSONObject(i).getString("loc")});
			a = s.getJSONArray("gifts");
			for (int i = 0; i < a.length(); i++) {
				JSONObject j = a.getJSONObject(i);
				Gift g = new Gift();
				g.name = j.getString("name"); g.pic = j.getString("pic"); g.ppic = j.getString("ppic");
				g.explain1 = j.getString("explain1"); g.cost = j.getInt("integral");
				gifts.put(g.name, g);
			}
			long today = startOfDay(now());
			a = s.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				JSONObject j = a.getJSONObject(i);
				User u = new User();
				u.id = j.getString("id"); u.phone = j.getString("phone"); u.openid = j.optString("openid", "");
				u.payPassword = j.optString("pay_password", ""); u.grade = j.optString("grade", "0");
				u.money = j.optDouble("money", 0); u.integral = j.optInt("integral", 0); u.rechargeSum = j.optInt("recharge_sum", 0);
				users.put(u.id, u);
				JSONObject ad = j.optJSONObject("addresses");
				for (Iterator<String> it = ad == null ? Collections.<String>emptyIterator() : ad.keys(); it.hasNext(); ) {
					String t = it.next();
					JSONObject x = ad.getJSONObject(t);
					Slot sl = u.slots.get(t);
					sl.filled = true; sl.name = x.getString("name"); sl.phone = x.getString("phone");
					sl.address = x.getString("address"); sl.isDefault = x.optBoolean("default");
				}
				JSONArray b = j.optJSONArray("vouchers");
				for (int k = 0; b != null && k < b.length(); k++) {
					JSONObject x = b.getJSONObject(k);
					Voucher v = new Voucher();
					v.id = nextId++; v.userId = u.id; v.amount = x.getInt("amount"); v.from1 = x.getString("from1");
					v.start = today + x.getInt("start_day") * DAY; v.end = today + x.getInt("end_day") * DAY;
					vouchers.add(v);
				}
				b = j.optJSONArray("money_records");
				for (int k = 0; b != null && k < b.length(); k++) {
					JSONObject x = b.getJSONObject(k);
					Record r = record(moneyRecords, u, x.optString("out", ""), x.optString("in", ""), x.optString("type", ""));
					r.time = today + x.getInt("day") * DAY + 36000000L + k * 60000L;
				}
				b = j.optJSONArray("integral_records");
				for (int k = 0; b != null && k < b.length(); k++) {
					JSONObject x = b.getJSONObject(k);
					Record r = record(integralRecords, u, x.optString("out", ""), x.optString("in", ""), "");
					r.time = today + x.getInt("day") * DAY + 39600000L + k * 60000L;
				}
				b = j.optJSONArray("orders");
				for (int k = 0; b != null && k < b.length(); k++) {
					JSONObject x = b.getJSONObject(k);
					Dish d = dishes.get(x.getString("name"));
					Order o = new Order();
					o.id = nextId++; o.userId = u.id; o.kind = "personal"; o.name = d.name; o.pic1 = d.loc1; o.price = d.price;
					o.number = x.getInt("number"); o.pay = x.getDouble("pay");
					o.created = today + x.getInt("day") * DAY + 32400000L;
					o.time = x.getString("slot") + new SimpleDateFormat("(MM月dd日)").format(new Date(o.created));
					o.address = x.getString("address"); o.realName = x.getString("real_name"); o.realPhone = x.getString("real_phone");
					o.delivered = x.optBoolean("delivered");
					orders.add(o);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad seed.json in " + dataDir, e);
		}
		day = dayKey(now());
	}

	// ------------------------------------------------------------------ HTTP

	void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			if (path == null || !path.startsWith("/wantfriedrice/")) {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/wantfriedrice/servlet/")) {
				JSONObject r;
				synchronized (this) {
					tick();
					r = handle(path.substring("/wantfriedrice/servlet/".length()), p);
				}
				if (r == null) send(ex, 404, "text/plain;charset=UTF-8", "no such servlet".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				File f = new File(dataDir, path.substring("/wantfriedrice/".length()));
				byte[] img = null;
				String type = "image/png";
				if (f.isFile() && f.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator)) {
					img = read(new FileInputStream(f));
					if (f.getName().matches("(?i).*\\.jpe?g")) type = "image/jpeg";
				} else {
					File ph = new File(dataDir, "images/placeholder.png");
					img = ph.isFile() ? read(new FileInputStream(ph)) : FALLBACK_PNG;
				}
				send(ex, 200, type, img);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String part : s.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
			p.put(dec(k), dec(v));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ------------------------------------------------------------------ endpoints

	JSONObject handle(String name, Map<String, String> p) {
		User u = users.get(s(p, "id"));
		String dishName = s(p, "name");
		Dish d = dishes.get(dishName);
		long now = now();
		switch (name) {
			case "StartPageAction":
				return o("pic", splash);
			case "TodayMenuAction": {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (Dish x : dishes.values()) l.add(o("name", x.name, "special", x.special, "loc1", x.loc1));
				return put(list(l), "text", menuText);
			}
			case "TodayKitchenAction": {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (String[] k : kitchen) l.add(o("special", k[0], "loc", k[1]));
				return list(l);
			}
			case "TodayMenuSecondAction":
				if (d == null) return o("yes", "该菜品不存在");
				return o("name", d.name, "loc1", d.loc1, "loc2", d.loc2, "loc3", d.loc3, "explains", d.explains, "price", d.price,
						"total", d.total, "group_price", d.groupPrice, "group_people__number", d.groupPeople,
						"loc1_special", d.loc1Special, "loc2_special", d.loc2Special, "loc3_special", d.loc3Special);
			case "UserIsFirstAction":
				return o("yes", u != null && !ordersOfUser(u).isEmpty() ? "1" : "0");
			case "FindIsSendingAction": {
				Order pend = null;
				if (u != null) for (Order o : ordersOfUser(u)) if ((dishName.isEmpty() || o.name.equals(dishName)) && pending(o)) pend = o;
				return pend == null ? o("yes", "no") : o("yes", "ok", "bespoketime", pend.time);
			}
			case "ReturnVoucherAction": {
				Voucher best = null;
				double price = num(s(p, "price"));
				if (u != null) for (Voucher v : vouchers) {
					if (!v.userId.equals(u.id) || v.spent != 0 || now >= v.end || !(price > 2 * v.amount)) continue;
					if (best == null || v.amount > best.amount || (v.amount == best.amount && v.end < best.end)) best = v;
				}
				int total = d == null ? 0 : d.total;
				return best == null ? o("yes", "0", "total", total, "voucher", "0", "date2", "no")
						: o("yes", "ok", "total", total, "voucher", String.valueOf(best.amount), "date2", fmt(best.end));
			}
			case "CleanAction":
			case "CompanyCleanAction":
			case "GroupBuyingCleaningAction":
				return o("yes", order(name, u, d, p));
			case "FindIdGroupAction": {
				Group g = u == null ? null : activeGroup(u.id, dishName);
				return g == null ? o("yes", "no")
						: o("yes", "ok", "group", g.number, "time", g.expires, "sys_time", now, "people", String.valueOf(g.members.size()));
			}
			case "CreateGroupAction": {
				if (u == null) return o("yes", "请先登录");
				if (d == null) return o("yes", "该菜品不存在");
				if (d.groupPrice.isEmpty()) return o("yes", "该菜品不支持团购");
				if (d.total <= 0) return o("yes", "菜品今日已售罄");
				if (companies.containsKey(u.id)) return o("yes", "企业管理者不能团购");
				if (activeGroup(u.id, d.name) != null) return o("yes", "您已参加该菜品的团购");
				Group g = new Group();
				do g.number = String.valueOf(100000 + random.nextInt(900000)); while (groups.containsKey(g.number));
				g.dish = d.name; g.creatorId = u.id; g.pic = d.loc1; g.expires = now + groupMs; g.minPeople = d.groupPeople;
				g.members.add(u.id);
				groups.put(g.number, g);
				return o("yes", "ok", "group", g.number, "time", g.expires, "sys_time", now);
			}
			case "JoinGroupAction":
			case "FindGroupNumberAction": {
				Group g = groups.get(s(p, "number"));
				if (g == null) return o("yes", "该团购号不存在");
				if (now >= g.expires) return o("yes", "该团购已结束");
				if (name.equals("FindGroupNumberAction"))
					return o("yes", "ok", "group", g.number, "name", g.dish, "pic", g.pic, "people", String.valueOf(g.members.size()),
							"time", g.expires, "sys_time", now);
				if (u == null) return o("yes", "请先登录");
				if (g.members.contains(u.id)) return o("yes", "您已在该团购中");
				if (activeGroup(u.id, g.dish) != null) return o("yes", "您已参加该菜品的其他团购");
				g.members.add(u.id);
				return o("yes", "ok");
			}
			case "GroupIsShoppingAciton": {
				Group g = u == null ? null : activeGroup(u.id, dishName);
				return o("yes", g != null && groupOrder(u, g) != null ? "ok" : "no");
			}
			case "PersonAction": {
				int[] c = new int[6];
				int old = 0;
				if (u != null) for (Voucher v : vouchers) {
					if (!v.userId.equals(u.id) || v.spent != 0) continue;
					if (now >= v.end) old++;
					else if (v.amount >= 0 && v.amount < c.length) c[v.amount]++;
				}
				return o("yes", u == null ? "no" : "ok", "num", u == null ? "0" : u.grade, "phonenumber", u == null ? "" : u.phone,
						"Recharge_Sum", u == null ? 0 : u.rechargeSum, "oldVoucher", old, "isbound", u != null && !u.openid.isEmpty() ? "yes" : "no",
						"0", o("id", u == null ? 0 : Integer.parseInt(u.id), "money", String.format(Locale.US, "%.2f", u == null ? 0 : u.money),
								"integral", String.valueOf(u == null ? 0 : u.integral), "voucher5", c[5], "voucher3", c[3], "voucher2", c[2]));
			}
			case "FindPayMentPassWordAction":
				return o("yes", u != null && !u.payPassword.isEmpty() ? "ok" : "no");
			case "SetUpPayMentPassWordAction": {
				if (u == null) return o("yes", "用户不存在");
				String pw = s(p, "pay_password");
				if (!pw.matches("\\d{6}")) return o("yes", "支付密码须为6位数字");
				u.payPassword = pw;
				return o("yes", "ok");
			}
			case "FindIsPayMentPassWordAction":
				return o("yes", u != null && !u.payPassword.isEmpty() && u.payPassword.equals(s(p, "pay_password")) ? "ok" : "no");
			case "RemoveWeiXinAction":
				if (u == null) return o("yes", "用户不存在");
				if (u.payPassword.isEmpty()) return o("yes", "请先设置支付密码");
				if (!u.payPassword.equals(s(p, "pay_password"))) return o("yes", "支付密码错误");
				if (u.openid.isEmpty()) return o("yes", "未绑定微信");
				u.openid = "";
				return o("yes", "ok");
			case "FindIsBoundAction": {
				Company sc = u == null ? null : staffCompany(u.phone);
				return o("bound", sc != null ? "yes" : "no", "yes", u != null && companies.containsKey(u.id) ? "创建者" : "no",
						"limit_money", sc == null ? 0.0 : remaining(sc, u));
			}
			// ---- login, codes, phone
			case "LoginCode":
			case "UpdatePayMentPasswordGetCode": {
				String phone = s(p, "phone");
				if (!phone.matches("1\\d{10}")) return o("yes", "手机号格式不正确");
				newCode(phone);
				return o("yes", "ok");
			}
			case "LoginPhoneIsBoundAction": {
				String phone = s(p, "phone");
				if (!phone.matches("1\\d{10}")) return o("yes", "手机号格式不正确");
				User x = byPhone(phone);
				if (x != null && !x.openid.isEmpty()) return o("yes", "该手机号已绑定微信");
				newCode(phone);
				return o("yes", "ok");
			}
			case "LoginServlet": {
				String phone = s(p, "phone");
				if (!useCode(phone, s(p, "code"))) return o("yes", "验证码不正确");
				return o("yes", "ok", "id", userFor(phone).id);
			}
			case "LoginWeiXinAction": {
				String openid = s(p, "openid");
				User x = openid.isEmpty() ? null : byOpenid(openid);
				return x == null ? o("yes", "no") : o("yes", "ok", "id", x.id, "phone", x.phone);
			}
			case "LoginBoundPhoneAction": {
				String openid = s(p, "openid"), phone = s(p, "phone");
				if (openid.isEmpty()) return o("yes", "微信授权失败");
				User x = byPhone(phone), y = byOpenid(openid);
				if (x != null && !x.openid.isEmpty() && !x.openid.equals(openid)) return o("yes", "该手机号已绑定微信");
				if (y != null && y != x) return o("yes", "该微信已绑定其他手机号");
				if (!useCode(phone, s(p, "code"))) return o("yes", "验证码不正确");
				x = userFor(phone);
				x.openid = openid;
				return o("yes", "ok", "id", x.id);
			}
			case "UpdateIsCode":
				return o("yes", useCode(s(p, "phone"), s(p, "code")) ? "ok" : "验证码不正确");
			case "Huoquyanzhengma": {
				String phone = s(p, "old_phone");
				if (!phone.matches("1\\d{10}")) return o("yes", "手机号格式不正确");
				newCode(phone);
				return o("yes", "ok");
			}
			case "NewHuoquyanzhengmaAction": {
				String phone = s(p, "new_phone");
				if (!phone.matches("1\\d{10}")) return o("yes", "手机号格式不正确");
				if (byPhone(phone) != null) return o("yes", "该手机号已注册");
				newCode(phone);
				return o("yes", "ok");
			}
			case "ChangePhonenumberAction": {
				String oldP = s(p, "old_phone"), newP = s(p, "new_phone");
				User x = byPhone(oldP);
				if (x == null) return o("yes", "原手机号未注册");
				if (!newP.matches("1\\d{10}")) return o("yes", "新手机号格式不正确");
				if (byPhone(newP) != null) return o("yes", "该手机号已注册");
				if (!codeOk(oldP, s(p, "old_code"))) return o("yes", "原手机验证码不正确");
				if (!codeOk(newP, s(p, "new_code"))) return o("yes", "新手机验证码不正确");
				codes.remove(oldP);
				codes.remove(newP);
				for (Company c : companies.values()) {
					Staff st = c.staff.remove(oldP);
					if (st != null) { st.phone = newP; c.staff.put(newP, st); }
				}
				x.phone = newP;
				return o("yes", "ok");
			}
			// ---- addresses
			case "AddressAction": {
				JSONObject r = new JSONObject();
				String[] keys = {"family", "my", "company", "friends"};
				for (int i = 0; i < 4; i++) {
					Slot sl = u == null ? new Slot() : u.slots.get(keys[i]);
					put(r, String.valueOf(i), o(keys[i], sl.filled ? "ok" : "no", "default1", sl.filled && sl.isDefault ? "yes" : "",
							"realname", sl.name, "receivernumber", sl.phone, "address", sl.address));
				}
				Company c = u == null ? null : companies.containsKey(u.id) ? companies.get(u.id) : staffCompany(u.phone);
				return put(r, "address8", c == null ? "" : c.name);
			}
			case "AddressEditOrAddAction": {
				if (u == null) return o("yes", "用户不存在");
				String type = s(p, "type");
				Slot sl = u.slots.get(type);
				if (sl == null) return o("yes", "地址类型不正确");
				if (s(p, "name").isEmpty() || s(p, "phones").isEmpty() || s(p, "address").isEmpty()) return o("yes", "地址信息不完整");
				if (type.equals("company") && (companies.containsKey(u.id) || staffCompany(u.phone) != null)) return o("yes", "公司地址不可更改");
				setSlot(u, type, s(p, "name"), s(p, "phones"), s(p, "address"));
				return o("yes", "ok");
			}
			case "DefaultAddressAction": {
				if (u == null) return o("yes", "用户不存在");
				Slot sl = u.slots.get(s(p, "type"));
				if (sl == null || !sl.filled) return o("yes", "该地址为空");
				for (Slot x : u.slots.values()) x.isDefault = x == sl;
				return o("yes", "ok");
			}
			// ---- vouchers, records
			case "FindVoucherAction": {
				List<JSONObject> l = new ArrayList<JSONObject>();
				Map<String, JSONObject> groupsOf = new LinkedHashMap<String, JSONObject>();
				Map<String, Integer> counts = new HashMap<String, Integer>();
				List<JSONObject> spent = new ArrayList<JSONObject>();
				if (u != null) for (Voucher v : vouchers) {
					if (!v.userId.equals(u.id)) continue;
					if (v.spent != 0) { spent.add(o("out_voucher", String.valueOf(v.amount), "time", v.spent)); continue; }
					String exp = now >= v.end ? "yes" : "no";
					String key = v.amount + "|" + v.start + "|" + v.end + "|" + v.from1 + "|" + exp;
					Integer n = counts.get(key);
					counts.put(key, n == null ? 1 : n + 1);
					if (n == null) groupsOf.put(key, o("date1", fmt(v.start), "voucher", String.valueOf(v.amount), "date2", fmt(v.end),
							"y_n", exp, "from1", v.from1));
				}
				for (Map.Entry<String, JSONObject> e : groupsOf.entrySet()) l.add(put(e.getValue(), "num", String.valueOf(counts.get(e.getKey()))));
				l.addAll(spent);
				return list(l);
			}
			case "FindConsumeAction": {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (Record r : newestFirst(u == null ? new ArrayList<Record>() : recordsOf(moneyRecords, u.id)))
					l.add(o("id", String.valueOf(r.id), "time", fmt(r.time), "out_money", r.out, "in_money", r.in, "type", r.type, "get_cash", r.cash));
				return list(l);
			}
			case "IntegralAction": {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (Record r : newestFirst(u == null ? new ArrayList<Record>() : recordsOf(integralRecords, u.id)))
					l.add(o("id", String.valueOf(r.id), "time", fmt(r.time), "out_num", r.out, "in_num", r.in));
				return put(list(l), "yes", u == null ? "no" : "ok");
			}
			// ---- integral goods
			case "FindGoodsIntegralAction": {
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (Gift g : gifts.values()) l.add(o("pic", g.pic, "name", g.name, "integral", String.valueOf(g.cost)));
				return put(list(l), "integral", String.valueOf(u == null ? 0 : u.integral));
			}
			case "FindUserIntegralNumberAction":
				return o("integral", String.valueOf(u == null ? 0 : u.integral));
			case "FindGoodsNameAction": {
				Gift g = gifts.get(dishName);
				return g == null ? o("yes", "该礼品不存在") : o("name", g.name, "pic", g.pic, "ppic", g.ppic, "explain1", g.explain1);
			}
			case "GoodsIntegralIsSendAction":
				if (u != null) for (Exchange e : exchanges) if (e.userId.equals(u.id) && e.gift.equals(dishName)) return o("yes", "ok");
				return o("yes", "no");
			case "GoodsIntegralAction": {
				Gift g = gifts.get(dishName);
				if (u == null) return o("yes", "用户不存在", "recharge", "0");
				String addr = s(p, "address");
				boolean known = false;
				for (Slot sl : u.slots.values()) known |= sl.filled && sl.address.equals(addr);
				if (!known) return o("yes", "匹配地址", "recharge", String.valueOf(u.integral));
				int n = (int) num(s(p, "number"));
				if (g == null || n < 1) return o("yes", "兑换信息不正确", "recharge", String.valueOf(u.integral));
				if (u.integral < g.cost * n) return o("yes", "积分不足", "recharge", String.valueOf(u.integral));
				u.integral -= g.cost * n;
				record(integralRecords, u, String.valueOf(g.cost * n), "", "");
				Exchange e = new Exchange();
				e.userId = u.id; e.gift = g.name; e.number = n; e.address = addr; e.time = s(p, "time"); e.created = now;
				exchanges.add(e);
				return o("yes", "ok", "recharge", String.valueOf(u.integral));
			}
			// ---- enterprise
			case "CompanyFirstInterface": {
				Company c = u == null ? null : companies.get(u.id);
				if (c == null) return o("text", "请先设置公司名称、电话和地址，再添加员工", "yes", "no", "company", "", "company_phone", "",
						"size", "0", "company_address", "");
				List<JSONObject> l = new ArrayList<JSONObject>();
				for (Staff st : c.staff.values()) l.add(o("user_name", st.name, "user_phone", st.phone, "limit_money", money(st.limit)));
				JSONObject r = list(l);
				return put(put(put(put(put(r, "text", "点击员工可查看其企业订单"), "yes", "ok"), "company", c.name), "company_phone", c.phone),
						"company_address", c.address);
			}
			case "AddCompanyAddress":
				return o("yes", s(p, "company_address").contains("西安") ? "ok" : "不匹配该地区");
			case "FindPhoneIsJoinCompany": {
				String phone = s(p, "phone");
				if (!phone.matches("1\\d{10}")) return o("yes", "手机号格式不正确");
				if (staffCompany(phone) != null) return o("yes", "该号码已加入其他企业");
				User x = byPhone(phone);
				if (x != null && companies.containsKey(x.id)) return o("yes", "该号码是企业管理者");
				return o("yes", "ok");
			}
			case "AddCompanyUserAction":
				return o("yes", saveCompany(s(p, "json")));
			case "CompanyHistoryAction": {
				User target = byPhone(s(p, "phone"));
				List<Order> l = new ArrayList<Order>();
				if (target != null) {
					boolean all = u != null && u == target && companies.containsKey(u.id);
					for (Order o : orders)
						if (o.kind.equals("company") && (all ? o.companyManagerId.equals(u.id)
								: o.userId.equals(target.id) && (u == null || !companies.containsKey(u.id) || o.companyManagerId.equals(u.id))))
							l.add(o);
				}
				if (l.isEmpty()) return o("yes", "no");
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (Order o : newestFirst(l)) {
					JSONObject j = o("name", o.name, "standard", o.price + "×" + o.number, "pic1", o.pic1, "bespoketime", o.time, "time", o.created);
					if (pending(o)) put(j, "confine", "sending");
					items.add(j);
				}
				return put(list(items), "yes", "ok");
			}
			case "FindMyOrderAction": {
				List<JSONObject> l = new ArrayList<JSONObject>();
				if (u != null) for (Order o : newestFirst(ordersOfUser(u))) l.add(o("name", o.name, "time", o.created, "pic1", o.pic1));
				return list(l);
			}
			default:
				return null;
		}
	}

	/** CleanAction, CompanyCleanAction, GroupBuyingCleaningAction: "ok" or a message. */
	String order(String action, User u, Dish d, Map<String, String> p) {
		if (u == null) return "请先登录";
		if (d == null) return "该菜品不存在";
		int n = (int) num(s(p, "number"));
		double pay = r2(num(s(p, "pay")));
		if (n < 1 || n > 20) return "份数不正确";
		if (!(pay >= 0)) return "金额不正确";
		if (s(p, "address").isEmpty()) return "请填写收货地址";
		Order o = new Order();
		if (action.equals("CleanAction")) {
			if (u.money < pay) return "余额不足";
			if (d.total < n) return "菜品今日已售罄";
			int amount = (int) num(s(p, "voucher"));
			Voucher used = null;
			if (amount > 0) {
				for (Voucher v : vouchers)
					if (v.userId.equals(u.id) && v.spent == 0 && v.amount == amount && fmt(v.end).equals(s(p, "to_date")) && now() < v.end) used = v;
				if (used == null) return "代金券不可用";
				used.spent = now();
			}
			o.kind = "personal";
		} else if (action.equals("CompanyCleanAction")) {
			Company c = companies.get(u.id), sc = staffCompany(u.phone);
			if (c == null && sc == null) return "您不是企业用户";
			if (c == null) {
				if (remaining(sc, u) < pay) return "企业额度已经用完";
				if (d.total < n) return "菜品今日已售罄";
			}
			o.kind = "company";
			o.companyManagerId = (c != null ? c : sc).managerId;
		} else {
			Group g = groups.get(s(p, "group_number"));
			if (g == null) return "该团购号不存在";
			if (!g.members.contains(u.id)) return "您不在该团购中";
			if (now() >= g.expires) return "该团购已结束";
			if (!g.dish.equals(d.name)) return "团购菜品不符";
			if (groupOrder(u, g) != null) return "您已在该团下单";
			if (d.total < n) return "菜品今日已售罄";
			if (u.money < pay) return "余额不足";
			o.kind = "group";
			o.groupNumber = g.number;
		}
		o.id = nextId++; o.userId = u.id; o.name = d.name; o.number = n; o.pay = pay; o.created = now();
		o.pic1 = s(p, "pic").isEmpty() ? d.loc1 : s(p, "pic");
		o.price = s(p, "price").isEmpty() ? d.price : s(p, "price");
		o.time = s(p, "time"); o.address = s(p, "address"); o.realName = s(p, "real_name"); o.realPhone = s(p, "real_phone");
		orders.add(o);
		d.total = Math.max(0, d.total - n);
		if (!o.kind.equals("company")) {
			u.money = r2(u.money - pay);
			record(moneyRecords, u, money(pay), "", o.kind.equals("group") ? "group" : "order");
			int pts = (int) Math.floor(pay);
			if (pts > 0) {
				u.integral += pts;
				record(integralRecords, u, "", String.valueOf(pts), "");
			}
		}
		return "ok";
	}

	String saveCompany(String json) {
		JSONObject j;
		try {
			j = new JSONObject(json);
		} catch (JSONException e) {
			return "数据格式不正确";
		}
		User m = users.get(j.optString("manager_id"));
		if (m == null) return "用户不存在";
		String cname = j.optString("company_name").trim(), addr = j.optString("company_address").trim();
		if (cname.isEmpty()) return "请填写公司名称";
		if (!addr.contains("西安")) return "不匹配该地区";
		if (staffCompany(m.phone) != null) return "您已是其他企业的员工";
		JSONArray a = j.optJSONArray("list");
		Map<String, Staff> list = new LinkedHashMap<String, Staff>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject x = a.optJSONObject(i);
			Staff st = new Staff();
			st.name = x == null ? "" : x.optString("name");
			st.phone = x == null ? "" : x.optString("phone").trim();
			if (!st.phone.matches("1\\d{10}")) return "员工手机号格式不正确: " + st.phone;
			if (st.phone.equals(m.phone)) return "不能添加自己为员工";
			Company other = staffCompany(st.phone);
			if (other != null && !other.managerId.equals(m.id)) return st.phone + " 已加入其他企业";
			User su = byPhone(st.phone);
			if (su != null && companies.containsKey(su.id) && !su.id.equals(m.id)) return st.phone + " 是其他企业的管理者";
			st.limit = num(x.optString("limit_money"));
			if (!(st.limit >= 0)) return "额度格式不正确: " + x.optString("limit_money");
			list.put(st.phone, st);
		}
		Company c = companies.get(m.id);
		if (c == null) {
			c = new Company();
			c.managerId = m.id;
			companies.put(m.id, c);
		}
		c.name = cname; c.phone = j.optString("company_phone"); c.address = addr;
		c.staff.clear();
		c.staff.putAll(list);
		setSlot(m, "company", cname, c.phone.isEmpty() ? m.phone : c.phone, addr);
		for (Staff st : list.values()) setSlot(userFor(st.phone), "company", st.name.isEmpty() ? cname : st.name, st.phone, addr);
		return "ok";
	}

	// ------------------------------------------------------------------ helpers

	/** Day rollover (dish totals back to the seed) and ended groups (refund when too few members). */
	void tick() {
		long now = now();
		int k = dayKey(now);
		if (k != day) {
			day = k;
			for (Dish d : dishes.values()) d.total = d.seedTotal;
		}
		for (Group g : groups.values()) {
			if (g.settled || now < g.expires) continue;
			g.settled = true;
			if (g.members.size() >= g.minPeople) continue;
			for (Order o : orders) {
				if (!o.kind.equals("group") || !o.groupNumber.equals(g.number) || o.cancelled) continue;
				o.cancelled = true;
				User u = users.get(o.userId);
				u.money = r2(u.money + o.pay);
				record(moneyRecords, u, "", money(o.pay), "group");
				int pts = Math.min(u.integral, (int) Math.floor(o.pay));
				if (pts > 0) {
					u.integral -= pts;
					record(integralRecords, u, String.valueOf(pts), "", "");
				}
				Dish d = dishes.get(o.name);
				if (d != null && dayKey(o.created) == day) d.total = Math.min(d.seedTotal, d.total + o.number);
			}
		}
	}

	boolean pending(Order o) {
		if (o.delivered || o.cancelled) return false;
		Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})\\s*\\(\\s*(\\d{1,2})月(\\d{1,2})日").matcher(o.time == null ? "" : o.time);
		if (!m.find()) return true;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(o.created);
		int year = c.get(Calendar.YEAR);
		c.clear();
		c.set(year, Integer.parseInt(m.group(5)) - 1, Integer.parseInt(m.group(6)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
		if (c.getTimeInMillis() < o.created - 180 * DAY) c.add(Calendar.YEAR, 1);
		return now() < c.getTimeInMillis();
	}

	Group activeGroup(String userId, String dish) {
		for (Group g : groups.values()) if (g.dish.equals(dish) && g.members.contains(userId) && now() < g.expires) return g;
		return null;
	}

	Order groupOrder(User u, Group g) {
		for (Order o : orders) if (o.kind.equals("group") && o.groupNumber.equals(g.number) && o.userId.equals(u.id) && !o.cancelled) return o;
		return null;
	}

	Company staffCompany(String phone) {
		for (Company c : companies.values()) if (c.staff.containsKey(phone)) return c;
		return null;
	}

	/** A staff member's company limit left this month. */
	double remaining(Company c, User u) {
		Staff st = c.staff.get(u.phone);
		if (st == null) return 0;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now());
		int month = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
		double used = 0;
		for (Order o : orders) {
			if (!o.kind.equals("company") || !o.userId.equals(u.id) || !o.companyManagerId.equals(c.managerId) || o.cancelled) continue;
			cal.setTimeInMillis(o.created);
			if (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) == month) used += o.pay;
		}
		return r2(Math.max(0, st.limit - used));
	}

	void setSlot(User u, String type, String name, String phone, String address) {
		Slot sl = u.slots.get(type);
		sl.filled = true; sl.name = name; sl.phone = phone; sl.address = address;
		boolean hasDefault = false;
		for (Slot x : u.slots.values()) hasDefault |= x.filled && x.isDefault;
		if (!hasDefault) sl.isDefault = true;
	}

	List<Order> ordersOfUser(User u) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : orders) if (o.userId.equals(u.id)) l.add(o);
		return l;
	}

	static List<Record> recordsOf(List<Record> all, String userId) {
		List<Record> l = new ArrayList<Record>();
		for (Record r : all) if (r.userId.equals(userId)) l.add(r);
		return l;
	}

	static <T> List<T> newestFirst(List<T> l) {
		List<T> r = new ArrayList<T>(l);
		Collections.sort(r, (a, b) -> Long.compare(time(b), time(a)));
		return r;
	}

	static long time(Object x) { return x instanceof Order ? ((Order) x).created : ((Record) x).time; }

	Record record(List<Record> list, User u, String out, String in, String type) {
		Record r = new Record();
		r.id = nextId++; r.userId = u.id; r.out = out; r.in = in; r.type = type; r.time = now();
		list.add(r);
		return r;
	}

	User byPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}

	User byOpenid(String openid) {
		for (User u : users.values()) if (u.openid.equals(openid)) return u;
		return null;
	}

	/** The user with this phone, created (balance 0, no points) when there is none. */
	User userFor(String phone) {
		User u = byPhone(phone);
		if (u != null) return u;
		int max = 0;
		for (String id : users.keySet()) max = Math.max(max, Integer.parseInt(id));
		u = new User();
		u.id = String.valueOf(max + 1);
		u.phone = phone;
		users.put(u.id, u);
		return u;
	}

	void newCode(String phone) {
		Code c = new Code();
		c.code = String.format("%04d", random.nextInt(10000));
		c.expires = now() + CODE_MS;
		codes.put(phone, c);
		lastCodes.put(phone, c.code);
		System.out.println("SMS " + phone + " " + c.code);
		System.out.flush();
	}

	boolean codeOk(String phone, String code) {
		Code c = codes.get(phone);
		return c != null && !code.isEmpty() && c.code.equals(code) && now() < c.expires;
	}

	boolean useCode(String phone, String code) {
		if (!codeOk(phone, code)) return false;
		codes.remove(phone);
		return true;
	}

	static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	static double r2(double d) { return Math.round(d * 100) / 100.0; }

	static String money(double d) { return BigDecimal.valueOf(r2(d)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

	static String fmt(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }

	static long startOfDay(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static int dayKey(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
		return j;
	}

	static JSONObject put(JSONObject j, String k, Object v) {
		try {
			j.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return j;
	}

	/** The app's list shape: {"size":"N","0":{..},...}. */
	static JSONObject list(List<JSONObject> items) {
		JSONObject j = o("size", String.valueOf(items.size()));
		for (int i = 0; i < items.size(); i++) put(j, String.valueOf(i), items.get(i));
		return j;
	}
}
