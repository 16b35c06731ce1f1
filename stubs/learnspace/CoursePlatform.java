// Stand-in for the learning-space course platform's endpoints that com.zaldevo's services call (self-test, forum
// replies, learning records, log upload, file upload): the real work on data kept in memory and in the served folder.
package learnspace;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data given to it in the served folder:
 * <ul>
 * <li>{@code selftest/<id>.json}: {@code {"questions":[{"questionId","type","title","score","options":[{"id","content"}],
 * "answer":"AC","solution"}]}}</li>
 * <li>{@code forum/<noteId>.json}: {@code {"replies":[{"id","body","loginId","time","digest","likes":[loginId...],
 * "list":[{"id","detail","loginId","postTime","replyNickname"}]}]}}; new comments and likes are written back</li>
 * <li>{@code users.json} (optional): {@code {"<loginId>":{"nickName","pic"}}}</li>
 * </ul>
 * Answers are {@code {"errorCode":1,"errorDesc":"...","data":...}}; errorCode 0 for a request it refuses.
 */
public class CoursePlatform {
    private final File root;
    /** Learning records in arrival order: kind (click, sfp, timer), courseId, itemId, time, totalTime, loginId. */
    private final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Lines posted to the log endpoint. */
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    /** Submitted self-test answers: "<loginId>/<testId>" to answer string. */
    private final Map<String, String> answers = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    CoursePlatform(File root) {
        this.root = root;
    }

    public List<Map<String, String>> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public List<String> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    public Map<String, String> answers() {
        synchronized (answers) {
            return new LinkedHashMap<>(answers);
        }
    }

