// Stand-in for the app's own backend, its file storage hosts and Baidu's LBS nearby search, which cannot be had here.
package naoni.backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import naoni.backend.NaoNiBackend.Req;

/**
 * Part of the stand-in for the app's backend and Baidu LBS search (see {@link NaoNiBackend}): the state, kept in
 * memory, and the endpoints of the backend and of the nearby search, answering in the shapes the app's parsers read.
 */
class Api {
	static final DateTimeFormatter TF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final String[] FLAGS = {"friend_verification", "search_able", "albums_view_all", "albums_view_friend", "video_view_all",
			"video_view_friend", "audio_view_all", "audio_view_friend"};
	static final List<String> WEEK = List.of("mon", "tue", "wed", "thu", "fri", "sat", "sun");
	static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>闹你用户注册协议</title></head><body>"
			+ "<h3>闹你用户注册协议</h3><p>欢迎注册闹你。注册即表示您同意本协议。</p>"
			+ "<p>一、您应使用本人手机号注册，并妥善保管账号和密码。</p>"
			+ "<p>二、您上传的图片、语音和视频由您负责，不得含有违法或侵犯他人权益的内容。</p>"
			+ "<p>三、您可以在隐私设置中决定谁能找到您、谁能查看您的相册、视频和语音。</p>"
			+ "<p>四、请勿利用闹钟功能骚扰他人；被拉黑后将无法再向对方发送消息或好友申请。</p></body></html>";

	private final Random rnd = new Random();
	private int seq;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<Integer, Set<Integer>> friends = new HashMap<>();
	private final List<Apply> applies = new ArrayList<>();
	private final List<Black> blacks = new ArrayList<>();
	private final List<Msg> msgs = new ArrayList<>();
	private final List<Clock> clocks = new ArrayList<>();
	private final List<Media> media = new ArrayList<>();
	private final List<Topic> topics = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Sys> sys = new ArrayList<>();

	static class User {
		int id, readAmount, posId;
		String num, mobile = "", password = "", loginFlag = "", thirdId = "", nickname, sex = "", avatar = "", avatarBackground = "",
				signature = "", livePlace = "", created, updated;
		Double lng, lat;
		final Map<String, Boolean> flags = new LinkedHashMap<>();
	}

	record Apply(int id, int from, int to, String created) {}

	record Black(int id, int uid, int tid) {}

	static class Msg {
		int id, uid, fid;
		String type, content, created = now();
		boolean read;
		final Set<Integer> hidden = new HashSet<>();
	}

	static class Clock {
		int id, setter, toId;
		String toType, type, url, reid, title, date, week, time, created = now(), updated = created;
	}

	record Media(int id, int owner, String kind, String url, String thumb, String desc, int isPublic, String created) {}

	record Topic(int id, int userId, String title, String text, String created) {}

	record Comment(int id, int mid, int userId, int floor, String audio, String video, String created) {}

	record Sys(int id, String type, String title, String text, String image, String audio, String video, String created) {}

	record Html(String text) {}

