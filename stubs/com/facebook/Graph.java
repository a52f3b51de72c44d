// Part of the Facebook SDK stand-in (not an SDK class): the in-memory Graph API that GraphRequest and the login
// stand-in talk to, in place of graph.facebook.com. Its user, the pages the user manages and the user's groups
// come from a data file: the file named by the system property "facebook.graph", else facebook_graph.json on
// the class path (stubs/data). It issues the user token at login and page tokens on request, answers
// node reads (/me, /{id}, ?fields=access_token), /me/accounts, /me/groups, and creates live videos
// (POST /{id}/live_videos) with a stream URL on the file's ingest address, checking tokens and permissions.
package com.facebook;

import android.os.Bundle;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.FacebookResponse;

public final class Graph {
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, AccessToken> userTokens = new HashMap<>();
    private static final Map<String, String> pageTokens = new HashMap<>();
    private static final Map<String, JSONArray> liveVideos = new HashMap<>();
    private static JSONObject data;
    private static long nextId = 1;

    private static synchronized JSONObject data() {
        if (data == null) {
            String file = System.getProperty("facebook.graph");
            try (InputStream in = file != null ? new FileInputStream(file)
                    : Graph.class.getResourceAsStream("/facebook_graph.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                data = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException | NullPointerException e) {
                throw new IllegalStateException("Facebook graph data not readable", e);
            }
        }
        return data;
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder("EAA");
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // The login dialog: the user grants the permissions asked for, with public_profile.
    public static synchronized AccessToken logIn(Collection<String> permissions) {
        Set<String> granted = new HashSet<>(permissions);
        granted.add("public_profile");
        long now = System.currentTimeMillis();
        AccessToken token = new AccessToken(newToken(), data().optString("app_id"),
                data().optJSONObject("user").optString("id"), granted, Collections.emptySet(),
                Collections.emptySet(), "WEB_VIEW", new Date(now + 60L * 24 * 3600 * 1000), new Date(now),
                new Date(now + 90L * 24 * 3600 * 1000));
        userTokens.put(token.e, token);
        return token;
    }

    public static synchronized AccessToken token(String accessToken) {
        return userTokens.get(accessToken);
    }

    private static JSONObject find(String key, String id) {
        JSONArray nodes = data().optJSONArray(key);
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            if (id.equals(nodes.optJSONObject(i).optString("id"))) {
                return nodes.optJSONObject(i);
            }
        }
        return null;
    }

    private static String pageToken(String pageId) {
        String token = pageTokens.get(pageId);
        if (token == null) {
            token = newToken();
            pageTokens.put(pageId, token);
        }
        return token;
    }

    private static FacebookResponse error(int code, String message) {
        return new FacebookResponse("(#" + code + ") " + message, null);
    }

    public static synchronized FacebookResponse request(String accessToken, String method, String graphPath,
            Bundle parameters) {
        Uri uri = Uri.parse("https://graph.invalid/" + graphPath.replaceFirst("^/+", ""));
        Bundle params = new Bundle(parameters);
        for (String name : uri.getQueryParameterNames()) {
            params.putString(name, uri.getQueryParameter(name));
        }
        AccessToken user = userTokens.get(accessToken);
        String tokenPage = null;
        for (Map.Entry<String, String> entry : pageTokens.entrySet()) {
            if (entry.getValue().equals(accessToken)) {
                tokenPage = entry.getKey();
            }
        }
        // Expiry is never checked, so a token past its expiration date still works; the Graph API
        // answers an expired token with error 190.
        if (user == null && tokenPage == null) {
            return error(190, "Invalid OAuth access token.");
        }
        String userId = data().optJSONObject("user").optString("id");
        String[] path = uri.getPath().replaceFirst("^/+", "").split("/");
        String id = "me".equals(path[0]) ? (user != null ? userId : tokenPage) : path[0];
        String edge = path.length > 1 ? path[1] : "";
        try {
            JSONObject node = id.equals(userId) ? data().optJSONObject("user") : find("pages", id);
            boolean isGroup = node == null && find("groups", id) != null;
            if (node == null) {
                node = find("groups", id);
            }
            if (node == null) {
                return error(803, "Some of the aliases you requested do not exist: " + id);
            }
            if (edge.isEmpty() && "GET".equals(method)) {
                // The whole node comes back whatever fields asks for; the Graph API returns only
                // the requested fields, or a default few.
                JSONObject result = new JSONObject(node.toString());
                String fields = params.getString("fields", "");
                if (Arrays.asList(fields.split(",")).contains("access_token") && find("pages", id) != null) {
                    if (user == null) {
                        return error(200, "Requires a user access token");
                    }
                    result.put("access_token", pageToken(id));
                }
                return new FacebookResponse(null, result);
            }
            // Any user token will do; the Graph API also needs the pages_show_list permission.
            if ("accounts".equals(edge) && "GET".equals(method) && id.equals(userId) && user != null) {
                JSONArray pages = data().optJSONArray("pages");
                JSONArray list = new JSONArray();
                int limit = Integer.parseInt(params.getString("limit", "25"));
                for (int i = 0; pages != null && i < pages.length() && i < limit; i++) {
                    JSONObject page = new JSONObject(pages.getJSONObject(i).toString());
                    list.put(page.put("access_token", pageToken(page.getString("id"))));
                }
                // No paging object is added, so entries past limit can't be reached, where the
                // Graph API gives cursors to the next page.
                return new FacebookResponse(null, new JSONObject().put("data", list));
            }
            if ("groups".equals(edge) && "GET".equals(method) && id.equals(userId) && user != null) {
                JSONArray groups = data().optJSONArray("groups");
                JSONArray list = new JSONArray();
                int limit = Integer.parseInt(params.getString("limit", "25"));
                for (int i = 0; groups != null && i < groups.length() && i < limit; i++) {
                    list.put(groups.getJSONObject(i));
                }
                return new FacebookResponse(null, new JSONObject().put("data", list));
            }
            if ("live_videos".equals(edge)) {
                // A user's own live video needs only a user token here, without the publish_video
                // permission the Graph API asks for.
                boolean allowed = isGroup ? user != null && user.b.contains("publish_to_groups")
                        : id.equals(userId) ? user != null : id.equals(tokenPage);
                if (!allowed) {
                    return error(200, "Permissions error");
                }
                JSONArray videos = liveVideos.get(id);
                if (videos == null) {
                    videos = new JSONArray();
                    liveVideos.put(id, videos);
                }
                if ("GET".equals(method)) {
                    return new FacebookResponse(null, new JSONObject().put("data", videos));
                }
                String videoId = String.valueOf(9000000000000000L + nextId++);
                String streamKey = videoId + "?s_sw=0&s_vt=api-s&a=" + newToken().substring(3, 27);
                JSONObject video = new JSONObject().put("id", videoId)
                        .put("stream_url", data().optString("ingest") + streamKey)
                        .put("secure_stream_url", data().optString("ingest") + streamKey)
                        .put("status", params.getString("status", "UNPUBLISHED"))
                        .put("title", params.getString("title", ""))
                        .put("description", params.getString("description", ""));
                videos.put(video);
                return new FacebookResponse(null, new JSONObject().put("id", videoId)
                        .put("stream_url", video.getString("stream_url"))
                        .put("secure_stream_url", video.getString("secure_stream_url")));
            }
            return error(100, "Unsupported " + method + " request: /" + uri.getPath());
        } catch (JSONException | NumberFormatException e) {
            return error(100, e.getMessage());
        }
    }
}