    /** @return false when the path is not one of the platform's endpoints. */
    boolean handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"POST".equals(ex.getRequestMethod())) {
            return false;
        }
        try {
            Object data;
            switch (path) {
                case "/learning/saveRecord": data = saveRecord("click", form(ex)); break;
                case "/learning/saveSfpRecord": data = saveRecord("sfp", form(ex)); break;
                case "/learning/saveTimeRecord": data = saveRecord("timer", form(ex)); break;
                case "/learning/getRecord": data = getRecord(form(ex)); break;
                case "/selftest/getQuestions": data = questions(form(ex)); break;
                case "/selftest/saveAndGetResult": data = grade(form(ex)); break;
                case "/forum/getReplyList": data = replyList(form(ex)); break;
                case "/forum/saveOrDeleteZan": data = zan(form(ex)); break;
                case "/forum/sendComment": data = comment(form(ex)); break;
                case "/2.was": data = log(form(ex)); break;
                case "/upload": data = upload(ex); break;
                default: return false;
            }
            answer(ex, new JSONObject().put("errorCode", 1).put("errorDesc", "成功").put("data", data));
        } catch (JSONException e) {
            throw new IOException(e);
        } catch (Refused e) {
            answer(ex, refusal(e.getMessage()));
        }
        return true;
    }

    private static JSONObject refusal(String message) throws IOException {
        try {
            return new JSONObject().put("errorCode", 0).put("errorDesc", message);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private static void require(boolean ok, String message) throws Refused {
        if (!ok) throw new Refused(message);
    }

    // ---------- learning records

    private Object saveRecord(String kind, Map<String, List<String>> form) throws Refused {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("kind", kind);
        r.put("loginId", first(form, "loginId"));
        if ("sfp".equals(kind)) {
            r.put("courseId", first(form, "entity.courseId"));
            r.put("itemId", first(form, "entity.itemId"));
            r.put("time", first(form, "entity.scormTime"));
            r.put("totalTime", first(form, "entity.totalTime"));
        } else if ("timer".equals(kind)) {
            r.put("courseId", first(form, "course_id"));
            r.put("time", first(form, "msg"));
        } else {
            r.put("courseId", first(form, "courseId"));
            r.put("itemId", first(form, "itemId"));
        }
        require(!r.get("courseId").isEmpty(), "缺少课程");
        records.add(r);
        JSONArray out = new JSONArray();
        out.put(new JSONObject(Map.of("id", r.get("courseId"), "learnedCount", String.valueOf(learnedItems(r.get("loginId"), r.get("courseId")).size()))));
        return out;
    }

    private Map<String, Long> learnedItems(String loginId, String courseId) {
        Map<String, Long> items = new LinkedHashMap<>();
        for (Map<String, String> r : records()) {
            if (r.get("loginId").equals(loginId) && r.get("courseId").equals(courseId) && r.get("itemId") != null) {
                long t = 0;
                try {
                    t = Long.parseLong(r.get("time") == null ? "0" : r.get("time").trim());
                } catch (NumberFormatException ignored) {
                }
                items.merge(r.get("itemId"), t, Long::sum);
            }
        }
        return items;
    }

    private Object getRecord(Map<String, List<String>> form) throws JSONException {
        JSONArray out = new JSONArray();
        String courseId = first(form, "params.courseId");
        for (Map.Entry<String, Long> e : learnedItems(first(form, "params.loginId"), courseId).entrySet()) {
            out.put(new JSONObject().put("itemId", e.getKey()).put("courseId", courseId)
                    .put("studyTime", String.valueOf(e.getValue())));
        }
        return out;
    }

    private Object log(Map<String, List<String>> form) throws Refused {
        List<String> info = form.getOrDefault("info", Collections.<String>emptyList());
        require(!info.isEmpty(), "没有日志");
        logs.addAll(info);
        return new JSONArray();
    }

    // ---------- self-test

    private JSONObject test(String id) throws Refused, IOException, JSONException {
        File file = new File(new File(root, "selftest"), id + ".json");
        require(id.matches("[\\w-]+") && file.isFile(), "自测不存在");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private Object questions(Map<String, List<String>> form) throws Refused, IOException, JSONException {
        JSONArray all = test(first(form, "id")).getJSONArray("questions");
        int count = parseInt(first(form, "questionCount"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length() && (count <= 0 || i < count); i++) {
            JSONObject q = all.getJSONObject(i);
            out.put(new JSONObject().put("index", i + 1).put("questionId", q.getString("questionId"))
                    .put("type", q.getString("type")).put("title", q.getString("title"))
                    .put("options", q.getJSONArray("options")));
        }
        return out;
    }

    /** answer: "index:questionId:ids|..."; every question of the test is graded, unanswered ones as wrong. */
    private Object grade(Map<String, List<String>> form) throws Refused, IOException, JSONException {
        String id = first(form, "id");
        JSONArray all = test(id).getJSONArray("questions");
        String answer = first(form, "answer");
        Map<String, String> given = new LinkedHashMap<>();
        for (String part : answer.split("\\|")) {
            String[] f = part.split(":", -1);
            require(part.isEmpty() || f.length == 3, "答案格式不对");
            if (f.length == 3) given.put(f[1], f[2]);
        }
        answers.put(first(form, "loginId") + "/" + id, answer);
        JSONArray results = new JSONArray();
        double score = 0;
        double total = 0;
        int correct = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject q = all.getJSONObject(i);
            double s = q.optDouble("score", 1);
            total += s;
            boolean right = sorted(q.getString("answer")).equals(sorted(given.getOrDefault(q.getString("questionId"), "")));
            if (right) {
                score += s;
                correct++;
            }
            results.put(new JSONObject().put("questionIndex", i + 1).put("correctness", right ? 1 : 0)
                    .put("correctOption", q.getString("answer")).put("solution", q.optString("solution")));
        }
        return new JSONObject().put("results", results).put("score", number(score)).put("totalScore", number(total))
                .put("correctCount", correct).put("questionCount", all.length());
    }

    private static String sorted(String ids) {
        char[] c = ids.trim().toCharArray();
        java.util.Arrays.sort(c);
        return new String(c);
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ---------- forum

    private File forumFile(String noteId) throws Refused {
        require(noteId.matches("[\\w-]+"), "帖子不存在");
        File file = new File(new File(root, "forum"), noteId + ".json");
        require(file.isFile(), "帖子不存在");
        return file;
    }

    private JSONObject read(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private JSONObject user(String loginId) throws IOException, JSONException {
        File file = new File(root, "users.json");
        JSONObject users = file.isFile() ? read(file) : new JSONObject();
        JSONObject u = users.optJSONObject(loginId);
        return u != null ? u : new JSONObject().put("nickName", loginId).put("pic", "");
    }

    private Object replyList(Map<String, List<String>> form) throws Refused, IOException, JSONException {
        String me = first(form, "loginId");
        int page = Math.max(1, parseInt(first(form, "page")));
        int pageSize = Math.max(1, parseInt(first(form, "pageSize")));
        boolean digestOnly = "1".equals(first(form, "topicType"));
        JSONArray replies;
        synchronized (this) {
            replies = read(forumFile(first(form, "noteId"))).getJSONArray("replies");
        }
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < replies.length(); i++) {
            JSONObject r = replies.getJSONObject(i);
            if (!digestOnly || r.optBoolean("digest")) chosen.add(r);
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * pageSize; i < chosen.size() && i < page * pageSize; i++) {
            JSONObject r = chosen.get(i);
            JSONObject author = user(r.optString("loginId"));
            JSONArray likes = r.optJSONArray("likes") == null ? new JSONArray() : r.optJSONArray("likes");
            List<String> names = new ArrayList<>();
            boolean mine = false;
            for (int j = 0; j < likes.length(); j++) {
                names.add(user(likes.getString(j)).getString("nickName"));
                mine |= likes.getString(j).equals(me);
            }
            JSONArray list = new JSONArray();
            JSONArray comments = r.optJSONArray("list") == null ? new JSONArray() : r.optJSONArray("list");
            for (int j = 0; j < comments.length(); j++) {
                JSONObject c = comments.getJSONObject(j);
                JSONObject cu = user(c.optString("loginId"));
                list.put(new JSONObject().put("id", c.getString("id")).put("detail", c.optString("detail"))
                        .put("parentId", r.getString("id")).put("nickName", cu.getString("nickName"))
                        .put("picFileUrl", cu.optString("pic")).put("postTime", c.optString("postTime"))
                        .put("replyNickname", c.optString("replyNickname")));
            }
            out.put(new JSONObject().put("id", r.getString("id")).put("body", r.optString("body"))
                    .put("nickName", author.getString("nickName")).put("handImageUrl", author.optString("pic"))
                    .put("time", r.optString("time")).put("digest", r.optBoolean("digest"))
                    .put("zambia", mine).put("zanNames", String.join(",", names))
                    .put("curNum", String.valueOf(replies.length() - indexOf(replies, r.getString("id"))))
                    .put("parentId", first(form, "noteId")).put("list", list));
        }
        return out;
    }

    private static int indexOf(JSONArray replies, String id) throws JSONException {
        for (int i = 0; i < replies.length(); i++) {
            if (replies.getJSONObject(i).getString("id").equals(id)) return i;
        }
        return -1;
    }

    /** opt "0" like, "1" unlike; itemId is the topic (noteId), postId the reply. */
    private synchronized Object zan(Map<String, List<String>> form) throws Refused, IOException, JSONException {
        File file = forumFile(first(form, "itemId"));
        JSONObject doc = read(file);
        JSONArray replies = doc.getJSONArray("replies");
        int at = indexOf(replies, first(form, "postId"));
        require(at >= 0, "回复不存在");
        String opt = first(form, "opt");
        require("0".equals(opt) || "1".equals(opt), "操作不对");
        JSONObject reply = replies.getJSONObject(at);
        JSONArray likes = reply.optJSONArray("likes") == null ? new JSONArray() : reply.optJSONArray("likes");
        String me = first(form, "loginId");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < likes.length(); i++) {
            if (!likes.getString(i).equals(me)) kept.put(likes.getString(i));
        }
        if ("0".equals(opt)) kept.put(me);
        reply.put("likes", kept);
        write(file, doc);
        return new JSONArray();
    }

    /** postId is the reply commented on; mainId (optional) the comment answered. */
    private synchronized Object comment(Map<String, List<String>> form) throws Refused, IOException, JSONException {
        String detail = first(form, "detail");
        require(!detail.trim().isEmpty(), "回复内容不能为空");
        String postId = first(form, "postId");
        File dir = new File(root, "forum");
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        require(files != null, "回复不存在");
        for (File file : files) {
            JSONObject doc = read(file);
            JSONArray replies = doc.optJSONArray("replies");
            int at = replies == null ? -1 : indexOf(replies, postId);
            if (at < 0) continue;
            JSONObject reply = replies.getJSONObject(at);
            JSONArray list = reply.optJSONArray("list") == null ? new JSONArray() : reply.optJSONArray("list");
            String replyNickname = user(reply.optString("loginId")).getString("nickName");
            String mainId = first(form, "mainId");
            if (!mainId.isEmpty()) {
                int c = indexOf(list, mainId);
                require(c >= 0, "评论不存在");
                replyNickname = user(list.getJSONObject(c).optString("loginId")).getString("nickName");
            }
            JSONObject c = new JSONObject().put("id", postId + "-" + (list.length() + 1)).put("detail", detail)
                    .put("loginId", first(form, "loginId")).put("replyNickname", replyNickname)
                    .put("postTime", new SimpleDateFormat("yy.M.d", Locale.CHINA).format(new Date()));
            reply.put("list", list.put(c));
            write(file, doc);
            return new JSONArray();
        }
        throw new Refused("回复不存在");
    }

    private static void write(File file, JSONObject doc) throws IOException, JSONException {
        Files.write(file.toPath(), doc.toString(1).getBytes(StandardCharsets.UTF_8));
    }

    // ---------- file upload (multipart/form-data): files go to <root>/upload/, answer lists names and fields

    private Object upload(HttpExchange ex) throws Refused, IOException, JSONException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        require(type != null && type.contains("boundary="), "不是文件上传");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        byte[] body = readAll(ex.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        JSONArray files = new JSONArray();
        JSONObject fields = new JSONObject();
        File dir = new File(root, "upload");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            require(headersEnd > 0 && next > headersEnd, "上传内容不对");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                String safe = new File(filename).getName();
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(new File(dir, safe))) {
                    out.write(body, dataStart, dataEnd - dataStart);
                }
                files.put(new JSONObject().put("name", name).put("filename", safe).put("size", dataEnd - dataStart));
            } else if (name != null) {
                fields.accumulate(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        require(files.length() > 0, "没有文件");
        return new JSONObject().put("files", files).put("fields", fields);
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------- HTTP helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** application/x-www-form-urlencoded body (UTF-8) plus the query string; repeated names keep every value. */
    private static Map<String, List<String>> form(HttpExchange ex) throws IOException {
        Map<String, List<String>> form = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String s : new String[]{query, body}) {
            if (s == null || s.isEmpty()) continue;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                form.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        return form;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> v = form.get(key);
        return v == null || v.isEmpty() ? "" : v.get(0);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void answer(HttpExchange ex, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
