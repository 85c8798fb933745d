/*
 * Stand-in for the app's backend (hosts service.example, app-server.example, app.example), which can't be had.
 * Store: the in-memory state, seeded from seed.json, and every answer of the API that the app's protocol classes expect,
 * computed from that state and the request. StubServer does the HTTP around it.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
	static final int PAGE = 15;
	static final String DEFAULT_AVATAR = "img/avatar.png";
	/** Links, #topic#, @nick and $code in a post's text, in that priority. */
	static final Pattern TOKEN = Pattern.compile(
			"(https?://[\\w\\-./?%&=~+:;,#]+)|#([^#\\s<>]{1,30})#|@([\\w\\u4e00-\\u9fa5\\-]{1,20})|\\$([A-Za-z]{0,2}\\d{6})");

	static final class Params {
		final Map<String, String> m = new LinkedHashMap<String, String>();

		boolean has(String k) {
			return m.containsKey(k);
		}

		/** Missing, bare (no '='), empty and the text "null" all read as absent. */
		String get(String k) {
			String v = m.get(k);
			return v == null || v.isEmpty() || "null".equals(v) ? null : v;
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	static final class User {
		int id, active = 1, seenHome, seenAt, seenReview, seenLetter, seenFan;
		String email, password, sign, nickname = "", avatar = DEFAULT_AVATAR, country = "", city = "", district = "", aboutMe = "";
		final Set<Integer> cats = new LinkedHashSet<Integer>();
	}

	static final class Post {
		int id, userId, date, root, copyNums, reviewNums, status = 1;
		String text, source = "手机客户端", image, thumb;
	}

	static final class Review {
		int id, postId, userId, parentId, date;
		String text;
	}

	static final class Letter {
		int id, from, to, date;
		String text;
		boolean goneFrom, goneTo;
	}

	static final class Follow {
		int seq, from, to;
	}

	static final class Fav {
		int id, userId;
		String code;
	}

	static final class Category {
		int id;
		String title, desc, cover;
		double price;
	}

	static final class Info {
		int id, catalogId, date;
		String content;
		final List<String> stocks = new ArrayList<String>();
	}

	static final class Stock {
		int id, categoryId;
		String code, name, pinyin, pinyinFull, scope;
		double yesterday, shares, avgVolume;
		final List<String> times = new ArrayList<String>();
		final List<double[]> rows = new ArrayList<double[]>(); // {price, lots}

		double last() {
			return rows.get(rows.size() - 1)[0];
		}

		double change() {
			return r2(last() - yesterday);
		}

		double percent() {
			return r2((last() - yesterday) * 100 / yesterday);
		}
	}

	final int started = now();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final TreeMap<Integer, Post> posts = new TreeMap<Integer, Post>();
	final TreeMap<Integer, Review> reviews = new TreeMap<Integer, Review>();
	final TreeMap<Integer, Letter> letters = new TreeMap<Integer, Letter>();
	final List<Follow> follows = new ArrayList<Follow>();
	final List<Fav> favs = new ArrayList<Fav>();
	final Map<String, Stock> stocks = new LinkedHashMap<String, Stock>();
	final Map<Integer, Category> cats = new LinkedHashMap<Integer, Category>();
	final TreeMap<Integer, Info> infos = new TreeMap<Integer, Info>();
	final List<JSONObject> mails = new ArrayList<JSONObject>();
	/** Served files by path without a leading slash: seed images and uploads. */
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Map<String, String> thumbs = new HashMap<String, String>();
	private final byte[] secret;
	private int nextUser = 1, nextId = 1, nextLetter = 1, nextFollow = 1, nextFav = 1, nextUpload = 1;

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static double r2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	Store(String seed, String secret) throws JSONException {
		this.secret = secret.getBytes(StandardCharsets.UTF_8);
		JSONObject s = new JSONObject(seed);
		files.put(DEFAULT_AVATAR, Images.avatar(0x9E9E9E));
		JSONArray a = s.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Category c = new Category();
			c.id = o.getInt("id");
			c.title = o.getString("title");
			c.desc = o.getString("desc");
			c.price = o.optDouble("price", 0);
			c.cover = "img/c" + c.id + ".png";
			files.put(c.cover, Images.cover(color(o)));
			cats.put(c.id, c);
		}
		a = s.getJSONArray("stocks");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Stock k = new Stock();
			k.id = i + 1;
			k.code = o.getString("code");
			k.name = o.getString("name");
			k.pinyin = o.getString("pinyin");
			k.pinyinFull = o.getString("pinyinFull");
			k.categoryId = o.getInt("categoryId");
			k.scope = o.getString("scope");
			k.yesterday = o.getDouble("yesterday");
			k.shares = o.optDouble("shares", 0);
			k.avgVolume = o.getDouble("avgVolume");
			minutes(k, o.getJSONArray("points"));
			stocks.put(k.code, k);
		}
		a = s.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getInt("id");
			u.email = o.optString("email", null);
			u.password = o.optString("password", null);
			u.sign = o.optString("sign", null);
			u.active = o.optInt("active", 1);
			u.nickname = o.optString("nickname", "");
			u.country = o.optString("country", "");
			u.city = o.optString("city", "");
			u.district = o.optString("district", "");
			u.aboutMe = o.optString("aboutMe", "");
			u.avatar = "img/u" + u.id + ".png";
			files.put(u.avatar, Images.avatar(color(o)));
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			int id = o.getInt("id");
			JSONArray f = o.optJSONArray("follows");
			for (int j = 0; f != null && j < f.length(); j++) {
				follow(id, f.getInt(j));
			}
			f = o.optJSONArray("stocks");
			for (int j = 0; f != null && j < f.length(); j++) {
				fav(id, f.getString(j));
			}
			f = o.optJSONArray("categories");
			for (int j = 0; f != null && j < f.length(); j++) {
				users.get(id).cats.add(f.getInt(j));
			}
		}
		a = s.getJSONArray("posts");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Post p = new Post();
			p.id = o.getInt("id");
			p.userId = o.getInt("user");
			p.date = ago(o);
			p.text = o.getString("text");
			p.source = o.optString("source", p.source);
			p.root = o.optInt("repostOf", 0);
			if (p.root != 0) {
				posts.get(p.root).copyNums++;
			}
			if (o.has("image")) {
				p.image = "img/p" + p.id + ".png";
				p.thumb = "img/p" + p.id + "_t.png";
				files.put(p.image, Images.picture(color(o), 320, 240));
				files.put(p.thumb, Images.picture(color(o), 96, 72));
			}
			posts.put(p.id, p);
			nextId = Math.max(nextId, p.id + 1);
		}
		a = s.getJSONArray("reviews");
		List<Integer> seeded = new ArrayList<Integer>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			// replyTo: the index of an earlier review in this list
			int parent = o.has("replyTo") ? seeded.get(o.getInt("replyTo")) : 0;
			Review r = review(o.getInt("user"), posts.get(o.getInt("post")), o.getString("text"), parent);
			r.date = ago(o);
			seeded.add(r.id);
		}
		a = s.getJSONArray("letters");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			letter(o.getInt("from"), o.getInt("to"), o.getString("text")).date = ago(o);
		}
		a = s.getJSONArray("infos");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Info n = new Info();
			n.id = i + 1;
			n.catalogId = o.getInt("catalog");
			n.date = ago(o);
			n.content = o.getString("content");
			JSONArray c = o.getJSONArray("stocks");
			for (int j = 0; j < c.length(); j++) {
				n.stocks.add(c.getString(j));
			}
			infos.put(n.id, n);
		}
	}

	private int ago(JSONObject o) {
		return started - o.optInt("ago", 0) * 60;
	}

	private static int color(JSONObject o) {
		return Integer.parseInt(o.optString("color", "#607D8B").substring(1), 16);
	}

	/** One row a minute from the seed's anchor points, linear between them with a small wave; no rows in the lunch break. */
	private static void minutes(Stock k, JSONArray pts) throws JSONException {
		for (int i = 0; i < pts.length(); i++) {
			JSONArray p0 = pts.getJSONArray(i);
			int t0 = clock(p0.getString(0));
			if (i == pts.length() - 1) {
				k.times.add(p0.getString(0));
				k.rows.add(new double[] { p0.getDouble(1), p0.getDouble(2) });
				break;
			}
			JSONArray p1 = pts.getJSONArray(i + 1);
			int t1 = clock(p1.getString(0));
			for (int t = t0; t < t1; t++) {
				if (t > 11 * 60 + 30 && t < 13 * 60) {
					continue;
				}
				double f = (t - t0) / (double) (t1 - t0);
				double price = p0.getDouble(1) + (p1.getDouble(1) - p0.getDouble(1)) * f;
				price += price * 0.0015 * Math.sin(Math.PI * 3 * f);
				double lots = p0.getDouble(2) + (p1.getDouble(2) - p0.getDouble(2)) * f;
				k.times.add(String.format(Locale.ROOT, "%02d:%02d", t / 60, t % 60));
				k.rows.add(new double[] { r2(price), Math.round(lots * (1 + 0.3 * Math.abs(Math.sin(t)))) });
			}
		}
	}

	private static int clock(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	// ---------------------------------------------------------------- accounts

	String mac(String what) {
		try {
			Mac m = Mac.getInstance("HmacSHA256");
			m.init(new SecretKeySpec(secret, "HmacSHA256"));
			StringBuilder b = new StringBuilder();
			for (byte x : m.doFinal(what.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format(Locale.ROOT, "%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signed from the user id with the server's secret: no table to lose, so keys stay good across restarts. */
	String authkey(int id) {
		return id + "-" + mac("uid:" + id).substring(0, 16);
	}

	User auth(Params p) {
		String k = p.get("authkey");
		int dash = k == null ? -1 : k.indexOf('-');
		if (dash < 1) {
			return null;
		}
		int id;
		try {
			id = Integer.parseInt(k.substring(0, dash));
		} catch (NumberFormatException e) {
			return null;
		}
		if (!authkey(id).equals(k)) {
			return null;
		}
		User u = users.get(id);
		if (u == null) { // made at run time before a restart: the key is still ours, the account comes back blank
			u = new User();
			u.id = id;
			u.nickname = "用户" + id;
			users.put(id, u);
			nextUser = Math.max(nextUser, id + 1);
		}
		return u;
	}

	User byNick(String nick) {
		for (User u : users.values()) {
			if (nick != null && nick.equals(u.nickname)) {
				return u;
			}
		}
		return null;
	}

	User byEmail(String email) {
		for (User u : users.values()) {
			if (email != null && email.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	User newUser() {
		User u = new User();
		u.id = nextUser++;
		users.put(u.id, u);
		return u;
	}

	String activationCode(int uid) {
		return mac("active:" + uid).substring(0, 12);
	}

	private void mail(User u) throws JSONException {
		String link = "http://microblog.example/users/active?uid=" + u.id + "&code=" + activationCode(u.id);
		mails.add(new JSONObject().put("to", u.email).put("subject", "请激活您的账号").put("date", now())
				.put("body", "您好，请打开下面的链接激活账号：" + link).put("link", link));
		StubServer.log("mail to " + u.email + ": " + link);
	}

	/** The activation link of the mail (GET /users/active?uid=&code=). */
	synchronized boolean activate(int uid, String code) {
		User u = users.get(uid);
		if (u == null || !activationCode(uid).equals(code)) {
			return false;
		}
		u.active = 1;
		return true;
	}

	synchronized String mailsTo(String to) {
		JSONArray a = new JSONArray();
		for (JSONObject m : mails) {
			if (to == null || to.equalsIgnoreCase(m.optString("to"))) {
				a.put(m);
			}
		}
		return a.toString();
	}

	// ---------------------------------------------------------------- helpers over the state

	void follow(int from, int to) {
		Follow f = new Follow();
		f.seq = nextFollow++;
		f.from = from;
		f.to = to;
		follows.add(f);
	}

	boolean follows(int from, int to) {
		for (Follow f : follows) {
			if (f.from == from && f.to == to) {
				return true;
			}
		}
		return false;
	}

	/** Users that uid follows (fans=false) or that follow uid (fans=true), latest first. */
	List<User> friends(int uid, boolean fans) {
		List<User> out = new ArrayList<User>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			Follow f = follows.get(i);
			if (fans ? f.to == uid : f.from == uid) {
				out.add(users.get(fans ? f.from : f.to));
			}
		}
		return out;
	}

	Fav fav(int uid, String code) {
		Fav f = new Fav();
		f.id = nextFav++;
		f.userId = uid;
		f.code = code;
		favs.add(f);
		return f;
	}

	List<Fav> favsOf(int uid) {
		List<Fav> out = new ArrayList<Fav>();
		for (Fav f : favs) {
			if (f.userId == uid) {
				out.add(f);
			}
		}
		return out;
	}

	Review review(int uid, Post p, String text, int parentId) {
		Review r = new Review();
		r.id = nextId++;
		r.postId = p.id;
		r.userId = uid;
		r.parentId = parentId;
		r.text = text;
		r.date = now();
		p.reviewNums++;
		reviews.put(r.id, r);
		return r;
	}

	Letter letter(int from, int to, String text) {
		Letter l = new Letter();
		l.id = nextLetter++;
		l.from = from;
		l.to = to;
		l.text = text;
		l.date = now();
		letters.put(l.id, l);
		return l;
	}

	boolean sees(User me, Letter l) {
		return l.from == me.id && !l.goneFrom || l.to == me.id && !l.goneTo;
	}

	static Set<String> tokens(String text, int group) {
		Set<String> out = new LinkedHashSet<String>();
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			if (m.group(group) != null) {
				out.add(m.group(group));
			}
		}
		return out;
	}

	boolean mentions(Post p, User u) {
		return !u.nickname.isEmpty() && tokens(p.text, 3).contains(u.nickname);
	}

	List<Post> postsWhere(Predicate<Post> keep) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : posts.descendingMap().values()) {
			if (p.status == 1 && keep.test(p)) {
				out.add(p);
			}
		}
		return out;
	}

	/** Reviews sent to me: on my posts, or replies to my reviews; newest first. */
	List<Review> reviewsToMe(User me) {
		List<Review> out = new ArrayList<Review>();
		for (Review r : reviews.descendingMap().values()) {
			Review parent = reviews.get(r.parentId);
			if (r.userId != me.id && (posts.get(r.postId).userId == me.id || parent != null && parent.userId == me.id)) {
				out.add(r);
			}
		}
		return out;
	}

	List<String> topicsOf(int uid) {
		Set<String> out = new LinkedHashSet<String>();
		for (Post p : postsWhere(p -> p.userId == uid)) {
			out.addAll(tokens(p.text, 2));
		}
		return new ArrayList<String>(out);
	}

	static String esc(String s) {
		return s.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String plain(String html) {
		return html.replaceAll("<[^>]*>", "");
	}

	private static String a(String href, String title, String text) {
		return "<a href=\"" + esc(href) + "\" title=\"" + esc(title) + "\">" + esc(text) + "</a>";
	}

	/** The stored plain text as the app shows it: escaped, with a two-attribute &lt;a&gt; for each link. */
	String render(String t) {
		StringBuilder b = new StringBuilder();
		Matcher m = TOKEN.matcher(t);
		int last = 0;
		while (m.find()) {
			String link = null;
			if (m.group(1) != null) {
				link = a(m.group(1), "link", m.group(1));
			} else if (m.group(2) != null) {
				link = a("/t/" + m.group(2), m.group(2), m.group());
			} else if (m.group(3) != null) {
				link = byNick(m.group(3)) == null ? null : a("/n/" + m.group(3), m.group(3), m.group());
			} else {
				Stock s = stocks.get(m.group(4));
				link = s == null ? null : a("/s?code=" + s.code, s.name, "$" + s.name);
			}
			if (link != null) {
				b.append(esc(t.substring(last, m.start()))).append(link);
				last = m.end();
			}
		}
		return b.append(esc(t.substring(last))).toString();
	}

	// ---------------------------------------------------------------- JSON of the entities

	JSONObject postJson(Post p, boolean inner) throws JSONException {
		User a = users.get(p.userId);
		Post root = p.root == 0 || inner ? null : posts.get(p.root);
		return new JSONObject().put("id", p.id).put("apiId", 0).put("userId", p.userId).put("avatar", a.avatar)
				.put("nickname", a.nickname).put("attachments", p.image != null).put("date", p.date)
				.put("message", render(p.text)).put("parentId", p.root).put("attachedLink", "")
				.put("copyNums", p.copyNums).put("reviewNums", p.reviewNums).put("source", p.source)
				.put("status", p.status).put("copyPost", root == null ? JSONObject.NULL : postJson(root, true));
	}

	/**
	 * Timeline paging: forward=1 gives the 15 newest below startPostId (none: from the top), newest first;
	 * forward=0 gives the up to 15 newest above it, ascending, or newest first where the caller keeps the order.
	 */
	String timeline(List<Post> newestFirst, Params p, boolean refreshAscending) throws JSONException {
		int start = p.num("startPostId", 0);
		boolean forward = !"0".equals(p.get("forward"));
		List<Post> out = new ArrayList<Post>();
		for (Post x : newestFirst) {
			if (out.size() == PAGE) {
				break;
			}
			if (forward ? start <= 0 || x.id < start : x.id > start) {
				out.add(x);
			}
		}
		if (!forward && refreshAscending) {
			Collections.reverse(out);
		}
		return posts(out);
	}

	String posts(List<Post> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (Post x : list) {
			a.put(postJson(x, false));
		}
		return a.toString();
	}

	static <T> List<T> page(List<T> all, int p) {
		int from = Math.max(0, (p - 1) * PAGE);
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	JSONObject stockJson(Fav f) throws JSONException {
		Stock k = stocks.get(f.code);
		return new JSONObject().put("id", f.id).put("userId", f.userId).put("stockCode", k.code).put("stockName", k.name)
				.put("trendsDesc", k.percent()).put("currentPrice", k.last());
	}

	JSONObject catJson(Category c, boolean mine) throws JSONException {
		JSONObject o = new JSONObject().put("id", c.id).put("title", c.title).put("desc", c.desc).put("coverImage", c.cover);
		if (mine) {
			String latest = "";
			for (Info n : infos.descendingMap().values()) {
				if (n.catalogId == c.id) {
					latest = plain(n.content);
					break;
				}
			}
			o.put("latestInfo", latest);
		}
		return o;
	}

	JSONObject letterJson(Letter l) throws JSONException {
		User to = users.get(l.to), from = users.get(l.from);
		return new JSONObject().put("id", l.id).put("touserId", l.to).put("toNickname", to.nickname).put("toAvatar", to.avatar)
				.put("formUserId", l.from).put("fromNickname", from.nickname).put("fromAvatar", from.avatar)
				.put("message", l.text).put("createDate", l.date);
	}

	static JSONObject result(boolean ok, String msg) throws JSONException {
		return new JSONObject().put("result", ok).put("msg", msg);
	}

	static String status(int code) throws JSONException {
		return new JSONObject().put("statusCode", code).toString();
	}

	// ---------------------------------------------------------------- the API

	/** The answer to a form POST, or null for "no answer" (an empty body, which the app reads as failure). */
	synchronized String form(String path, Params p) throws JSONException {
		User me = auth(p);
		switch (path) {
		case "/client/Service":
			return command(p.num("cmd", 0), p, me);
		case "/mobile/doLogin": {
			User u = byEmail(p.get("email"));
			if (u == null || u.password == null || !u.password.equals(p.get("password"))) {
				return status(40102);
			}
			return new JSONObject().put("statusCode", 200).put("data", new JSONObject().put("id", u.id).put("active", u.active)
					.put("nickname", u.nickname).put("username", u.email).put("password", u.password)
					.put("authkey", authkey(u.id))).toString();
		}
		case "/blog/doSendMessage": {
			User to = byNick(p.get("nickName"));
			String text = p.get("message");
			if (me == null || to == null || text == null || to == me) {
				return result(false, me == null ? "请先登录" : to == null ? "用户不存在" : to == me ? "不能给自己发私信" : "内容不能为空")
						.toString();
			}
			return result(true, "发送成功").put("id", letter(me.id, to.id, text).id).toString();
		}
		case "/blog/doDeleteFavorStock":
			for (Fav f : favs) {
				if (me != null && f.userId == me.id && String.valueOf(f.id).equals(p.get("favorStockID"))) {
					favs.remove(f);
					return result(true, "取消关注成功").toString();
				}
			}
			return result(false, "没有关注该股票").toString();
		case "/blog/doPost":
			return p.has("curId") ? repost(me, p) : post(me, p);
		case "/watch/doWatch": {
			User u = users.get(p.num("watchId", 0));
			if (me == null || u == null || u == me) {
				return result(false, "无法关注").toString();
			}
			boolean on = follows(me.id, u.id);
			if ("1".equals(p.get("state")) && !on) {
				follow(me.id, u.id);
			} else if ("0".equals(p.get("state"))) {
				follows.removeIf(f -> f.from == me.id && f.to == u.id);
			}
			return result(true, "操作成功").toString();
		}
		case "/blog/doAddReview": {
			Post post = posts.get(p.num("postId", 0));
			String text = p.get("message");
			if (me == null || post == null || text == null) {
				return null;
			}
			Review parent = reviews.get(p.num("parentId", 0)); // the app may also send the post's own id here
			Review r = review(me.id, post, text, parent != null && parent.postId == post.id ? parent.id : 0);
			return result(true, "评论成功").put("id", r.id).toString();
		}
		case "/blog/doDelete": {
			Letter l = letters.get(p.num("Id", 0));
			boolean sent = "1".equals(p.get("typeId"));
			if (me == null || l == null || (sent ? l.from : l.to) != me.id) {
				return result(false, "私信不存在").toString();
			}
			if (sent) {
				l.goneFrom = true;
			} else {
				l.goneTo = true;
			}
			return result(true, "删除成功").toString();
		}
		case "/mobile/getStocksForBody": {
			JSONArray a = new JSONArray();
			for (Fav f : favsOf(p.num("userId", me == null ? 0 : me.id))) {
				a.put(stockJson(f));
			}
			return a.toString();
		}
		case "/mobile/getPostHome": {
			if (me == null) {
				return "[]";
			}
			if (p.num("startPostId", 0) <= 0 || "0".equals(p.get("forward"))) {
				me.seenHome = nextId;
			}
			return timeline(postsWhere(x -> x.userId == me.id || follows(me.id, x.userId)), p, true);
		}
		case "/mobile/blogsForUser": {
			int uid = p.num("userId", 0);
			return timeline(postsWhere(x -> x.userId == uid), p, true);
		}
		case "/mobile/searchBlog": {
			String k = p.get("keyword");
			if (k == null) { // browsing: every public post
				return timeline(postsWhere(x -> true), p, true);
			}
			String topic = k.length() > 2 && k.startsWith("#") && k.endsWith("#") ? k.substring(1, k.length() - 1) : null;
			return timeline(postsWhere(x -> topic != null ? tokens(x.text, 2).contains(topic)
					: x.text.toLowerCase().contains(k.toLowerCase())), p, true);
		}
		case "/mobile/postsByStock": {
			String code = p.get("stockCode");
			return timeline(postsWhere(x -> tokens(x.text, 4).contains(code)), p, false);
		}
		case "/mobile/atMe": {
			if (me == null) {
				return "[]";
			}
			int pg = p.num("p", 1);
			if (pg == 1) {
				me.seenAt = nextId;
			}
			return posts(page(postsWhere(x -> x.userId != me.id && mentions(x, me)), pg));
		}
		case "/mobile/getAttach": {
			Post post = posts.get(p.num("postId", 0));
			return post == null || post.image == null ? null
					: new JSONObject().put("embedThumb", post.thumb).put("ifImageFilename", post.image).toString();
		}
		case "/mobile/blogDetail": {
			Post post = posts.get(p.num("postId", 0));
			return post == null ? null : postJson(post, false).toString();
		}
		case "/mobile/searchStock": {
			String k = p.get("keyword");
			JSONArray a = new JSONArray();
			for (Stock s : stocks.values()) {
				if (k != null && (s.code.contains(k) || s.name.contains(k) || s.pinyin.startsWith(k.toLowerCase()))) {
					a.put(new JSONObject().put("id", s.id).put("stockCode", s.code).put("stockName", s.name)
							.put("stockPinyin", s.pinyin));
				}
			}
			return a.toString();
		}
		case "/mobile/stockDetail":
			return stockDetail(stocks.get(p.get("stockCode")));
		case "/xml/data.jsp":
			return chart(stocks.get(p.get("stockCode")));
		case "/mobile/userInfo": {
			User u = p.get("userId") != null ? users.get(p.num("userId", 0)) : byNick(p.get("nickname"));
			if (u == null) {
				return null;
			}
			return new JSONObject().put("id", u.id).put("nickname", u.nickname).put("avatar", u.avatar)
					.put("country", u.country).put("city", u.city).put("district", u.district).put("aboutMe", u.aboutMe)
					.put("blogsCnt", postsWhere(x -> x.userId == u.id).size()).put("fansCnt", friends(u.id, true).size())
					.put("followCnt", friends(u.id, false).size()).put("topicsCnt", topicsOf(u.id).size())
					.put("stocksCnt", favsOf(u.id).size()).put("watcher", me != null && follows(me.id, u.id)).toString();
		}
		case "/mobile/friends": {
			int uid = p.num("userId", me == null ? 0 : me.id);
			boolean fans = "0".equals(p.get("type"));
			int pg = p.num("p", 1);
			if (fans && me != null && uid == me.id && pg == 1) {
				me.seenFan = nextFollow;
			}
			JSONArray a = new JSONArray();
			for (User u : page(friends(uid, fans), pg)) {
				a.put(new JSONObject().put("id", u.id).put("avatar", u.avatar).put("nickname", u.nickname)
						.put("message", esc(u.aboutMe)));
			}
			return a.toString();
		}
		case "/mobile/reviewsForBlog": {
			int postId = p.num("postId", 0);
			List<Review> list = new ArrayList<Review>();
			for (Review r : reviews.descendingMap().values()) {
				if (r.postId == postId) {
					list.add(r);
				}
			}
			JSONArray a = new JSONArray();
			for (Review r : page(list, p.num("p", 1))) {
				User u = users.get(r.userId);
				a.put(new JSONObject().put("id", r.id).put("parentId", r.parentId).put("postId", r.postId)
						.put("reviewContent", r.text).put("createDate", r.date).put("status", 1).put("userId", r.userId)
						.put("user", new JSONObject().put("id", u.id).put("nickname", u.nickname)));
			}
			return a.toString();
		}
		case "/mobile/doUser": {
			String nick = p.get("nickname");
			if (me == null || nick == null || nick.length() > 20 || !nick.matches("[\\w\\u4e00-\\u9fa5\\-]+")) {
				return result(false, "昵称不可用").toString();
			}
			User other = byNick(nick);
			if (other != null && other != me) {
				return result(false, "昵称已被使用").toString();
			}
			me.nickname = nick;
			return result(true, "修改成功").toString();
		}
		case "/mobile/searchUser": {
			String k = p.get("keyword");
			List<User> found = new ArrayList<User>();
			for (User u : users.values()) {
				if (k != null && !u.nickname.isEmpty() && u.nickname.toLowerCase().contains(k.toLowerCase())) {
					found.add(u);
				}
			}
			JSONArray a = new JSONArray();
			for (User u : page(found, p.num("p", 1))) {
				JSONArray tags = new JSONArray();
				for (Fav f : favsOf(u.id)) {
					tags.put(stocks.get(f.code).name);
				}
				int watch = me == null ? 0 : (follows(me.id, u.id) ? 1 : 0) + (follows(u.id, me.id) ? 2 : 0);
				a.put(new JSONObject().put("id", u.id).put("nickname", u.nickname).put("avatar", u.avatar)
						.put("blogNum", postsWhere(x -> x.userId == u.id).size()).put("fansNum", friends(u.id, true).size())
						.put("followNum", friends(u.id, false).size()).put("aboutMe", u.aboutMe).put("tagsList", tags)
						.put("watchState", watch));
			}
			return new JSONObject().put("total", found.size()).put("userEntitys", a).toString();
		}
		case "/mobile/topicForUser":
			return new JSONArray(topicsOf(p.num("userId", me == null ? 0 : me.id))).toString();
		case "/mobile/hotTopic":
			return new JSONObject().put("hourNewList", topics(3600, false)).put("hourHotList", topics(3600, true))
					.put("todayNewList", topics(86400, false)).put("todayHotList", topics(86400, true))
					.put("weekNewList", topics(7 * 86400, false)).put("weekHotList", topics(7 * 86400, true)).toString();
		case "/mobile/msgNotify": {
			boolean[] f = new boolean[5];
			if (me != null) {
				f[0] = !postsWhere(x -> x.id >= me.seenHome && x.userId != me.id && follows(me.id, x.userId)).isEmpty();
				f[1] = !postsWhere(x -> x.id >= me.seenAt && x.userId != me.id && mentions(x, me)).isEmpty();
				for (Review r : reviewsToMe(me)) {
					f[2] |= r.id >= me.seenReview;
				}
				for (Letter l : letters.values()) {
					f[3] |= l.to == me.id && !l.goneTo && l.id >= me.seenLetter;
				}
				for (Follow x : follows) {
					f[4] |= x.to == me.id && x.seq >= me.seenFan;
				}
			}
			return new JSONArray().put(f[0]).put(f[1]).put(f[2]).put(f[3]).put(f[4]).toString();
		}
		default:
			return "";
		}
	}

	private String post(User me, Params p) throws JSONException {
		String text = p.get("postform_msg"), media = p.get("attach_media");
		if (me == null || text == null && media == null) {
			return new JSONObject().put("result", "fail").put("msg", me == null ? "请先登录" : "内容不能为空").toString();
		}
		Post x = newPost(me, text == null ? "分享图片" : text);
		if (media != null && files.containsKey(media)) {
			x.image = media;
			x.thumb = thumbs.containsKey(media) ? thumbs.get(media) : media;
		}
		return new JSONObject().put("result", "success").put("resultId", x.id).toString();
	}

	private String repost(User me, Params p) throws JSONException {
		Post cur = posts.get(p.num("curId", 0)), root = posts.get(p.num("parentId", 0));
		if (root != null && root.root != 0) {
			root = posts.get(root.root);
		}
		if (me == null || root == null) {
			return new JSONObject().put("result", "fail").put("resultId", 0).toString();
		}
		String text = p.get("postform_msg") == null ? "转发微博" : p.get("postform_msg");
		Post x = newPost(me, text);
		x.root = root.id;
		root.copyNums++;
		if (cur != null && cur != root) {
			cur.copyNums++;
		}
		if (p.get("reviewPost") != null) { // "comment too": the text also goes to the forwarded post
			review(me.id, cur != null ? cur : root, text, 0);
		}
		if (p.get("reviewRootPost") != null && cur != null && cur != root) {
			review(me.id, root, text, 0);
		}
		return new JSONObject().put("result", "success").put("resultId", x.id).toString();
	}

	private Post newPost(User me, String text) {
		Post x = new Post();
		x.id = nextId++;
		x.userId = me.id;
		x.date = now();
		x.text = text;
		posts.put(x.id, x);
		return x;
	}

	/** Topics of the posts of the last `seconds`: hot by count, new (first used in that time) by latest use. */
	private JSONArray topics(int seconds, boolean hot) throws JSONException {
		int since = now() - seconds;
		final Map<String, int[]> c = new LinkedHashMap<String, int[]>(); // count in time, latest use, first use
		for (Post x : posts.values()) {
			if (x.status != 1) {
				continue;
			}
			for (String t : tokens(x.text, 2)) {
				int[] v = c.get(t);
				if (v == null) {
					c.put(t, v = new int[] { 0, 0, x.date });
				}
				if (x.date >= since) {
					v[0]++;
					v[1] = Math.max(v[1], x.date);
				}
			}
		}
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, int[]> e : c.entrySet()) {
			if (e.getValue()[0] > 0 && (hot || e.getValue()[2] >= since)) {
				keys.add(e.getKey());
			}
		}
		Comparator<String> latest = Comparator.comparingInt(k -> -c.get(k)[1]);
		keys.sort(hot ? Comparator.<String>comparingInt(k -> -c.get(k)[0]).thenComparing(latest) : latest);
		JSONArray a = new JSONArray();
		for (String k : keys.subList(0, Math.min(10, keys.size()))) {
			a.put(new JSONObject().put("label", k).put("topicNumber", c.get(k)[0]));
		}
		return a;
	}

	private String stockDetail(Stock k) throws JSONException {
		if (k == null) {
			return null;
		}
		double max = 0, min = Double.MAX_VALUE, lots = 0, money = 0;
		for (double[] r : k.rows) {
			max = Math.max(max, r[0]);
			min = Math.min(min, r[0]);
			lots += r[1];
			money += r[0] * r[1] * 100;
		}
		int up = 0, down = 0, zero = 0;
		boolean index = k.code.startsWith("sh") || k.code.startsWith("sz");
		for (Stock s : stocks.values()) { // the rise/fall counts of an index: its market's stocks
			boolean market = k.code.startsWith("sh") ? s.code.startsWith("6") : s.code.matches("[03]\\d{5}");
			if (index && market) {
				if (s.change() > 0) {
					up++;
				} else if (s.change() < 0) {
					down++;
				} else {
					zero++;
				}
			}
		}
		return new JSONObject().put("id", k.id).put("categoryId", k.categoryId).put("stockCode", k.code)
				.put("stockName", k.name).put("currentPrice", k.last()).put("yesterdayPrice", k.yesterday)
				.put("startPrice", k.rows.get(0)[0]).put("maxPrice", max).put("minPrice", min).put("trends", k.change())
				.put("trendsDesc", k.percent()).put("turnOver", lots).put("turnOverMoney", Math.round(money))
				.put("stockPinyin", k.pinyin).put("stockPinyinFull", k.pinyinFull)
				.put("handover", k.shares > 0 ? r2(lots * 100 * 100 / k.shares) : 0.0)
				.put("swing", r2((max - min) * 100 / k.yesterday))
				.put("quantityrelative", r2(lots / k.rows.size() / (k.avgVolume / 240))).put("upper", up).put("down", down)
				.put("zero", zero).put("operateScope", k.scope).toString();
	}

	/** Intraday chart XML: Y-axis marks around yesterday's close, one data row a minute. */
	private String chart(Stock k) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><chart>");
		if (k == null) {
			return b.append("<xs l=\"1|0\"/></chart>").toString();
		}
		double span = 0, lots = 0, money = 0;
		for (double[] r : k.rows) {
			span = Math.max(span, Math.abs(r[0] - k.yesterday));
		}
		span = Math.max(span * 1.1, k.yesterday * 0.01);
		b.append("<xs l=\"");
		for (int i = 2; i >= -2; i--) {
			b.append(i < 2 ? "|" : "").append(String.format(Locale.ROOT, "%.2f", k.yesterday + span * i / 2));
		}
		b.append("\"/>");
		for (int i = 0; i < k.rows.size(); i++) {
			double[] r = k.rows.get(i);
			lots += r[1];
			money += r[0] * r[1];
			String avg = String.format(Locale.ROOT, "%.2f", money / lots);
			b.append(String.format(Locale.ROOT, "<data time=\"%s\" dqj=\"%.2f\" cjl=\"%d\" zd=\"%.2f%%\" jj=\"%s\" jj2=\"%s\"/>", k.times.get(i),
					r[0], (long) r[1], (r[0] - k.yesterday) * 100 / k.yesterday, avg, avg));
		}
		return b.append("</chart>").toString();
	}

	private String command(int cmd, Params p, User me) throws JSONException {
		switch (cmd) {
		case 1002: {
			String path = p.get("cutImgPath");
			if (me == null || path == null || !files.containsKey(path)) {
				return null;
			}
			me.avatar = path;
			return new JSONObject().put("statusCode", 200).put("data", path).toString();
		}
		case 1003: {
			if (p.get("uid") != null) { // a not yet activated account logging in: the mail again
				User u = users.get(p.num("uid", 0));
				if (u == null || u.email == null) {
					return status(40401);
				}
				if (u.active == 0) {
					mail(u);
				}
				return status(200);
			}
			String email = p.get("email"), password = p.get("password");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return status(40202);
			}
			if (password == null) {
				return status(40203);
			}
			if (byEmail(email) != null) {
				return status(40201);
			}
			User u = newUser();
			u.email = email;
			u.password = password;
			u.active = 0;
			mail(u);
			return new JSONObject().put("statusCode", 200).put("data", u.id).toString();
		}
		case 1004: {
			User u = users.get(p.num("uid", 0));
			if (u == null || u.email == null) {
				return status(40401);
			}
			if (u.active != 0) {
				return status(40204);
			}
			mail(u);
			return status(200);
		}
		case 1005: {
			String sign = p.get("sign");
			if (sign == null) {
				return new JSONObject().put("statusCode", 40001).put("data", new JSONObject().put("userId", 0)).toString();
			}
			User u = null;
			for (User x : users.values()) {
				u = sign.equals(x.sign) ? x : u;
			}
			if (u == null) { // first sight of this device: its account
				u = newUser();
				u.sign = sign;
			}
			return new JSONObject().put("statusCode", 200)
					.put("data", new JSONObject().put("userId", u.id).put("authkey", authkey(u.id))).toString();
		}
		case 2001:
		case 2002: {
			JSONArray a = new JSONArray();
			if (me == null) {
				return new JSONObject().put("data", a).toString();
			}
			int other = p.num("otherUid", 0), offset = p.num("offset", 0);
			Set<Integer> seen = new LinkedHashSet<Integer>();
			for (Letter l : letters.descendingMap().values()) {
				int them = l.from == me.id ? l.to : l.from;
				// 2001: the latest letter of each conversation, 2002: the letters of one; then those older than offset,
				// 15 to a page
				if (sees(me, l) && (cmd == 2001 ? seen.add(them) : them == other) && (offset <= 0 || l.id < offset)
						&& a.length() < 15) {
					a.put(letterJson(l));
				}
			}
			if (cmd == 2001) {
				me.seenLetter = nextLetter;
			}
			return new JSONObject().put("data", a).toString();
		}
		case 2003: {
			if (me == null) {
				return status(40101);
			}
			int other = p.num("otherUid", 0);
			for (Letter l : letters.values()) {
				if (l.from == me.id && l.to == other) {
					l.goneFrom = true;
				} else if (l.to == me.id && l.from == other) {
					l.goneTo = true;
				}
			}
			return status(200);
		}
		case 2101: {
			Stock k = stocks.get(p.get("stockCode"));
			if (me == null || k == null) {
				return result(false, me == null ? "请先登录" : "股票不存在").toString();
			}
			for (Fav f : favsOf(me.id)) {
				if (f.code.equals(k.code)) {
					return result(false, "已关注该股票").toString();
				}
			}
			Fav f = fav(me.id, k.code);
			return result(true, "添加成功").put("id", f.id).put("stockCode", k.code).put("stockName", k.name)
					.put("currentPrice", String.valueOf(k.last())).put("trendsDesc", String.valueOf(k.percent())).toString();
		}
		case 3100: {
			User u = me != null ? me : users.get(p.num("userId", 0));
			JSONArray mine = new JSONArray(), mystock = new JSONArray(), all = new JSONArray();
			for (Category c : cats.values()) {
				if (u != null && u.cats.contains(c.id)) {
					mine.put(catJson(c, true));
				}
				all.put(catJson(c, false));
			}
			for (Fav f : u == null ? new ArrayList<Fav>() : favsOf(u.id)) {
				mystock.put(stockJson(f));
			}
			return new JSONObject().put("myCatalog", mine).put("myStock", mystock).put("catalogList", all).toString();
		}
		case 3101: {
			JSONArray a = new JSONArray();
			for (Category c : cats.values()) {
				if (me != null && me.cats.contains(c.id)) {
					a.put(catJson(c, true));
				}
			}
			return new JSONObject().put("data", a).toString();
		}
		case 3102:
		case 3103: {
			int id = p.num("catalogId", 0);
			if (me == null) {
				return status(40101);
			}
			if (!cats.containsKey(id)) {
				return status(40401);
			}
			if (cmd == 3102) {
				return status(me.cats.add(id) ? 200 : 40301);
			}
			return status(me.cats.remove(id) ? 200 : 40302);
		}
		case 3104: {
			JSONArray a = new JSONArray();
			for (Category c : cats.values()) {
				a.put(catJson(c, false).put("price", c.price));
			}
			return new JSONObject().put("data", a).toString();
		}
		case 3105: {
			Set<String> codes = split(p.get("stockCodes")), catIds = split(p.get("catalogIds"));
			int latest = p.num("latestId", 0);
			boolean older = p.num("offset", PAGE) < 0;
			JSONArray a = new JSONArray();
			for (Info n : infos.descendingMap().values()) {
				if (a.length() < PAGE && matches(n, catIds, codes)
						&& (latest <= 0 || (older ? n.id < latest : n.id > latest))) {
					a.put(new JSONObject().put("id", n.id).put("content", n.content).put("date", n.date)
							.put("catalogId", n.catalogId));
				}
			}
			return new JSONObject().put("data", a).toString();
		}
		case 3106: {
			String[] ids = p.get("catalogIds") == null ? new String[0] : p.get("catalogIds").split(",");
			String[] latest = p.get("latestIds") == null ? new String[0] : p.get("latestIds").split(",");
			Set<String> codes = split(p.get("stockCodes"));
			JSONArray a = new JSONArray();
			for (int i = 0; i < ids.length; i++) {
				Category c = ids[i].trim().matches("\\d+") ? cats.get(Integer.valueOf(ids[i].trim())) : null;
				if (c == null) {
					continue;
				}
				int from = i < latest.length && latest[i].trim().matches("\\d+") ? Integer.parseInt(latest[i].trim()) : 0;
				int count = 0;
				for (Info n : infos.tailMap(from, false).values()) {
					count += matches(n, Collections.singleton(ids[i].trim()), codes) ? 1 : 0;
				}
				a.put(new JSONObject().put("id", c.id).put("title", c.title).put("newsCount", count));
			}
			return new JSONObject().put("data", a).toString();
		}
		case 4001: {
			JSONArray a = new JSONArray();
			if (me == null) {
				return new JSONObject().put("data", a).toString();
			}
			int offset = p.num("offset", 0);
			if (offset == 0) {
				me.seenReview = nextId;
			}
			for (Review r : reviewsToMe(me)) {
				if (a.length() == PAGE) {
					break;
				}
				if (offset > 0 && r.id >= offset) {
					continue;
				}
				Post post = posts.get(r.postId);
				User by = users.get(r.userId), author = users.get(post.userId);
				Review parent = reviews.get(r.parentId);
				a.put(new JSONObject().put("id", r.id).put("content", parent != null ? parent.text : plain(render(post.text)))
						.put("reviewUserId", r.userId).put("parentId", r.parentId).put("reviewAvatar", by.avatar)
						.put("reviewContent", r.text).put("reviewNickname", by.nickname).put("authorNickname", author.nickname)
						.put("createDate", r.date).put("postId", r.postId).put("authorId", author.id));
			}
			return new JSONObject().put("data", a).toString();
		}
		default:
			return new JSONObject().put("statusCode", 40400).put("msg", "unknown cmd " + cmd).toString();
		}
	}

	private static Set<String> split(String s) {
		Set<String> out = new LinkedHashSet<String>();
		for (String x : s == null ? new String[0] : s.split(",")) {
			if (!x.trim().isEmpty()) {
				out.add(x.trim());
			}
		}
		return out;
	}

	/** An info is in the asked categories (none asked: any) and about one of the asked stocks (none asked: any). */
	private static boolean matches(Info n, Set<String> catIds, Set<String> codes) {
		if (!catIds.isEmpty() && !catIds.contains(String.valueOf(n.catalogId))) {
			return false;
		}
		for (String c : n.stocks) {
			if (codes.contains(c)) {
				return true;
			}
		}
		return codes.isEmpty();
	}

	/** A multipart upload (1001 avatar, 3001 post image): the stored file's path, or null. */
	synchronized String upload(String cmd, String filename, byte[] data) {
		if (!("1001".equals(cmd) || "3001".equals(cmd)) || data == null || data.length == 0) {
			return null;
		}
		String name = filename == null ? "file" : filename.replaceAll("[^A-Za-z0-9._-]", "_");
		int n = nextUpload++;
		String path = "upload/" + ("1001".equals(cmd) ? "a" : "p") + n + "_" + name;
		files.put(path, data);
		byte[] small = Images.thumb(data, 120);
		if (small != null) {
			thumbs.put(path, "upload/t" + n + ".png");
			files.put("upload/t" + n + ".png", small);
		}
		return path;
	}
}
