// Part of the API server stand-in (see ApiServer): the library's uploads (temp files, blocks), sync info and teaching resources.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.ApiServer.fail;
import static server.ApiServer.ok;
import static server.ApiServer.pick;

class Library {

    static final Map<String, byte[]> blocks = new ConcurrentHashMap<>();        // block MD5 -> block
    static final Map<String, JSONObject> blockFiles = new ConcurrentHashMap<>(); // upload host -> file being sent
    static final Map<String, Long> seen = new ConcurrentHashMap<>();            // resourceId -> views
    static final Map<String, Long> durations = new ConcurrentHashMap<>();       // resourceId -> seconds watched
    static final Map<String, String> corrections = new ConcurrentHashMap<>();   // answerId -> corrected picture's key

    /** The answer of a path this part serves, or null. */
    static Object route(ApiServer s, String path, Map<String, String> p, String mobile) {
        if (path.endsWith("/tempfiles/upload")) {
            // a temp file is kept under the MD5 of its content
            byte[] file = p.remove("Filedata").getBytes(StandardCharsets.ISO_8859_1); // kept out of the log
            String key = md5(file);
            s.uploads.put(key, file);
            return Map.of("status", true, "error", 0, "fileKey", key);
        }
        if (path.endsWith("/block/init")) {
            JSONObject f = pick(new JSONObject(new LinkedHashMap<>(p)), "FileSize", "FileBlocks", "FileHash", "FileType");
            String host = "H" + System.nanoTime();
            f.put("savetoken", md5((host + p.get("FileHash")).getBytes(StandardCharsets.UTF_8)));
            f.put("blocks", new JSONObject());
            blockFiles.put(host, f);
            return Map.of("status", true, "error", 0, "host", host, "savetoken", f.getString("savetoken"));
        }
        if (path.endsWith("/block/ExistBlocks")) {
            JSONArray list = new JSONArray();
            for (Object o : JSON.parseArray(p.get("ExistBlocks"))) {
                String hash = JSON.parseObject(String.valueOf(o)).getString("blockHash");
                list.add(Map.of("fileKey", hash, "exist", blocks.containsKey(hash)));
            }
            return Map.of("data", list);
        }
        if (path.contains("/block/bput/")) {
            JSONObject f = blockFile(path, p);
            byte[] block = p.remove("Filedata").getBytes(StandardCharsets.ISO_8859_1);
            boolean good = f != null && md5(block).equals(p.get("BlockHash"));
            if (good) {
                blocks.put(p.get("BlockHash"), block);
                f.getJSONObject("blocks").put(p.get("BlockIndex"), p.get("BlockHash"));
            }
            return Map.of("status", good, "error", good ? 0 : 1);
        }
        if (path.contains("/block/mkfile/")) {
            return makeFile(s, blockFile(path, p));
        }
        // the last two segments name the endpoint
        switch (path.substring(Math.max(0, path.lastIndexOf('/', path.lastIndexOf('/') - 1)))) {
            case "/asynchronous/asynchronousInfo": {
                Map<String, Object> r = ok(null);
                r.put("shortcut", s.data.getJSONArray("shortcuts"));
                r.put("serverTime", System.currentTimeMillis());
                r.put("verified", mobile == null ? 0 : 1);
                r.put("userIconUrl", mobile == null ? null : s.user(mobile).getString("userhead"));
                return r;
            }
            case "/v3/getUnits": {
                Map<String, Object> r = ok(null);
                r.put("book", book(s, mobile, p.get("bookId")));
                return r;
            }
            case "/cloudteach/GetPageResources": {
                List<Object> list = resources(s, p.get("lessonId"), p.get("type"));
                int size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
                int from = Math.min(list.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size);
                Map<String, Object> r = ok(null);
                r.put("resources", list.subList(from, Math.min(list.size(), from + size)));
                return r;
            }
            case "/guidance/getAIClassResources":
                return ok(resources(s, p.get("unitId"), null));
            case "/colessonplan/bjurl": {
                JSONObject plan = resource(s, p.get("lessonPlanId"));
                return plan == null ? fail("0", "教案不存在")
                        : ok(plan.getString("url") + "?bjType=" + p.get("bjType") + "&type=" + p.get("type"));
            }
            case "/guidance/see":
                if (resource(s, p.get("resourceId")) == null) return fail("0", "资源不存在");
                seen.merge(p.get("resourceId"), 1L, Long::sum);
                return ok(null);
            case "/guidance/updateDuration":
                if (resource(s, p.get("resourceId")) == null) return fail("0", "资源不存在");
                durations.merge(p.get("resourceId"), Long.parseLong(p.get("duration")), Long::sum);
                return ok(null);
            case "/v3/correctAnswerPic":
                if (mobile == null) return fail("-1", "请先登录");
                if (!s.uploads.containsKey(String.valueOf(p.get("newFileKey")))) return fail("0", "图片未上传");
                corrections.put(p.get("answerId"), p.get("newFileKey"));
                return ok(null);
            case "/whiteList":
                return ok(s.data.getJSONArray("urlWhiteList"));
            case "/aiclasshelper/buildUrl":
                return ok(s.data.getString("aiClassUrl") + (mobile == null ? "" : "?user=" + s.user(mobile).getString("userid")));
            default:
                return null;
        }
    }

