// Stand-in for the tracking platform's web services (openapiv3.asmx, AppService, pay and SIM services): state in memory, seeded from seed.json.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerServer {

	interface Method {
		Object call(Map<String, String> p) throws Exception;
	}

	private static final String[] DEVICE_KEYS = ("DeviceId ParentId SerialNumber DeviceName CellPhone CarNum HireExpireDate ModelName Model model2"
			+ " PhoneNum CarUserName IsSOS IsVibrate IsOffLine IsLowbat IsPowerOff IsEnter IsExit IsExpired IsOpen IsSound IsShake ShowDW"
			+ " sendCommand icon isCall phoneSOS phoneCount isLBS isWifi voiceCount iccid CarNowStatus Speed CarStopTime").split(" ");
	private static final String[] LOCATION_KEYS = "DeviceName DeviceUtcDate Latitude Longitude Course Speed CarNowStatus CarStopTime icon battery batdj"
			.split(" ");
	private static final String[] USER_KEYS = ("UserID UserName LoginName HeadImg FirstName CellPhone PrimaryEmail Address1 IsSOS IsVibrate"
			+ " IsOffLine IsLowbat IsPowerOff IsEnter IsExit IsExpired IsOpen IsSound IsShake").split(" ");
	private static final String[] ALARM_KEYS = "IsSOS IsVibrate IsOffLine IsLowbat IsPowerOff IsEnter IsExit IsExpired IsOpen IsSound IsShake".split(" ");
	private static final String[] SIM_KEYS = ("cNo iccid imsi imei soDate cState lCycle mState oType sPName rDate suspend fPeriod bOState sPDate"
			+ " oRDate ntReason cNetNoRN authState sPCode pULbs bNo tEDate pALbs authType").split(" ");
	/** Command types whose value the settings reply shows under another key. */
	private static final Map<String, String> SETTING_KEYS = Map.of("CENTER", "center", "S7101", "center", "K5CENTER", "center",
			"808DXH", "center", "TIMER", "timer", "S7122", "timer", "S71ZDLMD", "vib", "808SPEED", "BSJSPEED", "UPLOAD", "uploadTime",
			"WHITELIST1", "bmd");
	private static final String[][] DEVICE_FIELDS = { { "deviceName", "DeviceName" }, { "carNum", "CarNum" }, { "phoneNum", "PhoneNum" },
			{ "carUserName", "CarUserName" }, { "cellPhone", "CellPhone" }, { "phoneSOS", "phoneSOS" }, { "isLBS", "isLBS" }, { "isWifi", "isWifi" } };
	private static final String[][] USER_FIELDS = { { "userName", "UserName" }, { "contact", "FirstName" }, { "cellPhone", "CellPhone" },
			{ "primaryEmail", "PrimaryEmail" }, { "address1", "Address1" } };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer http;
	private final Map<String, Method> methods = new HashMap<>();
	private final JSONArray users, devices, sims, messages, places;
	private final String fkUrl;
	/** Each accepted command's id, with the GetResponse polls it has had. */
	private final Map<Integer, Integer> commands = new HashMap<>();
	private final List<JSONObject> orders = new ArrayList<>();
	private final Map<String, byte[]> photos = new HashMap<>();
	private int nextId = 1000;
	/** How many GetResponse polls of a command answer "no response yet" before the device answers. */
	public volatile int pendingPolls = 1;
	/** When set, SendCommandByAPP answers this reply (the platform's failure codes -1 ... -9) instead. */
	public volatile String commandReply;

	public static TrackerServer start(int port) throws Exception {
		return new TrackerServer(port);
	}

	public static void main(String[] args) throws Exception {
		System.out.println("TrackerServer on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8099).port());
	}

	private TrackerServer(int port) throws Exception {
		InputStream in = TrackerServer.class.getResourceAsStream("/seed.json");
		JSONObject seed = new JSONObject(new String(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/data/seed.json")),
				StandardCharsets.UTF_8));
		users = seed.getJSONArray("users");
		devices = seed.getJSONArray("devices");
		sims = seed.getJSONArray("sims");
		messages = seed.getJSONArray("messages");
		places = seed.getJSONArray("places");
		fkUrl = seed.getString("FKUrl");
		for (int i = 0; i < users.length(); i++)
			defaults(users.getJSONObject(i), "HeadImg", "");
		for (JSONArray a : new JSONArray[] { users, devices })
			for (int i = 0; i < a.length(); i++)
				for (String k : ALARM_KEYS)
					defaults(a.getJSONObject(i), k, k.equals("IsShake") ? "0" : "1");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject d = devices.getJSONObject(i), sim = find(sims, "cNo", d.getString("PhoneNum"));
			defaults(d, "CellPhone", "", "CarUserName", "", "ShowDW", 1, "sendCommand", "1", "isCall", false, "phoneSOS", "", "phoneCount", 3,
					"isLBS", "1", "isWifi", "1", "voiceCount", "0", "iccid", sim == null ? "" : sim.getString("iccid"), "CarStopTime", "0",
					"CarNowStatus", d.getString("Status").equals("Move") ? "ACC on" : "ACC off", "settings", new JSONObject(),
					"DeviceUtcDate", LocalDateTime.now(ZoneOffset.UTC).minusMinutes(3 + i).format(TIME));
		}
		methods.put("UserLogin", this::userLogin);
		methods.put("ValidAppLogin", this::validAppLogin);
		methods.put("ReportLogin", this::reportLogin);
		methods.put("GetLocation", this::getLocation);
		methods.put("GetLocationList", this::getLocationList);
		methods.put("GetDeviceList", this::getDeviceList);
		methods.put("GetAddress", this::getAddress);
		methods.put("GetDeviceInfo", p -> withDevice(p, d -> new JSONObject(d, DEVICE_KEYS).put("Code", 1).put("Status", status(d))));
		methods.put("UpdateDeviveInfo3", this::updateDeviceInfo);
		methods.put("UpdateDeviveInfoIcon", p -> withDevice(p, d -> code(1).put("icon", d.put("icon", num(p, "icon")).getInt("icon"))));
		methods.put("UpdateDeviceAlarmSet", this::updateAlarmSet);
		methods.put("GetUserInfo", p -> withUser(p, u -> new JSONObject(u, USER_KEYS).put("Code", 1)));
		methods.put("UpdateUserInfo", p -> withUser(p, u -> copy(p, USER_FIELDS, u, code(1))));
		methods.put("UpdateUserHeadPhoto", this::updateHeadPhoto);
		methods.put("GetNewWarn", this::getNewWarn);
		methods.put("SendCommandByAPP", this::sendCommand);
		methods.put("GetResponse", this::getResponse);
		methods.put("GetDeviceSetInfo", this::getDeviceSetInfo);
		methods.put("GetUrlByModel", p -> find(devices, "Model", num(p, "Model")) == null ? code(2).put("Message", "No manual for this model")
				: code(1).put("InstructionsUrl", "http://help.tracker.example/manual.html"));
		methods.put("GetSIMInfo", this::getSimInfo);
		methods.put("WxPay", p -> order(p, "TotalFee", true));
		methods.put("AliPay", p -> order(p, "WIDtotal_fee", false));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The payment provider's notice: every pending order is paid, which extends its device's service (and voice minutes, or its SIM card's service period). */
	public synchronized int confirmOrders() throws Exception {
		int n = 0;
		for (JSONObject o : orders)
			if (!o.optBoolean("paid")) {
				JSONObject d = find(devices, "DeviceId", o.optInt("DeviceId"));
				LocalDate from = LocalDate.parse(d.getString("HireExpireDate").substring(0, 10));
				d.put("HireExpireDate", (from.isBefore(LocalDate.now()) ? LocalDate.now() : from).plusYears(o.getInt("MealCode")).toString());
				if (o.getString("ObjType").equals("2"))
					d.put("voiceCount", String.valueOf(Integer.parseInt(d.getString("voiceCount")) + 100 * o.getInt("MealCode")));
				JSONObject sim = o.getString("ObjType").equals("3") ? find(sims, "cNo", o.getString("SimNum")) : null;
				if (sim != null)
					sim.put("ePeriod", LocalDate.parse(sim.getString("ePeriod")).plusYears(o.getInt("MealCode")).toString());
				o.put("paid", true);
				n++;
			}
		return n;
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			Method m = methods.get(name);
			byte[] body;
			int status = 200;
			synchronized (this) {
				body = m != null ? String.valueOf(m.call(p)).getBytes(StandardCharsets.UTF_8) : photos.get(name);
			}
			if (body == null) {
				status = 404;
				body = ("No method " + name).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", m == null && status == 200 ? "image/png" : "text/plain; charset=utf-8");
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty())
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				if (!v.equals("null"))
					p.put(k, v);
			}
	}

	// ---- helpers over the state

	private static void defaults(JSONObject o, Object... kv) throws Exception {
		for (int i = 0; i < kv.length; i += 2)
			if (!o.has((String) kv[i]))
				o.put((String) kv[i], kv[i + 1]);
	}

	private static JSONObject find(JSONArray a, String key, Object value) throws Exception {
		for (int i = 0; i < a.length(); i++)
			if (String.valueOf(a.getJSONObject(i).opt(key)).equals(String.valueOf(value)))
				return a.getJSONObject(i);
		return null;
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.getOrDefault(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject code(int code) throws Exception {
		return new JSONObject().put("Code", code);
	}

	private static JSONObject copy(Map<String, String> p, String[][] fields, JSONObject target, JSONObject reply) throws Exception {
		for (String[] f : fields)
			if (p.containsKey(f[0]))
				target.put(f[1], p.get(f[0]));
		return reply;
	}

	/** The user (loginType 2, the default) or the device (loginType 1: SerialNumber) that the login name and password name, or null. */
	private JSONObject login(Map<String, String> p) throws Exception {
		boolean device = num(p, "loginType") == 1;
		JSONObject o = device ? find(devices, "SerialNumber", p.get("loginName")) : find(users, "LoginName", p.get("loginName"));
		return o != null && o.getString("Password").equals(p.get("password")) ? o : null;
	}

	private boolean under(int userId, int rootId) throws Exception {
		for (int i = 0; userId != 0 && i < 10; i++) {
			if (userId == rootId)
				return true;
			JSONObject u = find(users, "UserID", userId);
			userId = u == null ? 0 : Integer.parseInt(u.getString("ParentID"));
		}
		return false;
	}

	private boolean owns(JSONObject login, JSONObject d) throws Exception {
		return d != null && (login.has("DeviceId") ? login == d : under(Integer.parseInt(d.getString("ParentId")), login.getInt("UserID")));
	}

	private static String status(JSONObject d) throws Exception {
		return d.getString("HireExpireDate").compareTo(LocalDate.now().toString()) < 0 ? "Arrears" : d.getString("Status");
	}

	private static JSONObject badLogin() throws Exception {
		return code(4).put("Message", "Wrong login name or password");
	}

	interface Reply {
		Object of(JSONObject o) throws Exception;
	}

	/** Replies for the device named by deviceId (or the logged-in device when it is 0). */
	private Object withDevice(Map<String, String> p, Reply r) throws Exception {
		JSONObject login = login(p);
		if (login == null)
			return badLogin();
		JSONObject d = login.has("DeviceId") && num(p, "deviceId") == 0 ? login : find(devices, "DeviceId", num(p, "deviceId"));
		return owns(login, d) ? r.of(d) : code(2).put("Message", "No such device");
	}

	private Object withUser(Map<String, String> p, Reply r) throws Exception {
		JSONObject login = login(p);
		return login == null ? badLogin() : login.has("DeviceId") ? code(2).put("Message", "Log in with an account") : r.of(login);
	}

	// ---- methods

	private Object userLogin(Map<String, String> p) throws Exception {
		JSONObject o = login(p);
		if (o == null)
			return code(0).put("Message", "Wrong login name or password");
		boolean device = o.has("DeviceId");
		JSONObject u = device ? find(users, "UserID", o.getString("ParentId")) : o;
		return code(1).put("UserID", u.getInt("UserID")).put("UserName", device ? o.getString("DeviceName") : u.getString("UserName"))
				.put("HeadImg", u.getString("HeadImg")).put("ParentID", u.getString("ParentID")).put("DeviceID", device ? o.getInt("DeviceId") : 0)
				.put("FKUrl", fkUrl);
	}

	private Object validAppLogin(Map<String, String> p) {
		try {
			return URI.create(p.getOrDefault("URL", "")).getPath().endsWith(".asmx") ? 1 : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Notes the phone and app version an account or device last signed in from. */
	private Object reportLogin(Map<String, String> p) throws Exception {
		JSONObject o = num(p, "loginType") == 1 ? find(devices, "SerialNumber", p.get("loginName")) : find(users, "LoginName", p.get("loginName"));
		if (o == null)
			return code(0).put("Message", "Unknown login name");
		o.put("PhoneModel", p.getOrDefault("phoneModel", "")).put("AppVersion", p.getOrDefault("appVersion", ""));
		return code(1);
	}

	/** The location row of a device as GetLocation and GetLocationList answer it; hideSIM 0: the SIM query is offered. */
	private JSONObject location(JSONObject d) throws Exception {
		return new JSONObject(d, LOCATION_KEYS).put("DeviceID", d.getInt("DeviceId")).put("Status", status(d))
				.put("OLat", d.optDouble("Latitude", 0)).put("OLng", d.optDouble("Longitude", 0))
				.put("ServerUtcDate", LocalDateTime.now(ZoneOffset.UTC).format(TIME)).put("showMap", d.has("Latitude") ? 1 : 0)
				.put("hideSIM", 0);
	}

	private Object getLocation(Map<String, String> p) throws Exception {
		return withDevice(p, d -> location(d).put("Code", 1));
	}

	private Object getLocationList(Map<String, String> p) throws Exception {
		JSONObject login = login(p);
		if (login == null)
			return badLogin();
		JSONArray list = new JSONArray();
		for (String id : p.getOrDefault("deviceIds", "").split(",")) {
			JSONObject d = find(devices, "DeviceId", id.trim());
			if (owns(login, d))
				list.put(location(d));
		}
		return code(1).put("LocationList", list);
	}

	private boolean selected(int userId, List<String> sel) throws Exception {
		for (int i = 0; i < devices.length(); i++) {
			JSONObject d = devices.getJSONObject(i);
			if (sel.contains(String.valueOf(d.getInt("DeviceId"))) && under(Integer.parseInt(d.getString("ParentId")), userId))
				return true;
		}
		return false;
	}

	private Object getDeviceList(Map<String, String> p) throws Exception {
		JSONObject login = login(p);
		if (login == null)
			return badLogin();
		List<String> sel = List.of(p.getOrDefault("devices", "").split(","));
		JSONArray userList = new JSONArray(), deviceList = new JSONArray();
		List<String> removed = new ArrayList<>();
		for (String id : sel)
			if (!id.isEmpty() && find(devices, "DeviceId", id) == null)
				removed.add(id);
		if (login.has("DeviceId"))
			deviceList.put(new JSONObject(login, DEVICE_KEYS).put("Status", status(login)).put("IsSelected", "1"));
		else {
			int userId = num(p, "userId");
			if (!under(userId, login.getInt("UserID")))
				return code(0).put("Message", "No such user");
			userList.put(find(users, "UserID", userId));
			for (int i = 0; i < users.length(); i++)
				if (users.getJSONObject(i).getString("ParentID").equals(String.valueOf(userId)))
					userList.put(users.getJSONObject(i));
			for (int i = 0; i < userList.length(); i++) {
				JSONObject u = userList.getJSONObject(i);
				userList.put(i, new JSONObject(u, "UserID UserName HeadImg ParentID".split(" ")).put("IsSelected", selected(u.getInt("UserID"), sel) ? "1" : "0"));
			}
			for (int i = 0; i < devices.length(); i++) {
				JSONObject d = devices.getJSONObject(i);
				if (d.getString("ParentId").equals(String.valueOf(userId)))
					deviceList.put(new JSONObject(d, DEVICE_KEYS).put("Status", status(d))
							.put("IsSelected", sel.contains(String.valueOf(d.getInt("DeviceId"))) ? "1" : "0"));
			}
		}
		return code(userList.length() > 1 || deviceList.length() > 0 ? 1 : 2).put("UserCode", userList.length() > 0 ? 1 : 0)
				.put("UserList", userList).put("DeviceCode", deviceList.length() > 0 ? 1 : 0).put("DeviceList", deviceList)
				.put("RemoveDevices", String.join(",", removed));
	}

	private Object getAddress(Map<String, String> p) throws Exception {
		return withDevice(p, d -> {
			double lat = Double.parseDouble(p.getOrDefault("lat", "" + d.optDouble("Latitude"))),
					lng = Double.parseDouble(p.getOrDefault("lng", "" + d.optDouble("Longitude"))), best = Double.MAX_VALUE;
			String text = "";
			for (int i = 0; i < places.length(); i++) {
				JSONObject pl = places.getJSONObject(i);
				double dx = (lng - pl.getDouble("lng")) * 111.32 * Math.cos(Math.toRadians(lat)), dy = (lat - pl.getDouble("lat")) * 110.57;
				double km = Math.hypot(dx, dy);
				if (km < best) {
					best = km;
					String dir = "N NE E SE S SW W NW".split(" ")[(int) Math.round((Math.toDegrees(Math.atan2(dx, dy)) + 360) / 45) % 8];
					text = km < 0.1 ? pl.getString("name") : String.format(Locale.US, "%.1f km %s of %s", km, dir, pl.getString("name"));
				}
			}
			return code(1).put("DeviceID", d.getInt("DeviceId"))
					.put("Address", text + String.format(Locale.US, " (%.5f, %.5f)", lat, lng));
		});
	}

	private Object updateDeviceInfo(Map<String, String> p) throws Exception {
		return withDevice(p, d -> {
			JSONObject other = find(devices, "CarNum", p.get("carNum"));
			if (other != null && other != d && !other.getString("CarNum").isEmpty())
				return code(12).put("Message", "Car number already used");
			return copy(p, DEVICE_FIELDS, d, code(1));
		});
	}

	private Object updateAlarmSet(Map<String, String> p) throws Exception {
		Reply set = o -> {
			for (String k : ALARM_KEYS)
				if (p.containsKey(k))
					o.put(k, p.get(k));
			return code(1);
		};
		return num(p, "TypeId") == 1 ? withDevice(p, set) : withUser(p, set);
	}

	private Object updateHeadPhoto(Map<String, String> p) throws Exception {
		return withUser(p, u -> {
			String file = u.getInt("UserID") + "-" + nextId++ + ".png";
			try {
				photos.put(file, HexFormat.of().parseHex(p.getOrDefault("photo", "")));
			} catch (IllegalArgumentException e) {
				return code(0).put("Message", "The photo is not hex text");
			}
			u.put("HeadImg", "http://img.tracker.example/head/" + file);
			return code(1).put("PhotoUrl", u.getString("HeadImg"));
		});
	}

	private Object getNewWarn(Map<String, String> p) throws Exception {
		JSONObject login = login(p);
		if (login == null)
			return badLogin();
		int max = num(p, "maxMessageId"), size = num(p, "pageSize"), only = num(p, "deviceId");
		JSONArray list = new JSONArray();
		for (int i = messages.length() - 1; i >= 0 && (size <= 0 || list.length() < size); i--) {
			JSONObject m = messages.getJSONObject(i), d = find(devices, "DeviceId", m.getInt("DeviceID"));
			if (m.getInt("ExceptionID") > max && owns(login, d) && (only == 0 || only == m.getInt("DeviceID")))
				list.put(new JSONObject(m.toString()).put("DeviceName", d.getString("DeviceName")));
		}
		return code(1).put("MessageList", list);
	}

	/** A tracker's report: the device is now at this position. */
	public synchronized void moveDevice(int id, double lat, double lng) throws Exception {
		find(devices, "DeviceId", id).put("Latitude", lat).put("Longitude", lng);
	}

	private Object sendCommand(Map<String, String> p) throws Exception {
		if (commandReply != null)
			return commandReply;
		JSONObject d = find(devices, "DeviceId", num(p, "DeviceID"));
		if (d == null)
			return "-1";
		if (p.getOrDefault("CommandType", "").isEmpty())
			return "-4";
		if (d.getString("Status").equals("Offline"))
			return "-2";
		// The tracker takes the command when the platform accepts it.
		String type = p.get("CommandType"), value = p.getOrDefault("Paramter", "");
		d.getJSONObject("settings").put(SETTING_KEYS.getOrDefault(type, type), value);
		if (type.equals("S7103") && value.startsWith(d.getString("Password") + "-"))
			d.put("Password", value.substring(d.getString("Password").length() + 1));
		int id = nextId++;
		commands.put(id, 0);
		return id;
	}

	private Object getResponse(Map<String, String> p) throws Exception {
		Integer polls = commands.computeIfPresent(num(p, "CommandID"), (id, n) -> n + 1);
		if (polls == null)
			return new JSONObject().put("state", 2002);
		return new JSONObject().put("state", 0).put("isResponse", polls <= pendingPolls ? 0 : 1);
	}

	private Object getDeviceSetInfo(Map<String, String> p) throws Exception {
		JSONObject d = find(devices, "DeviceId", num(p, "DeviceID"));
		if (d == null)
			return new JSONObject().put("state", 2002);
		JSONObject r = new JSONObject(d.getJSONObject("settings").toString());
		defaults(r, "center", "", "vib", "");
		return r.put("state", 0).put("phoneSOS", d.getString("phoneSOS"));
	}

	private Object getSimInfo(Map<String, String> p) throws Exception {
		if (login(p) == null)
			return new JSONObject().put("code", 10002).put("message", "Wrong login name or password");
		String no = p.getOrDefault("SimNum", "");
		JSONObject sim = find(sims, "cNo", no);
		if (sim == null)
			sim = find(sims, "iccid", no);
		if (sim == null)
			return new JSONObject().put("code", 10001).put("message", "No such SIM card");
		JSONObject data = new JSONObject(sim.toString());
		for (String k : SIM_KEYS)
			defaults(data, k, "");
		defaults(data, "pASms", 0, "pUSms", 0);
		return new JSONObject().put("code", 10000).put("data", data.put("rFlow", data.getDouble("tFlow") - data.getDouble("uFlow")));
	}

	/** WxPay / AliPay: stores an unpaid order of the plan whose price (WxPay in fen) is asked and answers (Code 0) the order data that the payment SDK is handed. */
	private Object order(Map<String, String> p, String feeKey, boolean wx) throws Exception {
		return withDevice(p, d -> {
			double[] prices = p.getOrDefault("ObjType", "3").equals("2") ? new double[] { 10, 18, 35 } : new double[] { 5, 10, 20 };
			int meal = 0;
			for (int i = 0; i < prices.length; i++)
				if (p.getOrDefault(feeKey, "").matches("[0-9]+(\\.[0-9]+)?") && Double.parseDouble(p.get(feeKey)) == prices[i] * (wx ? 100 : 1))
					meal = i + 1;
			if (meal == 0)
				return code(1).put("Message", "The amount is not the price of a plan");
			String no = "OC" + nextId++, sign = Integer.toHexString((no + p.get(feeKey)).hashCode()).toUpperCase(Locale.US);
			orders.add(new JSONObject().put("DeviceId", d.getInt("DeviceId")).put("ObjType", p.getOrDefault("ObjType", "3"))
					.put("MealCode", meal).put("SimNum", p.getOrDefault("SimNum", "")).put("paid", false));
			if (wx)
				return code(0).put("partnerid", "1900000109").put("prepay_id", "wx" + no).put("nonce_str", Integer.toHexString(no.hashCode()))
						.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay").put("sign", sign);
			return code(0).put("result", "partner=\"2088000000000000\"&out_trade_no=\"" + no + "\"&subject=\"" + p.getOrDefault("WIDsubject", "")
					+ "\"&total_fee=\"" + p.get(feeKey) + "\"&sign=\"" + sign + "\"");
		});
	}
}
