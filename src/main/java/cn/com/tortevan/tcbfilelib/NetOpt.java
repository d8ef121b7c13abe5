/*
 * Builds request paths, fetches them over HTTP from the server set in preferences, and turns the
 * answers into a lyric string or lists of SubShort and SubDetail. All three lookups go through
 * get, which reads the server setting on every call, so a changed setting applies to the next
 * request. The two list lookups add getArray's JSON parsing. Every failure along the way comes
 * back as null: no server, a non-200 reply, an I/O error or bad JSON. An empty JSON array is also
 * returned as null, so callers never see an empty list.
 */
package cn.com.tortevan.tcbfilelib;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络歌词、字幕查询。服务地址是设置项：库配置文件中的SP_STR_NET_SERVER，
 * 如 http://127.0.0.1:8080/ ；没有设置或服务不可达时返回null。
 *   GET lrc?title=&artist=&duration=   歌词文本
 *   GET sub?title=                     [{"id","name"}]
 *   GET sub/detail?id=                 [{"id","name","content"}]
 * 找不到时服务返回404。
 */
public class NetOpt {
    private static final String TAG = "tcbfilelib";
    public static final String SP_STR_NET_SERVER = "SP_STR_NET_SERVER";
    private static NetOpt mInstance = null;
    private Context mContext;

    private NetOpt(Context context) {
        mContext = context;
    }

    /**
     * The method is synchronized so that first use builds one instance. Later calls ignore their
     * context.
     */
    public static synchronized NetOpt getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetOpt(context);
        }
        return mInstance;
    }

    /**
     * A null argument is sent as an empty parameter. For example, searchLrc("Alpha", null, "180")
     * requests lrc?title=Alpha&artist=&duration=180.
     */
    public String searchLrc(String title, String artist, String duration) {
        return get("lrc?title=" + encode(title) + "&artist=" + encode(artist) + "&duration=" + encode(duration));
    }

    public List<SubShort> searchSubShort(String title) {
        JSONArray array = getArray("sub?title=" + encode(title));
        if (array == null) {
            return null;
        }
        List<SubShort> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            SubShort sub = new SubShort();
            // optString yields an empty string for a missing key, so absent fields never become
            // null.
            sub.id = obj.optString("id");
            sub.name = obj.optString("name");
            list.add(sub);
        }
        return list.isEmpty() ? null : list;
    }

    public List<SubDetail> searchSubDetail(String id) {
        JSONArray array = getArray("sub/detail?id=" + encode(id));
        if (array == null) {
            return null;
        }
        List<SubDetail> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            SubDetail sub = new SubDetail();
            sub.id = obj.optString("id");
            sub.name = obj.optString("name");
            sub.content = obj.optString("content");
            list.add(sub);
        }
        return list.isEmpty() ? null : list;
    }

    private JSONArray getArray(String request) {
        String body = get(request);
        if (body == null) {
            return null;
        }
        try {
            return new JSONArray(body);
        } catch (JSONException e) {
            Log.e(TAG, "bad answer for " + request);
            return null;
        }
    }

    /**
     * @return 服务返回200时的正文，否则null
     */
    private String get(String request) {
        String server = mContext.getSharedPreferences("cn.com.tortevan.filelib.pref", Context.MODE_PRIVATE)
                .getString(SP_STR_NET_SERVER, null);
        // A null or empty setting stops here, before any network access.
        if (server == null || server.isEmpty()) {
            Log.e(TAG, "no net server set");
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server.endsWith("/") ? server + request : server + "/" + request).openConnection();
            // Waits up to 5 s to connect and 10 s for data. A timeout is an IOException and ends
            // as null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // getResponseCode sends the request. Any status but 200, including the 404 for no
            // match, returns null before the body is read, and finally still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies the body in 4096-byte chunks until read returns -1, then decodes it all at
            // once. A UTF-8 character split across two chunks is therefore still decoded whole.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "net request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * URLEncoder uses form encoding: a space becomes + and & becomes %26. This keeps a title such
     * as Rock & Roll inside one parameter.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
