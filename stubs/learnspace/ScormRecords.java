// Stand-in for the learning-space platform's video learn-record and learn-time endpoints (the platform can't be
// had): what is posted is kept in memory and answered back in the JSON shapes the player kit parses.
package learnspace;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code <learnspace>/u/scorm/saveVideoLearnDetailRecordForBatch.json} (form entity.courseId, entity.itemRecords =
 * [{itemId, resourceTotalTime, studyRecords:[{startTime,endTime}]}], times "HH:mm:ss") stores the watched spans;
 * {@code queryVideoLearnRecord.json} (page.searchItem.courseId / itemId / videoTotalTime) answers them merged as
 * "done" spans with the gaps up to the total time as "undo"; {@code saveLearnTimeForBatch.json} (entity.data =
 * [{loginId, courseId, learnTime}]) stores learn time. Answers {@code {"errorCode":"1",...}}, "0" for a bad request.
 */
public class ScormRecords {
    /** courseId/itemId → watched spans in seconds, as posted. */
    private final Map<String, List<long[]>> spans = new LinkedHashMap<>();
    private final List<JSONObject> learnTimes = new ArrayList<>();

    public synchronized List<long[]> spans(String courseId, String itemId) {
        List<long[]> list = spans.get(courseId + "/" + itemId);
        return list == null ? new ArrayList<long[]>() : new ArrayList<>(list);
    }

    public synchronized List<JSONObject> learnTimes() {
        return new ArrayList<>(learnTimes);
    }

    /** Answers the request when its path is one of the endpoints; false otherwise. */
    boolean handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (path.endsWith("/u/scorm/saveVideoLearnDetailRecordForBatch.json")) {
                answer = saveRecords(form(ex));
            } else if (path.endsWith("/u/scorm/queryVideoLearnRecord.json")) {
                answer = query(form(ex));
            } else if (path.endsWith("/u/scorm/saveLearnTimeForBatch.json")) {
                answer = saveLearnTime(form(ex));
            } else {
                return false;
            }
        } catch (JSONException | IllegalArgumentException e) {
            answer = error(String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    private synchronized JSONObject saveRecords(Map<String, String> form) throws JSONException {
        String courseId = form.get("entity.courseId");
        String items = form.get("entity.itemRecords");
        if (courseId == null || courseId.isEmpty() || items == null) {
            return error("entity.courseId and entity.itemRecords are required");
        }
        JSONArray array = new JSONArray(items);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONArray records = item.optJSONArray("studyRecords");
            String key = courseId + "/" + item.getString("itemId");
            List<long[]> list = spans.get(key);
            if (list == null) {
                list = new ArrayList<>();
                spans.put(key, list);
            }
            for (int j = 0; records != null && j < records.length(); j++) {
                JSONObject r = records.getJSONObject(j);
                long start = seconds(r.getString("startTime"));
                long end = seconds(r.getString("endTime"));
                if (start > end) {
                    return error("startTime after endTime: " + r);
                }
                list.add(new long[]{start, end});
            }
        }
        return new JSONObject().put("errorCode", "1").put("errorMessage", "保存成功");
    }

    private synchronized JSONObject query(Map<String, String> form) throws JSONException {
        String courseId = form.get("page.searchItem.courseId");
        String itemId = form.get("page.searchItem.itemId");
        if (courseId == null || itemId == null) {
            return error("page.searchItem.courseId and itemId are required");
        }
        List<long[]> list = spans(courseId, itemId);
        list.sort((a, b) -> Long.compare(a[0], b[0]));
        List<long[]> merged = new ArrayList<>();
        for (long[] s : list) {
            if (!merged.isEmpty() && s[0] <= merged.get(merged.size() - 1)[1]) {
                long[] last = merged.get(merged.size() - 1);
                last[1] = Math.max(last[1], s[1]);
            } else {
                merged.add(new long[]{s[0], s[1]});
            }
        }
        long total = -1;
        String totalText = form.get("page.searchItem.videoTotalTime");
        if (totalText != null && totalText.contains(":")) {
            total = seconds(totalText);
        }
        JSONArray data = new JSONArray();
        long at = 0;
        for (long[] s : merged) {
            if (total >= 0 && s[0] > at) {
                data.put(span(at, s[0], "undo"));
            }
            data.put(span(s[0], s[1], "done"));
            at = s[1];
        }
        if (total > at) {
            data.put(span(at, total, "undo"));
        }
        return new JSONObject().put("errorCode", "1").put("data", data);
    }

    private synchronized JSONObject saveLearnTime(Map<String, String> form) throws JSONException {
        String data = form.get("entity.data");
        if (data == null) {
            return error("entity.data is required");
        }
        JSONArray array = new JSONArray(data);
        for (int i = 0; i < array.length(); i++) {
            learnTimes.add(array.getJSONObject(i));
        }
        return new JSONObject().put("errorCode", "1").put("errorMessage", "保存成功");
    }

    private static JSONObject span(long start, long end, String type) throws JSONException {
        return new JSONObject().put("startTime", time(start)).put("endTime", time(end)).put("type", type);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("errorCode", "0").put("errorMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "HH:mm:ss" (or "mm:ss") → seconds. */
    static long seconds(String text) {
        String[] parts = text.trim().split(":");
        long value = 0;
        for (String p : parts) {
            value = value * 60 + Long.parseLong(p.trim());
        }
        return value;
    }

    static String time(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        parse(query, map);
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