	/** A refusal: HTTP code and a short Chinese text. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	synchronized Object handle(Req r) {
		switch (r.key) {
		case "api/user": return u(register(r));
		case "api/user/verifycode": return verifyCode(r);
		case "api/user/reset-password": return resetPassword(r);
		case "api/user/login": return u(login(r));
		case "api/user/gis/*": return gis(r, user(r.n(3)));
		case "api/user/authorize": return authorize(r);
		case "api/user/info/update/*": return u(update(r, user(r.n(4))));
		case "api/user/privacy/*": return u(privacy(r, user(r.n(3))));
		case "api/user/addfriend/systemNum": return addFriend(r);
		case "api/user/friend/delete": return delFriend(r);
		case "api/user/friend/*": return List.of(obj("Friends", map(friends(user(r.n(3)).id), f -> u(users.get(f)))));
		case "api/user/friend-request/*": return items(map(newest(applies, a -> a.to == r.n(3)), this::apply));
		case "api/user/friend-request-handle/*": return handleApply(r, r.n(3));
		case "api/user/search": return search(r);
		case "api/user/albums/add": return addMedia(r, "image");
		case "api/user/video/add": return addMedia(r, r.s("type").equals("audio") ? "audio" : "video");
		case "api/user/albums/delete": return delMedia(r, true);
		case "api/user/video/delete": return delMedia(r, false);
		case "api/user/listalbums/*": return listMedia(r, user(r.n(3)), "image");
		case "api/user/listvideo/*": return listMedia(r, user(r.n(3)), r.s("type").equals("audio") ? "audio" : "video");
		case "api/user/*": User u = user(r.n(2)); u.readAmount++; return u(u);
		case "api/blacklist/add": return addBlack(r);
		case "api/blacklist/delete": return delBlack(r);
		case "api/blacklist/*": return map(newest(blacks, b -> b.uid == r.n(2)), this::black);
		case "api/chat/send": return sendMsg(r);
		case "api/chat/*/*/get": return chat(r, r.n(2), r.n(3));
		case "api/chat/delete/*/*": return hideChat(r.n(3), r.n(4));
		case "api/chat/lastlist/*": return lastList(r.n(3));
		case "api/thread/list": return items(page(r, map(newest(topics, t -> true), this::topic)));
		case "api/thread/user": return items(pageIfAsked(r, map(newest(topics, t -> t.userId == r.i("userId", 0)), this::topic)));
		case "api/thread/send": return sendTopic(r);
		case "api/thread/reply": return reply(r);
		case "api/thread/delete": return delTopic(r);
		case "api/comment/list": return items(page(r, map(comments.stream().filter(c -> c.mid == r.i("mid", 0)).collect(Collectors.toList()), this::comment)));
		case "api/clock/list/*": return items(page(r, map(newest(clocks, c -> c.setter == r.n(3)), this::clock)));
		case "api/clock/set/*": return setClock(r, user(r.n(3)));
		case "api/clock/delete/*": return delClock(r, r.n(3));
		case "api/clock/push": return push(r);
		case "api/square/message": return square(r);
		case "api/square/list": return items(pageIfAsked(r, map(newest(sys, s -> true), s -> sys(s, r.base))));
		case "api/agreement/register": return new Html(AGREEMENT);
		case "geosearch/v3/nearby": return nearby(r);
		default: throw new Fail(404, "接口不存在");
		}
	}

	/** Seeds the official messages (one of each type) with media paths relative to the stand-in's base. */
	synchronized void seed(String img1, String img2, String audio, String video) {
		sys.add(new Sys(++seq, "1", "欢迎使用闹你", "<h3>欢迎使用闹你</h3><p>给好友设一个闹钟，用你的声音和视频叫醒他。</p>", img1, "", "", now()));
		sys.add(new Sys(++seq, "2", "今日美图", "两张新图片，点开看大图", img1 + "," + img2, "", "", now()));
		sys.add(new Sys(++seq, "3", "早安问候", "听一段早安语音", img2, audio, "", now()));
		sys.add(new Sys(++seq, "4", "闹你使用教程", "一分钟学会设置闹钟", img1, "", video, now()));
	}

	// ---- users

	private User register(Req r) {
		String mobile = need(r, "mobile", "请输入手机号"), pwd = need(r, "password", "请输入密码");
		if (byMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
		if (!r.s("verifyCode").trim().equals(codes.get(mobile))) throw new Fail(400, "验证码错误");
		codes.remove(mobile);
		User u = newUser();
		u.mobile = mobile;
		u.password = pwd;
		return u;
	}

	private User newUser() {
		User u = new User();
		u.id = ++seq;
		u.num = String.valueOf(880000 + u.id);
		u.nickname = "闹友" + u.num;
		u.created = u.updated = now();
		for (String f : FLAGS) u.flags.put(f, !f.equals("friend_verification"));
		users.put(u.id, u);
		return u;
	}

	private Object verifyCode(Req r) {
		String mobile = need(r, "mobile", "请输入手机号");
		if (byMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
		codes.put(mobile, String.format("%04d", rnd.nextInt(10000)));
		return obj("mobile", mobile, "verifyCode", codes.get(mobile));
	}

	private Object resetPassword(Req r) {
		User u = byMobile(need(r, "mobile", "请输入手机号"));
		if (u == null) throw new Fail(404, "该手机号未注册");
		u.password = String.format("%06d", rnd.nextInt(1000000));
		return "密码已重置为" + u.password + "，请登录后修改";
	}

	private User login(Req r) {
		if (r.has("thirdId")) {
			for (User u : users.values()) if (u.thirdId.equals(r.s("thirdId")) && u.loginFlag.equals(r.s("loginFlag"))) return u;
			User u = newUser();
			u.thirdId = r.s("thirdId");
			u.loginFlag = r.s("loginFlag");
			return u;
		}
		User u = byMobile(r.s("mobile"));
		if (u == null || !u.password.equals(r.s("password"))) throw new Fail(400, "手机号或密码错误");
		return u;
	}

	private Object gis(Req r, User u) {
		u.lng = Double.parseDouble(r.s("longitude"));
		u.lat = Double.parseDouble(r.s("latitude"));
		if (u.posId == 0) u.posId = ++seq;
		return "位置已更新";
	}

	private User update(Req r, User u) {
		if (r.p.containsKey("nickname")) u.nickname = r.s("nickname");
		if (r.p.containsKey("sex")) u.sex = r.s("sex");
		if (r.p.containsKey("avatar")) u.avatar = r.s("avatar");
		if (r.p.containsKey("avatarBackground")) u.avatarBackground = r.s("avatarBackground");
		if (r.p.containsKey("signature")) u.signature = r.s("signature");
		if (r.has("searchAble")) u.flags.put("search_able", r.b("searchAble"));
		u.updated = now();
		return u;
	}

	private User privacy(Req r, User u) {
		for (String f : FLAGS) if (r.has(camel(f))) u.flags.put(f, r.b(camel(f)));
		u.updated = now();
		return u;
	}

	private Object authorize(Req r) {
		int viewer = r.i("uid", 0);
		User owner = user(r.i("tid", 0));
		return obj("albumsView", sees(viewer, owner, "albums"), "videoView", sees(viewer, owner, "video"), "resumeView", false);
	}

	/** Whether viewer may see owner's albums / video / audio. */
	private boolean sees(int viewer, User owner, String kind) {
		return viewer == owner.id || owner.flags.get(kind + "_view_all") || owner.flags.get(kind + "_view_friend") && friends(owner.id).contains(viewer);
	}

	private Object search(Req r) {
		String kw = r.s("keyword").trim(), num = r.s("systemNum").trim(), sex = r.s("sex").trim(), place = r.s("liveplace").trim();
		List<User> l = users.values().stream().filter(u -> u.flags.get("search_able"))
				.filter(u -> kw.isEmpty() && num.isEmpty() || !kw.isEmpty() && u.nickname.toLowerCase().contains(kw.toLowerCase()) || u.num.equals(num))
				.filter(u -> sex.isEmpty() || u.sex.equals(sex))
				.filter(u -> place.isEmpty() || u.livePlace.equals(place))
				.sorted(Comparator.comparingInt((User u) -> -u.readAmount)).collect(Collectors.toList());
		return items(page(r, map(l, this::rqb)));
	}

	private Object nearby(Req r) {
		double lng, lat;
		int radius, index, size;
		try {
			String[] loc = r.s("location").split(",");
			lng = Double.parseDouble(loc[0].trim());
			lat = Double.parseDouble(loc[1].trim());
			radius = r.i("radius", 1000);
			index = r.i("page_index", 0);
			size = r.i("page_size", 10);
		} catch (RuntimeException e) {
			return obj("status", 2, "message", "参数错误");
		}
		Map<User, Double> d = new HashMap<>();
		// Results come only from the in-memory users that have a position set through gis.
		// geotable_id is just echoed back, and no ak key or q, tags or filter parameter is read.
		// Baidu's nearby search instead looks up the points stored in the named geotable, narrows
		// them by those parameters, and refuses a request without a valid ak.
		for (User u : users.values()) if (u.lng != null) d.put(u, distance(lng, lat, u.lng, u.lat));
		List<User> near = d.keySet().stream().filter(u -> d.get(u) <= radius).sorted(Comparator.comparing(d::get)).collect(Collectors.toList());
		List<Object> contents = near.stream().skip((long) index * size).limit(size).map(u -> obj("uid", u.posId, "geotable_id", r.s("geotable_id"),
				"title", u.nickname, "location", List.of(u.lng, u.lat), "address", "", "distance", Math.round(d.get(u)), "userId", u.id,
				"nickname", u.nickname, "avatar", u.avatar, "avatarBackground", u.avatarBackground, "mobile", u.mobile, "sex", u.sex,
				"signature", u.signature, "systemNum", u.num, "searchAble", u.flags.get("search_able") ? 1 : 0)).collect(Collectors.toList());
		return obj("status", 0, "message", "ok", "total", near.size(), "size", contents.size(), "contents", contents);
	}

	/** Great-circle distance in metres. */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	// ---- friends and blacklist

	private Object addFriend(Req r) {
		User me = user(r.i("uid", 0)), t = users.values().stream().filter(u -> u.num.equals(r.s("systemNum").trim())).findFirst()
				.orElseThrow(() -> new Fail(404, "该闹闹号不存在"));
		if (t == me) throw new Fail(400, "不能添加自己为好友");
		if (friends(me.id).contains(t.id)) throw new Fail(400, "你们已经是好友了");
		if (blocked(t.id, me.id)) throw new Fail(403, "对方拒绝添加你为好友");
		if (!t.flags.get("friend_verification")) {
			befriend(me.id, t.id);
			return "添加好友成功";
		}
		if (applies.stream().noneMatch(a -> a.from == me.id && a.to == t.id)) applies.add(new Apply(++seq, me.id, t.id, now()));
		return "好友申请已发送，等待对方验证";
	}

	private Object delFriend(Req r) {
		int uid = r.i("uid", 0), fid = r.i("fid", 0);
		friends(uid).remove(fid);
		friends(fid).remove(uid);
		return "已删除好友";
	}

	private Object handleApply(Req r, int id) {
		Apply a = applies.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(404, "好友申请不存在"));
		String action = r.s("action").trim();
		if (!action.equals("yes") && !action.equals("no")) throw new Fail(400, "参数错误");
		applies.remove(a);
		if (action.equals("no")) return "已拒绝好友申请";
		befriend(a.from, a.to);
		return "已添加为好友";
	}

	private void befriend(int a, int b) {
		friends(a).add(b);
		friends(b).add(a);
		applies.removeIf(x -> x.from == a && x.to == b || x.from == b && x.to == a);
	}

	private Set<Integer> friends(int id) {
		return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	private Object addBlack(Req r) {
		User me = user(r.i("uid", 0)), t = user(r.i("tid", 0));
		if (me == t) throw new Fail(400, "不能屏蔽自己");
		if (!blocked(me.id, t.id)) blacks.add(new Black(++seq, me.id, t.id));
		return "已加入黑名单";
	}

	private Object delBlack(Req r) {
		int id = r.i("id", 0);
		if (!blacks.removeIf(b -> b.id == id)) throw new Fail(404, "黑名单记录不存在");
		return "已移出黑名单";
	}

	/** Whether a blacklisted b. */
	private boolean blocked(int a, int b) {
		return blacks.stream().anyMatch(x -> x.uid == a && x.tid == b);
	}

	// ---- chat

	private Object sendMsg(Req r) {
		User me = user(r.i("uid", 0)), to = user(r.i("fid", 0));
		if (!List.of("text", "img", "voice").contains(r.s("type")) || r.s("content").isEmpty()) throw new Fail(400, "消息内容不能为空");
		if (blocked(to.id, me.id)) throw new Fail(403, "对方已拒收你的消息");
		Msg m = new Msg();
		m.id = ++seq;
		m.uid = me.id;
		m.fid = to.id;
		m.type = r.s("type");
		m.content = r.s("content");
		msgs.add(m);
		return msg(m);
	}

	/** Newest first, at most limit; firstDateTime = older than, lastDateTime = that second or newer (the oldest ones first; the app drops repeats by id). */
	private Object chat(Req r, int uid, int fid) {
		String older = r.s("firstDateTime").trim(), newer = r.s("lastDateTime").trim();
		int limit = Math.max(1, r.i("limit", 10));
		List<Msg> l = conversation(uid, fid).stream().filter(m -> (older.isEmpty() || m.created.compareTo(older) < 0)
				&& (newer.isEmpty() || m.created.compareTo(newer) >= 0)).collect(Collectors.toList());
		l = newer.isEmpty() ? l.subList(Math.max(0, l.size() - limit), l.size()) : l.subList(0, Math.min(limit, l.size()));
		List<Object> out = new ArrayList<>();
		for (Msg m : l) {
			if (m.uid == fid && m.fid == uid) m.read = true;
			out.add(0, msg(m));
		}
		return out;
	}

	private List<Msg> conversation(int a, int b) {
		return msgs.stream().filter(m -> !m.hidden.contains(a) && (m.uid == a && m.fid == b || m.uid == b && m.fid == a)).collect(Collectors.toList());
	}

	private Object hideChat(int uid, int fid) {
		conversation(uid, fid).forEach(m -> m.hidden.add(uid));
		return "已删除聊天记录";
	}

	/** One entry per peer, latest conversation first, with the unread count and the last message. */
	private Object lastList(int uid) {
		Map<Integer, Msg> last = new LinkedHashMap<>();
		Map<Integer, Integer> unread = new HashMap<>();
		for (Msg m : msgs) {
			if (m.hidden.contains(uid) || m.uid != uid && m.fid != uid) continue;
			int peer = m.uid == uid ? m.fid : m.uid;
			last.remove(peer);
			last.put(peer, m);
			if (m.fid == uid && !m.read) unread.merge(peer, 1, Integer::sum);
		}
		List<Object> out = new ArrayList<>();
		last.forEach((p, m) -> out.add(0, obj("user", u(users.get(p)), "total", unread.getOrDefault(p, 0),
				"0", obj("type", m.type, "content", m.content, "created", m.created, "fid", m.fid))));
		return out;
	}

	// ---- media

	private Object addMedia(Req r, String kind) {
		User o = user(r.i("User", 0));
		media.add(new Media(++seq, o.id, kind, need(r, "url", "缺少文件地址"), r.s("thumbnailsUrl"), r.s("description"),
				!r.has("isPublic") || r.b("isPublic") ? 1 : 0, now()));
		return u(o);
	}

	private Object delMedia(Req r, boolean album) {
		int id = r.i("id", 0);
		if (!media.removeIf(m -> m.id == id && m.kind.equals("image") == album)) throw new Fail(404, "文件不存在");
		return "删除成功";
	}

	/** The owner sees all; another viewer (or publics=1) only public items, if the owner's privacy allows. */
	private Object listMedia(Req r, User o, String kind) {
		int viewer = r.i("viewer", o.id);
		boolean all = viewer == o.id && !r.s("publics").trim().equals("1");
		if (!all && !sees(viewer, o, kind.equals("image") ? "albums" : kind)) return items(List.of());
		return items(page(r, map(newest(media, m -> m.owner == o.id && m.kind.equals(kind) && (all || m.isPublic == 1)), this::media)));
	}

	/** Public pictures, videos and audios of userId and its friends. */
	private Object square(Req r) {
		int uid = r.i("userId", 0);
		return items(page(r, map(newest(media, m -> m.isPublic == 1 && (m.owner == uid || friends(uid).contains(m.owner))), m -> {
			Map<String, Object> q = media(m);
			q.put("User", u(users.get(m.owner)));
			return q;
		})));
	}

	// ---- topics

	private Object sendTopic(Req r) {
		User u = user(r.i("userId", 0));
		topics.add(new Topic(++seq, u.id, need(r, "title", "请输入标题"), r.s("text"), now()));
		return "发表成功";
	}

	private Object reply(Req r) {
		User u = user(r.i("userId", 0));
		Topic t = topics.stream().filter(x -> x.id == r.i("mid", 0)).findFirst().orElseThrow(() -> new Fail(404, "话题不存在"));
		int floor = comments.stream().filter(c -> c.mid == t.id).mapToInt(Comment::floor).max().orElse(0) + 1;
		comments.add(new Comment(++seq, t.id, u.id, floor, r.s("audio"), r.s("video"), now()));
		return "评论成功";
	}

	private Object delTopic(Req r) {
		int id = r.i("id", 0);
		if (!topics.removeIf(t -> t.id == id)) throw new Fail(404, "话题不存在");
		comments.removeIf(c -> c.mid == id);
		return "删除成功";
	}

	// ---- clocks

	private Object setClock(Req r, User setter) {
		String date = r.s("date").trim(), week = r.s("week").trim(), time = r.s("time").trim();
		if (!r.has("toId") || time.isEmpty() || date.isEmpty() && week.isEmpty()) throw new Fail(400, "闹钟信息不完整");
		Clock c = new Clock();
		c.setter = setter.id;
		c.toId = user(r.i("toId", 0)).id;
		c.toType = r.s("toType").trim();
		c.url = r.s("url").trim();
		c.type = r.has("type") ? r.s("type").trim() : kindOf(c.url);
		c.reid = r.s("reid").trim();
		c.title = r.s("title");
		c.time = LocalTime.parse(time, DateTimeFormatter.ofPattern("H:m[:s]")).format(HMS);
		c.date = date.isEmpty() ? "" : LocalDate.parse(date, DateTimeFormatter.ofPattern("u-M-d")).toString();
		c.week = week;
		if (date.isEmpty() && days(week).isEmpty()) throw new Fail(400, "闹钟信息不完整");
		c.id = ++seq;
		clocks.add(c);
		return "闹钟设置成功";
	}

	private Object delClock(Req r, int id) {
		Clock c = clocks.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(404, "闹钟不存在"));
		if (r.has("uid") && r.i("uid", 0) != c.setter && r.i("uid", 0) != c.toId) throw new Fail(403, "无权删除这个闹钟");
		clocks.remove(c);
		return "闹钟已删除";
	}

	/** The next occurrence after time of every clock aimed at uid, with its clip and sender, soonest first. */
	private Object push(Req r) {
		int uid = r.i("uid", 0);
		LocalDateTime now = r.has("time") ? LocalDateTime.parse(r.s("time").trim(), TF) : LocalDateTime.now();
		List<Map<String, Object>> out = new ArrayList<>();
		for (Clock c : clocks) {
			LocalDateTime at = c.toId == uid ? next(c, now) : null;
			Media clip = at == null ? null : clip(c, uid);
			String url = clip != null ? clip.url : c.url;
			if (at == null || kindOf(url).isEmpty()) continue;
			out.add(obj("id", c.id, "type", kindOf(url), "url", url, "date", at.toLocalDate().toString(), "time", at.toLocalTime().format(HMS),
					"title", c.title, "sUser", u(users.get(clip != null ? clip.owner : c.setter))));
		}
		out.sort(Comparator.comparing(p -> p.get("date") + " " + p.get("time")));
		return out;
	}

	private LocalDateTime next(Clock c, LocalDateTime now) {
		LocalTime t = LocalTime.parse(c.time);
		if (!c.date.isEmpty()) {
			LocalDateTime at = LocalDate.parse(c.date).atTime(t);
			return at.isAfter(now) ? at : null;
		}
		Set<DayOfWeek> days = days(c.week);
		for (int d = 0; d <= 7; d++) {
			LocalDateTime at = now.toLocalDate().plusDays(d).atTime(t);
			if (days.contains(at.getDayOfWeek()) && at.isAfter(now)) return at;
		}
		return null;
	}

	private static Set<DayOfWeek> days(String week) {
		Set<DayOfWeek> s = EnumSet.noneOf(DayOfWeek.class);
		for (String d : week.split(",")) {
			if (d.trim().isEmpty()) continue;
			int i = WEEK.indexOf(d.trim().toLowerCase().substring(0, Math.min(3, d.trim().length())));
			if (i < 0) throw new Fail(400, "星期格式不对");
			s.add(DayOfWeek.of(i + 1));
		}
		return s;
	}

	/** A random public clip for 闹我 / random / followed-user clocks; null for the setter's own clip. */
	private Media clip(Clock c, int uid) {
		Predicate<Media> who;
		switch (c.toType) {
		case "attend": who = m -> String.valueOf(m.owner).equals(c.reid); break;
		case "rand": who = m -> m.owner != uid; break;
		case "strman": case "strwo":
			String sex = c.toType.equals("strman") ? "m" : "f";
			who = m -> m.owner != uid && users.get(m.owner).sex.equals(sex);
			break;
		default: return null;
		}
		List<Media> pool = media.stream().filter(m -> m.isPublic == 1 && !kindOf(m.url).isEmpty() && who.test(m)).collect(Collectors.toList());
		return pool.isEmpty() ? null : pool.get(rnd.nextInt(pool.size()));
	}

	/** "video" for .mp4/.3gp, "audio" for .amr, else "". */
	static String kindOf(String url) {
		String u = url.toLowerCase();
		return u.endsWith(".mp4") || u.endsWith(".3gp") ? "video" : u.endsWith(".amr") ? "audio" : "";
	}

	// ---- JSON shapes

	/** U: both key spellings, the privacy flags, all albums and videos/audios. */
	private Map<String, Object> u(User u) {
		String fw = u.nickname.isEmpty() ? "#" : u.nickname.substring(0, 1).toUpperCase();
		if (!fw.matches("[A-Z]")) fw = "#";
		Map<String, Object> m = obj("id", u.id, "mobile", u.mobile, "nickname", u.nickname, "nickName", u.nickname, "avatar", u.avatar,
				"thumb", u.avatar, "avatarBackground", u.avatarBackground, "sex", u.sex, "male", u.sex, "signature", u.signature,
				"masterSkill", "", "geopoiid", "", "read_amount", u.readAmount, "memberExpiredAt", "", "system_num", u.num,
				"systemNum", u.num, "iyrNum", u.num, "first_word", fw, "firstWord", fw, "account_type", "artist", "accountType", "artist");
		u.flags.forEach((k, v) -> {
			m.put(k, v);
			m.put(camel(k), v);
		});
		List<Object> albums = map(newest(media, x -> x.owner == u.id && x.kind.equals("image")), this::media);
		List<Object> videos = map(newest(media, x -> x.owner == u.id && !x.kind.equals("image")), this::media);
		m.put("_user_albums", albums);
		m.put("UserAlbums", albums);
		m.put("_user_videos", videos);
		m.put("UserVideos", videos);
		return m;
	}

	/** R: a search row. */
	private Map<String, Object> rqb(User u) {
		Map<String, Object> m = u(u);
		m.putAll(obj("isDisturb", "false", "readAmount", u.readAmount, "albumsViewOrganization", false, "videoViewOrganization", false,
				"resumeViewAll", false, "resumeViewFriend", false, "resumeViewOrganization", false, "pointx", u.lng == null ? "" : u.lng,
				"pointy", u.lat == null ? "" : u.lat, "created", u.created, "updated", u.updated, "pushUserId", "", "channelId", ""));
		return m;
	}

	/** A (album) or, with its type, V (video/audio). */
	private Map<String, Object> media(Media m) {
		Map<String, Object> a = obj("id", m.id, "url", m.url, "thumbnailsUrl", m.thumb, "description", m.desc, "isPublic", m.isPublic,
				"created", m.created);
		a.put("type", m.kind);
		return a;
	}

	private Map<String, Object> msg(Msg m) {
		return obj("id", m.id, "uid", m.uid, "fid", m.fid, "type", m.type, "content", m.content, "created", m.created);
	}

	private Map<String, Object> apply(Apply a) {
		return obj("id", a.id, "created", a.created, "Uid", u(users.get(a.from)));
	}

	private Map<String, Object> black(Black b) {
		User t = users.get(b.tid);
		return obj("id", b.id, "Tid", obj("id", t.id, "uid", t.id, "nickname", t.nickname, "signature", t.signature, "avatar", t.avatar,
				"UserResume", obj("liveplace", t.livePlace)));
	}

	/** K: a clock with its clip's thumbnail and both users. */
	private Map<String, Object> clock(Clock c) {
		Media clip = media.stream().filter(m -> m.owner == c.setter && m.url.equals(c.url)).findFirst().orElse(null);
		return obj("id", c.id, "toId", c.toId, "toType", c.toType, "type", c.type, "url", c.url, "resId", c.reid, "title", c.title,
				"date", c.date, "week", c.week, "time", c.time, "enabled", true, "thumbnailsUrl", clip == null ? "" : clip.thumb,
				"description", clip == null ? "" : clip.desc, "updated", c.updated, "videotime", "", "sUser", u(users.get(c.setter)),
				"tUser", u(users.get(c.toId)));
	}

	private Map<String, Object> topic(Topic t) {
		return obj("id", t.id, "userId", t.userId, "title", t.title, "text", t.text, "created", t.created,
				"comments", comments.stream().filter(c -> c.mid == t.id).count());
	}

	private Map<String, Object> comment(Comment c) {
		return obj("id", c.id, "mid", c.mid, "userId", c.userId, "user", u(users.get(c.userId)), "created", c.created, "floors", c.floor,
				"audio", c.audio, "video", c.video);
	}

	/** S: media paths of the seeds made absolute with the requester's base. */
	private static Map<String, Object> sys(Sys s, String base) {
		return obj("id", s.id, "type", s.type, "title", s.title, "text", s.text, "image", abs(base, s.image), "audio", abs(base, s.audio),
				"video", abs(base, s.video), "created", s.created);
	}

	private static String abs(String base, String paths) {
		return paths.isEmpty() ? "" : List.of(paths.split(",")).stream().map(p -> p.startsWith("/") ? base + p : p).collect(Collectors.joining(","));
	}

	// ---- helpers

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> items(List<?> l) {
		return obj("items", l);
	}

	private static <T> List<Object> map(Iterable<T> l, java.util.function.Function<T, Object> f) {
		List<Object> out = new ArrayList<>();
		l.forEach(x -> out.add(f.apply(x)));
		return out;
	}

	/** The matching records, newest (last added) first. */
	private static <T> List<T> newest(List<T> l, Predicate<T> p) {
		List<T> out = l.stream().filter(p).collect(Collectors.toList());
		Collections.reverse(out);
		return out;
	}

	/** the page asked for, or all items when the app sends no page (my topics, official messages). */
	private static <T> List<T> pageIfAsked(Req r, List<T> l) {
		return r.has("page") ? page(r, l) : l;
	}

	/** page (1-based) and per_page (10) of a list. */
	private static <T> List<T> page(Req r, List<T> l) {
		int per = Math.max(1, r.i("per_page", 10)), from = Math.max(0, (r.i("page", 1) - 1) * per);
		return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + per));
	}

	private User user(int id) {
		User u = users.get(id);
		if (u == null) throw new Fail(404, "用户不存在");
		return u;
	}

	private User byMobile(String mobile) {
		return mobile.trim().isEmpty() ? null : users.values().stream().filter(u -> u.mobile.equals(mobile.trim())).findFirst().orElse(null);
	}

	private static String need(Req r, String k, String msg) {
		if (!r.has(k)) throw new Fail(400, msg);
		return r.s(k).trim();
	}

	/** albums_view_all → albumsViewAll. */
	static String camel(String s) {
		StringBuilder sb = new StringBuilder();
		for (String w : s.split("_")) sb.append(sb.length() == 0 ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1));
		return sb.toString();
	}

	static String now() {
		return LocalDateTime.now().format(TF);
	}
}
