/*
 * Stand-in for the mods API server, on OkHttp's MockWebServer, for tests and runs. It serves
 * list.php (paged, from stubs/data/mods.json), like.php and the mods' files from stubs/data/files.
 * client() sends every request to it, whatever host the app names.
 */
package modsapi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModsApiStandIn {
    public static final int PAGE_SIZE = 5;

    public final MockWebServer server = new MockWebServer();
    private final List<JSONObject> mods = new ArrayList<>();

    /** Serves stubs/data/mods.json. */
    public ModsApiStandIn() throws IOException, JSONException {
        this(read("mods.json").readUtf8());
    }

    /** Serves the given {"mods":[...]} data. */
    public ModsApiStandIn(String data) throws IOException, JSONException {
        JSONArray array = new JSONObject(data).getJSONArray("mods");
        for (int i = 0; i < array.length(); i++) {
            mods.add(array.getJSONObject(i));
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request.getRequestUrl());
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        server.start();
    }

    /** A client that sends every request to this server. */
    public OkHttpClient client() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }).build();
    }

    private synchronized MockResponse answer(HttpUrl url) throws IOException, JSONException {
        String path = url.encodedPath();
        if (path.equals("/api/1.6/partial/list.php")) {
            return list(url.queryParameter("option"), Integer.parseInt(url.queryParameter("page")));
        } else if (path.equals("/api/1.6/dynamic/like.php")) {
            for (JSONObject mod : mods) {
                if (mod.getString("id").equals(url.queryParameter("id"))) {
                    mod.put("likes", mod.getInt("likes") + 1);
                    return json(new JSONObject().put("error", false));
                }
            }
            return json(new JSONObject().put("error", true));
        } else if (path.startsWith("/files/") && getClass().getResource("/files/" + path.substring(7)) != null) {
            return new MockResponse().setBody(read("files/" + path.substring(7)));
        }
        return new MockResponse().setResponseCode(404);
    }

    /** "all mods" in the data's order, "most recent" newest first, "most downloads" most first. */
    private MockResponse list(String option, int page) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(mods);
        if ("most recent".equals(option)) {
            sorted.sort(Comparator.comparing((JSONObject mod) -> mod.optString("date")).reversed());
        } else if ("most downloads".equals(option)) {
            sorted.sort(Comparator.comparingInt((JSONObject mod) -> mod.optInt("downloads")).reversed());
        } else if (!"all mods".equals(option)) {
            return new MockResponse().setResponseCode(400);
        }
        int from = Math.min(page * PAGE_SIZE, sorted.size());
        return json(new JSONObject().put("mods",
                new JSONArray(sorted.subList(from, Math.min(from + PAGE_SIZE, sorted.size())))));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static Buffer read(String resource) throws IOException {
        try (InputStream in = ModsApiStandIn.class.getResourceAsStream("/" + resource)) {
            Buffer buffer = new Buffer();
            buffer.writeAll(Okio.source(in));
            return buffer;
        }
    }
}