    private static JSONObject blockFile(String path, Map<String, String> p) {
        JSONObject f = blockFiles.get(path.substring(path.lastIndexOf('/') + 1));
        return f != null && f.getString("savetoken").equals(p.get("SaveToken")) ? f : null;
    }

    /** Joins the blocks in their order into the kept file, if all came and their sum is the file. */
    private static Object makeFile(ApiServer s, JSONObject f) {
        if (f == null) return Map.of("status", false, "error", 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < f.getIntValue("FileBlocks"); i++) {
            byte[] block = blocks.get(String.valueOf(f.getJSONObject("blocks").getString(String.valueOf(i))));
            if (block == null) return Map.of("status", false, "error", 2);
            out.writeBytes(block);
        }
        byte[] file = out.toByteArray();
        if (file.length != f.getLongValue("FileSize") || !md5(file).equals(f.getString("FileHash")))
            return Map.of("status", false, "error", 3);
        s.uploads.put(f.getString("FileHash"), file);
        return Map.of("status", true, "error", 0, "fileKey", f.getString("FileHash"));
    }

    /** A book of the data file with its units and lessons, as M_Book reads it; without an id the user's last book. */
    private static JSONObject book(ApiServer s, String mobile, String bookId) {
        if (bookId == null || bookId.isEmpty()) {
            List<JSONObject> mine = mobile == null ? List.of() : s.myBooks.getOrDefault(mobile, List.of());
            bookId = mine.isEmpty() ? s.data.getJSONArray("books").getJSONObject(0).getString("bookId")
                    : mine.get(mine.size() - 1).getString("bookId");
        }
        JSONObject b = s.book(bookId);
        if (b == null) return null;
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("bookid", b.getString("bookId"));
        o.put("bookname", b.getString("bookName"));
        o.put("smallurl", b.getString("cover"));
        o.put("subjectid", b.getString("subjectId"));
        for (Object x : s.data.getJSONArray("subjects"))
            if (((JSONObject) x).getString("subjectId").equals(b.getString("subjectId")))
                o.put("subjectname", ((JSONObject) x).getString("subjectName"));
        for (Object x : s.data.getJSONArray("grades"))
            if (((JSONObject) x).getString("grade").equals(b.getString("grade")))
                o.put("gradename", ((JSONObject) x).getString("gradeName"));
        o.put("gradeNum", b.getString("grade"));
        JSONArray units = new JSONArray();
        for (Object u : b.getJSONArray("units")) {
            JSONObject unit = new JSONObject(new LinkedHashMap<>());
            unit.put("unitid", b.getString("bookId") + "-" + (units.size() + 1));
            unit.put("unitname", ((JSONObject) u).getString("unitName"));
            JSONArray lessons = new JSONArray();
            for (Object l : ((JSONObject) u).getJSONArray("lessons")) {
                JSONObject lesson = new JSONObject(new LinkedHashMap<>());
                lesson.put("lessonid", ((JSONObject) l).getString("unitId"));
                lesson.put("lessonname", ((JSONObject) l).getString("unitName"));
                lesson.put("unitId", unit.getString("unitid"));
                lessons.add(lesson);
            }
            unit.put("lessons", lessons);
            units.add(unit);
        }
        o.put("units", units);
        return o;
    }

    /** The data file's resources of a lesson (all without one), of one type unless it is empty or "0". */
    private static List<Object> resources(ApiServer s, String lessonId, String type) {
        List<Object> out = new ArrayList<>();
        for (Object o : s.data.getJSONArray("resources")) {
            JSONObject r = (JSONObject) o;
            if ((lessonId == null || lessonId.isEmpty() || lessonId.equals(r.getString("lessonId")))
                    && (type == null || type.isEmpty() || "0".equals(type) || type.equals(r.getString("resourceType"))))
                out.add(r);
        }
        return out;
    }

    private static JSONObject resource(ApiServer s, String id) {
        for (Object o : s.data.getJSONArray("resources"))
            if (((JSONObject) o).getString("fileId").equals(id)) return (JSONObject) o;
        return null;
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
