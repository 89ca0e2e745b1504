// Part of the API server stand-in (see ApiServer): diagnoses, free tries, payments, orders and the common endpoints.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.ApiServer.pick;

class Routes {

    static Object more(ApiServer s, String name, String path, Map<String, String> p, String mobile) {
        Object library = Library.route(s, path, p, mobile);
        if (library != null) return library;

        switch (name) {
            case "freeTimes":
                return mobile == null ? fail("-1", "请先登录") : ok(String.valueOf(freeLeft(s, mobile)));
            case "judgeMember": {
                if (mobile == null) return fail("-1", "请先登录");
                JSONObject b = s.book(p.get("bookId"));
                if (b == null) return fail("0", "教材不存在");
                JSONObject w = new JSONObject(new LinkedHashMap<>());
                w.put("answerFlag", bought(s, mobile, p.get("bookId")) || freeLeft(s, mobile) > 0);
                w.put("price", b.getIntValue("price"));
                w.put("freeTime", ApiServer.FREE_TIMES); // the buy screen's notice: how many tries are free
                return ok(w);
            }
            case "challenge":
                return mobile == null ? fail("-1", "请先登录") : challenge(s, mobile, p.get("bookId"), p.get("unitId"));
            case "submit":
                // feedback/submit is a question report, diacrisis/submit the diagnosis
                if (path.endsWith("/feedback/submit")) return report(s, mobile, path, p);
                return mobile == null ? fail("-1", "请先登录") : submit(s, mobile, p);
            case "types": { // exercise/feedback/types, feedback/types: the report's choices, some only with audio or a solution
                JSONArray types = new JSONArray();
                for (Object o : s.data.getJSONArray("feedbackTypes"))
                    if (!((JSONObject) o).containsKey("when") || "true".equals(p.get(((JSONObject) o).getString("when"))))
                        types.add(pick((JSONObject) o, "code", "name"));
                return ok(types);
            }
            case "feedback": // exercise/feedback
                return report(s, mobile, path, p);
            case "result": {
                JSONObject d = s.diagnoses.get(p.get("diacrisisId"));
                return d == null ? fail("0", "诊断不存在") : ok(d.getJSONObject("result"));
            }
            case "detailAnswers": {
                JSONObject d = s.diagnoses.get(p.get("diacrisisId"));
                if (d == null) return fail("0", "诊断不存在");
                Map<String, Object> r = ok(d.getJSONArray("review"));
                r.put("challengeId", d.getString("diacrisisId"));
                return r;
            }
            case "payByAli":
            case "payByWx":
                return mobile == null ? fail("-1", "请先登录") : pay(s, mobile, p.get("bookId"), name.equals("payByAli"));
            case "getPayResult": {
                JSONObject o = order(s, mobile, p.get("payCode"));
                if (o == null) return fail("0", "订单不存在");
                JSONObject w = new JSONObject(new LinkedHashMap<>());
                // 2: no answer from the payment channel yet; the payment stand-ins never pay
                w.put("payStatus", o.getIntValue("payState") == 2 ? 1 : 2);
                w.put("endTime", 0);
                return ok(w);
            }
            case "getMyOrder":
                return mobile == null ? fail("-1", "请先登录") : ok(s.orders.getOrDefault(mobile, new ArrayList<>()));
            case "record":
                return ok(new ArrayList<>());
            case "index": {
                // the update check: the data file names the latest version of the app
                String latest = s.data.getJSONObject("version").getString("ver");
                JSONObject w = pick(s.data.getJSONObject("version"), "ver", "upexplain");
                w.put("upgradeurl", "{base}/downloads/" + Downloads.packageName(latest));
                w.put("fileMd5", Downloads.md5(Downloads.updatePackage(latest)));
                String ver = p.get("ver");
                w.put("upgrade", ver != null && !ver.isEmpty() && compare(ver, latest) < 0 ? "1" : "0");
                w.put("force", "0");
                return ok(w);
            }
            case "ExistFiles": {
                // the uploader asks which files the server already holds, by their MD5 keys
                JSONArray list = new JSONArray();
                for (Object key : JSON.parseArray(p.get("filekeys"))) {
                    JSONObject o = new JSONObject(new LinkedHashMap<>());
                    o.put("fileKey", key);
                    o.put("exist", s.uploads.containsKey(String.valueOf(key)));
                    list.add(o);
                }
                return Map.of("data", list);
            }
            case "upload": {
                byte[] file = p.get("Filedata").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                String key = p.get("FileHash");
                s.uploads.put(key, file);
                return Map.of("status", file.length == Long.parseLong(p.get("FileSize")), "error", 0, "fileKey", key);
            }
            case "buyGoods":
                return fail("0", "金币不足");
            default:
                return fail("404", "未知接口: " + path);
        }
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    static int freeLeft(ApiServer s, String mobile) {
        return Math.max(0, ApiServer.FREE_TIMES - s.triesUsed.getOrDefault(mobile, 0));
    }

    static boolean bought(ApiServer s, String mobile, String bookId) {
        for (JSONObject o : s.orders.getOrDefault(mobile, new ArrayList<>()))
            if (o.getString("bookId").equals(bookId) && o.getIntValue("payState") == 2) return true;
        return false;
    }

    static JSONObject order(ApiServer s, String mobile, String payCode) {
        if (mobile == null) return null;
        for (JSONObject o : s.orders.getOrDefault(mobile, new ArrayList<>()))
            if (o.getString("payCode").equals(payCode)) return o;
        return null;
    }

    /** The user's latest finished diagnosis of a lesson, or null. */
    static JSONObject lastDiagnose(ApiServer s, String mobile, String unitId) {
        JSONObject last = null;
        if (mobile == null) return null;
        for (JSONObject d : s.diagnoses.values())
            if (mobile.equals(d.getString("mobile")) && unitId.equals(d.getString("unitId")) && d.containsKey("finishTime")
                    && (last == null || d.getLongValue("finishTime") >= last.getLongValue("finishTime")))
                last = d;
        return last;
    }

    static JSONObject lesson(ApiServer s, String bookId, String unitId) {
        JSONObject b = s.book(bookId);
        if (b == null) return null;
        for (Object u : b.getJSONArray("units"))
            for (Object l : ((JSONObject) u).getJSONArray("lessons"))
                if (((JSONObject) l).getString("unitId").equals(unitId)) return (JSONObject) l;
        return null;
    }

    /** Starts a diagnosis: a free try is used unless the book is bought; the questions go out without their keys. */
    static Object challenge(ApiServer s, String mobile, String bookId, String unitId) {
        JSONObject lesson = lesson(s, bookId, unitId);
        if (lesson == null) return fail("0", "课时不存在");
        if (!bought(s, mobile, bookId)) {
            if (freeLeft(s, mobile) <= 0) return fail("0", "免费次数已用完，请购买教材");
            s.triesUsed.merge(mobile, 1, Integer::sum);
        }
        String id = "D" + System.nanoTime();
        JSONObject d = new JSONObject(new LinkedHashMap<>());
        d.put("diacrisisId", id);
        d.put("mobile", mobile);
        d.put("bookId", bookId);
        d.put("unitId", unitId);
        s.diagnoses.put(id, d);
        JSONArray questions = new JSONArray();
        int sort = 1;
        for (Object o : lesson.getJSONArray("questions")) {
            JSONObject q = pick((JSONObject) o, "queId", "type", "content", "qTags", "audioUrl", "audioDuration");
            q.put("sort", sort++);
            q.put("bookId", bookId);
            q.put("challengeId", id);
            JSONArray answers = new JSONArray();
            for (Object a : ((JSONObject) o).getJSONArray("answers")) {
                JSONObject opt = pick((JSONObject) a, "answerId", "sortid");
                // the screens show an option's text from answerContent; a blank's key is not sent
                if (((JSONObject) o).getIntValue("type") != 3) opt.put("answerContent", ((JSONObject) a).getString("scontent"));
                answers.add(opt);
            }
            q.put("answers", answers);
            questions.add(q);
        }
        Map<String, Object> r = ok(questions);
        r.put("challengeId", id);
        return r;
    }

    /** Scores the submitted answers against the data file's keys and keeps the result and the review. */
    static Object submit(ApiServer s, String mobile, Map<String, String> p) {
        JSONObject d = s.diagnoses.get(p.get("challengeId"));
        if (d == null || !mobile.equals(d.getString("mobile"))) return fail("0", "诊断不存在");
        JSONObject lesson = lesson(s, d.getString("bookId"), d.getString("unitId"));
        JSONArray submitted = JSON.parseArray(p.get("answerJson"));
        int right = 0, wrong = 0;
        long time = 0;
        JSONArray review = new JSONArray();
        List<Object> tags = new ArrayList<>();
        for (Object o : lesson.getJSONArray("questions")) {
            JSONObject q = (JSONObject) o;
            JSONObject mine = null;
            for (Object a : submitted)
                if (q.getString("queId").equals(((JSONObject) a).getString("queId"))) mine = (JSONObject) a;
            Map<String, String> given = new LinkedHashMap<>();
            if (mine != null) {
                time += mine.getLongValue("queTime");
                for (Object a : mine.getJSONArray("answers") == null ? new JSONArray() : mine.getJSONArray("answers"))
                    given.put(((JSONObject) a).getString("answerId"), ((JSONObject) a).getString("userAnswer"));
            }
            boolean isRight = !given.isEmpty();
            JSONArray answers = new JSONArray();
            for (Object a : q.getJSONArray("answers")) {
                JSONObject key = (JSONObject) a;
                JSONObject opt = pick(key, "answerId", "scontent", "sortid", "iscorrect");
                String id = key.getString("answerId");
                opt.put("answerContent", key.getString("scontent"));
                if (q.getIntValue("type") == 3) {
                    String text = given.get(id);
                    opt.put("scontent", text);
                    opt.put("isstuans", text != null);
                    isRight &= text != null && text.trim().equals(key.getString("scontent"));
                } else {
                    opt.put("isstuans", given.containsKey(id));
                    isRight &= key.getBooleanValue("iscorrect") == given.containsKey(id);
                }
                answers.add(opt);
            }
            // an audio question is written down: the text heard is the question's content; the review keeps the text
            if (q.getIntValue("type") == 5) isRight &= q.getString("content").equals(given.getOrDefault("", "").trim());
            if (q.getIntValue("type") == 5 && given.containsKey(""))
                answers.add(new JSONObject(new LinkedHashMap<>(Map.of("answerId", "", "scontent", given.get(""), "isstuans", true))));
            if (isRight) right++; else wrong++;
            if (!isRight && q.containsKey("qTags")) tags.addAll(q.getJSONArray("qTags"));
            JSONObject r = pick(q, "queId", "type", "content", "solution", "qTags", "audioUrl", "audioDuration");
            r.put("wrappedQID", q.getString("queId")); // the id a report names the question by
            r.put("bookId", d.getString("bookId"));
            r.put("answers", answers);
            r.put("rw", isRight ? 1 : 0);
            r.put("sort", review.size() + 1);
            review.add(r);
        }
        JSONObject result = new JSONObject(new LinkedHashMap<>());
        result.put("challengeId", d.getString("diacrisisId"));
        result.put("diacrisisId", d.getString("diacrisisId"));
        result.put("rightNum", right);
        result.put("wrongNum", wrong);
        result.put("useTime", (int) time);
        result.put("qTags", tags);
        result.put("scoreContext", right + "/" + (right + wrong));
        d.put("result", result);
        d.put("review", review);
        d.put("finishTime", System.currentTimeMillis());
        return ok(result);
    }

    /** A question report (纠错) on a book's question, kept with its sender as the server's list of reports. */
    static Object report(ApiServer s, String mobile, String path, Map<String, String> p) {
        if (mobile == null) return fail("-1", "请先登录");
        JSONArray feedbacks = JSON.parseArray(p.get("feedbacks"));
        if (s.book(p.get("bookId")) == null || feedbacks == null || feedbacks.isEmpty()) return fail("0", "反馈内容不完整");
        JSONObject r = new JSONObject(new LinkedHashMap<>(p));
        r.put("feedbacks", feedbacks);
        r.put("mobile", mobile);
        r.put("path", path);
        synchronized (s.reports) {
            s.reports.add(r);
        }
        return ok(null);
    }

    /** A second of silence as 8 kHz 8-bit mono WAV: the sound of every .wav address the stand-in serves. */
    static final byte[] WAV = wav(8000);

    static byte[] wav(int samples) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    /** Creates an unpaid order; the app hands orderInfo to the payment SDK, whose stand-ins never pay. */
    static Object pay(ApiServer s, String mobile, String bookId, boolean alipay) {
        JSONObject b = s.book(bookId);
        if (b == null) return fail("0", "教材不存在");
        if (bought(s, mobile, bookId)) return fail("0", "已购买该教材");
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("payCode", "P" + System.nanoTime());
        o.put("bookId", bookId);
        o.put("productName", b.getString("bookName"));
        o.put("cover", b.getString("cover"));
        o.put("money", b.getIntValue("price"));
        o.put("payState", 1);
        o.put("payTime", System.currentTimeMillis());
        s.orders.computeIfAbsent(mobile, k -> new ArrayList<>()).add(0, o);
        JSONObject w = new JSONObject(new LinkedHashMap<>());
        w.put("payCode", o.getString("payCode"));
        if (alipay) {
            w.put("orderInfo", "out_trade_no=" + o.getString("payCode") + "&total_amount=" + b.getIntValue("price"));
        } else {
            // the WeChat prepay order as the app's WXPayModel reads it
            JSONObject wx = new JSONObject(new LinkedHashMap<>());
            wx.put("appid", "wx-stand-in");
            wx.put("partnerid", "stand-in");
            wx.put("prepayid", o.getString("payCode"));
            wx.put("noncestr", Long.toHexString(System.nanoTime()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("packageValue", "Sign=WXPay");
            wx.put("sign", Integer.toHexString(wx.toJSONString().hashCode()));
            wx.put("payCode", o.getString("payCode"));
            w.put("orderInfoJson", wx);
        }
        return ok(w);
    }
}
