/*
 * Stand-in for the campus server, which can't be had here: a small HTTP server on this machine
 * that answers every method the app calls (POST /<method> with a JSON body, the session in the
 * "token" header; an error reply is {"error": message}) and serves uploaded images under
 * /images/<id>.jpg. Its state lives in memory, seeded from a JSON data file.
 *
 * On its own: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=campus.stub.CampusServer [-Dexec.args="8686 stubs/campus-data.json"]
 */
package campus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusServer implements HttpHandler {

	private static final String[] STUDENT_KEYS = { "name", "phone", "qq", "email", "address", "postCode", "nativePlace", "mz", "sg", "tz" };
	private static final String[] FAMILY_KEYS = { "fName", "fPhone", "fSfzh", "mName", "mPhone", "mSfzh" };

	private final HttpServer server;
	/** settings, channelMenus, services, users, messages, posts, ... as in the data file */
	private final JSONObject data;
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final Map<Integer, byte[]> images = new HashMap<>();
	private final Map<Integer, String> imagePaths = new HashMap<>();
	private int nextId = 1000;

	/** A refused request: its message goes back as the error reply. */
	static class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	public CampusServer(int port, String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The live state, for a run that wants to change it (e.g. the settings). */
	public JSONObject data() {
		return data;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
		String file = args.length > 1 ? args[1] : "stubs/campus-data.json";
		new CampusServer(port, file);
		System.out.println("campus stub server on http://127.0.0.1:" + port + "/");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		synchronized (this) {
			if (path.startsWith("/images/")) {
				body = images.get(Integer.parseInt(path.replaceAll("\\D", "")));
				type = "image/jpeg";
			} else {
				String reply;
				try {
					String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
					reply = answer(path.substring(1), new JSONObject(text.isEmpty() ? "{}" : text), exchange).toString();
				} catch (Refused e) {
					reply = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
				} catch (Exception e) {
					reply = "{\"error\":" + JSONObject.quote("服务器错误：" + e) + "}";
				}
				body = reply.getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private JSONObject answer(String method, JSONObject p, HttpExchange exchange) throws Exception {
		if (method.equals("SettingsGet")) {
			return new JSONObject().put("channelMenus", data.getJSONArray("channelMenus")).put("settings", data.getJSONObject("settings"));
		}
		if (method.equals("UserLogin")) {
			return login(p);
		}
		JSONObject me = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
		if (me == null) {
			throw new Refused("请先登录");
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		switch (method) {
			case "UserGetUser": {
				JSONObject user = find("users", "id", required(p, "otherUserId"), "用户不存在");
				return item(userBrief(user));
			}
			case "MessageListChat": {
				String other = required(p, "fromId");
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject m : each(data.getJSONArray("messages"))) {
					if (m.optString("resource").equals("1")
							&& (m.optString("fromId").equals(me.optString("id")) && m.optString("toId").equals(other)
							|| m.optString("fromId").equals(other) && m.optString("toId").equals(me.optString("id")))) {
						list.add(m);
					}
				}
				return page(list, p);
			}
			case "MessageListAdminMsgs": {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject m : each(data.getJSONArray("messages"))) {
					if (m.optString("resource").equals("14") && m.optString("thread").equals(me.optString("id"))) {
						list.add(m);
					}
				}
				return page(list, p);
			}
			case "MessageSendMsg":
				return sendMessage(me, p, base);
			case "UserUploadPhoto":
			case "ApiImageUploadPhoto": {
				int id = storeImage(required(p, "imgStr"), base);
				return item(new JSONObject().put("id", id).put("path", imagePaths.get(id)));
			}
			case "SecondHandandLostPublish":
				return publish(me, p);
			case "ApiGetStudentInfo":
				return new JSONObject().put("student", filled(me.optJSONObject("student"), STUDENT_KEYS))
						.put("family", filled(me.optJSONObject("family"), FAMILY_KEYS))
						.put("isExpire", me.optBoolean("isExpire"));
			case "ApiSaveStudentInfo": {
				if (me.optBoolean("isExpire")) {
					throw new Refused("信息上报已截止，不能修改");
				}
				JSONObject info = new JSONObject(required(p, "info"));
				me.put("student", info.getJSONObject("student")).put("family", info.getJSONObject("family"));
				return result();
			}
			case "EnrolGetSelfService": {
				String code = required(p, "code");
				JSONObject service = find("services", "code", code, "服务不存在");
				return item(new JSONObject().put("completeStatus", me.getJSONObject("services").optInt(code))
						.put("intro", service.optString("intro")).put("androidUrl", service.optString("androidUrl")));
			}
			case "ApiSaveData": {
				String code = required(p, "code");
				find("services", "code", code, "服务不存在");
				if (new JSONObject(required(p, "data")).optInt("recieveStatus") == 1) {
					me.getJSONObject("services").put(code, 1);
				}
				return result();
			}
			case "PhotoCollection_Photo":
				return item(me.has("photo") ? me.getJSONObject("photo") : new JSONObject());
			case "PhotoCollection_Collection":
				return collectPhoto(me, p);
			case "DormStaff_CheckAccount":
				return new JSONObject().put("reStatus", me.optBoolean("dormStaff"));
			case "ApiRoomCheck": {
				JSONObject student = roomCheckStudent(me, p);
				int status = student.optInt("roomCheck");
				return new JSONObject().put("data", new JSONObject().put("name", student.optString("xm"))
						.put("lqh", student.optString("lqh")).put("zymc", student.optString("zymc"))
						.put("headImg", student.optString("headImage")).put("completeStatus", status)
						.put("tips", data.getJSONArray("roomCheckTips").optString(status)));
			}
			case "ApiRoomCheckSubmit": {
				JSONObject student = roomCheckStudent(me, p);
				if (student.optInt("roomCheck") != 1) {
					throw new Refused(data.getJSONArray("roomCheckTips").optString(student.optInt("roomCheck")));
				}
				student.put("roomCheck", 2);
				return result();
			}
			case "ApiEnrollist":
				return enrolList(me);
			case "GetGreenChannel": {
				JSONObject reply = new JSONObject().put("delay_report", data.optInt("delayReport"))
						.put("introduce", data.optString("greenChannelIntroduce"));
				return me.has("greenChannel") ? reply.put("item", me.getJSONObject("greenChannel")) : reply;
			}
			case "GreenChannelSave":
				return saveGreenChannel(me, p);
			default:
				throw new Refused("未知的方法：" + method);
		}
	}

	private JSONObject login(JSONObject p) throws Exception {
		JSONObject user = find("users", "account", required(p, "account"), "账号不存在");
		if (!user.optString("password").equals(required(p, "password"))) {
			throw new Refused("密码错误");
		}
		if (!user.optString("userType").equals(required(p, "sign"))) {
			throw new Refused("用户类型不正确");
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		JSONObject item = new JSONObject();
		for (String key : new String[] { "id", "nickName", "headImage", "gktx", "xm", "sfzh", "zymc", "isNew", "userType", "xxdm" }) {
			item.put(key, user.opt(key));
		}
		return item(item).put("token", token);
	}

	private JSONObject sendMessage(JSONObject me, JSONObject p, String base) throws Exception {
		String resource = required(p, "toResource");
		String type = p.optString("type", "1");
		String content = required(p, "content");
		JSONObject message = new JSONObject().put("id", nextId++).put("resource", resource)
				.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("type", type).put("fromId", me.optString("id"));
		if (resource.equals("1")) {
			message.put("toId", find("users", "id", required(p, "toId"), "用户不存在").optString("id"));
		} else if (resource.equals("14")) {
			message.put("thread", me.optString("id"));
		} else {
			throw new Refused("接收方不正确");
		}
		message.put("content", type.equals("2") ? imagePaths.get(storeImage(content, base)) : content);
		data.getJSONArray("messages").put(message);
		return item(new JSONObject().put("id", message.get("id")).put("createDate", message.get("createDate"))
				.put("content", message.get("content")));
	}

	/** Page 1 is the newest pageSize messages; each page is oldest first. */
	private JSONObject page(List<JSONObject> list, JSONObject p) throws Exception {
		int size = Integer.parseInt(required(p, "pageSize"));
		int end = list.size() - (Integer.parseInt(required(p, "pageNo")) - 1) * size;
		JSONArray items = new JSONArray();
		for (int i = Math.max(0, end - size); i < end; i++) {
			JSONObject m = list.get(i);
			JSONObject from = find("users", "id", m.optString("fromId"), "用户不存在");
			items.put(new JSONObject().put("id", m.get("id")).put("createDate", m.get("createDate"))
					.put("content", m.get("content")).put("type", m.get("type")).put("fromUser", userBrief(from)));
		}
		return new JSONObject().put("items", items);
	}

	private int storeImage(String base64, String base) throws Refused {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new Refused("图片格式不正确");
		}
		if (bytes.length < 3 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
			throw new Refused("图片格式不正确");
		}
		int id = nextId++;
		images.put(id, bytes);
		imagePaths.put(id, base + "images/" + id + ".jpg");
		return id;
	}

	private JSONArray imagesOf(String imageIds) throws Refused, JSONException {
		JSONArray list = new JSONArray();
		for (String id : imageIds.split(",")) {
			String path = id.trim().matches("\\d+") ? imagePaths.get(Integer.parseInt(id.trim())) : null;
			if (path == null) {
				throw new Refused("图片不存在：" + id);
			}
			list.put(new JSONObject().put("id", Integer.parseInt(id.trim())).put("path", path));
		}
		return list;
	}

	private JSONObject publish(JSONObject me, JSONObject p) throws Exception {
		JSONObject post;
		if (p.has("id")) {
			post = find("posts", "id", p.getString("id"), "信息不存在");
			if (!post.optString("userId").equals(me.optString("id"))) {
				throw new Refused("只能修改自己发布的信息");
			}
		} else {
			post = new JSONObject().put("id", nextId++).put("userId", me.optString("id"));
			data.getJSONArray("posts").put(post);
		}
		for (String key : new String[] { "name", "price", "content", "linkMan", "phone", "type" }) {
			post.put(key, required(p, key));
		}
		post.put("tradingType", p.optInt("tradingType")).put("images", imagesOf(required(p, "imageIds")));
		return item(post);
	}

	private JSONObject collectPhoto(JSONObject me, JSONObject p) throws Exception {
		JSONArray image = imagesOf(required(p, "imageId"));
		JSONObject photo = me.optJSONObject("photo");
		if (p.has("id")) {
			if (photo == null || photo.optInt("id") != p.optInt("id") || photo.optInt("status") != 3) {
				throw new Refused("没有可重新上传的记录");
			}
		} else if (photo != null) {
			throw new Refused("照片已提交");
		} else {
			photo = new JSONObject().put("id", nextId++);
			me.put("photo", photo);
		}
		photo.put("image", image.getJSONObject(0).getString("path")).put("status", 1).put("approvalOpinion", "");
		return result();
	}

	private JSONObject roomCheckStudent(JSONObject me, JSONObject p) throws Exception {
		if (!me.optBoolean("dormStaff")) {
			throw new Refused("您尚无权限，请联系管理员");
		}
		return find("users", "lqh", required(p, "lqh"), "未找到该录取号的学生");
	}

	/** The steps in order: information report, photo, each self-service, room check. */
	private JSONObject enrolList(JSONObject me) throws Exception {
		List<String[]> steps = new ArrayList<>();
		boolean reported = me.has("student");
		for (int i = 0; reported && i < 8; i++) {
			// the first eight fields are required, height and weight are not
			reported = me.getJSONObject("student").optString(STUDENT_KEYS[i]).length() > 0;
		}
		steps.add(new String[] { "信息上报", String.valueOf(reported) });
		steps.add(new String[] { "照片采集", String.valueOf(me.has("photo") && me.getJSONObject("photo").optInt("status") == 2) });
		JSONArray services = new JSONArray();
		for (JSONObject service : each(data.getJSONArray("services"))) {
			int status = me.getJSONObject("services").optInt(service.getString("code"));
			services.put(new JSONObject().put("code", service.get("code")).put("name", service.get("name")).put("completeStatus", status));
			if (status != 2) {
				steps.add(new String[] { service.getString("name"), String.valueOf(status == 1) });
			}
		}
		steps.add(new String[] { "宿舍入住", String.valueOf(me.optInt("roomCheck") == 2) });
		JSONObject next = new JSONObject().put("finish", true).put("name", "");
		for (String[] step : steps) {
			if (step[1].equals("false")) {
				next.put("finish", false).put("name", step[0]);
				break;
			}
		}
		return new JSONObject().put("info", data.optString("enrolInfo")).put("nextTache", next).put("selfservices", services);
	}

	private JSONObject saveGreenChannel(JSONObject me, JSONObject p) throws Exception {
		JSONObject old = me.optJSONObject("greenChannel");
		if (old != null && !old.optString("status").equals("5")) {
			throw new Refused("申请已提交，请等待审核");
		}
		String money = required(p, "money");
		if (!money.matches("\\d+(\\.\\d+)?") || Double.parseDouble(money) <= 0) {
			throw new Refused("缓交金额必须大于0");
		}
		me.put("greenChannel", new JSONObject().put("money", money).put("phone", required(p, "phone"))
				.put("info", required(p, "info")).put("examineReason", "").put("status", "2")
				.put("images", imagesOf(required(p, "imageIds"))));
		return result();
	}

	private static String required(JSONObject p, String key) throws Refused {
		String value = p.optString(key).trim();
		if (value.isEmpty()) {
			throw new Refused("缺少参数：" + key);
		}
		return value;
	}

	private JSONObject find(String list, String key, String value, String notFound) throws Exception {
		for (JSONObject item : each(data.getJSONArray(list))) {
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		throw new Refused(notFound);
	}

	private static List<JSONObject> each(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	/** A stored section with "null" for each field never filled. */
	private static JSONObject filled(JSONObject stored, String[] keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			String value = stored == null ? "" : stored.optString(key);
			out.put(key, value.isEmpty() ? "null" : value);
		}
		return out;
	}

	private static JSONObject userBrief(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.optString("id")).put("nickName", user.optString("nickName"))
				.put("headImage", user.optString("headImage"));
	}

	private static JSONObject item(JSONObject item) throws JSONException {
		return new JSONObject().put("item", item);
	}

	private static JSONObject result() throws JSONException {
		return new JSONObject().put("result", "1");
	}
}
