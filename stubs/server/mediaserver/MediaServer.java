/*
 * Stand-in for the media server the app talks to (the address in PREF_KEY_IP_ADDRESS), which
 * can't be had: POST /login, GET /media, POST /metadata and the tus endpoint /media_upload
 * (tus-java-server in embedded Jetty), on 127.0.0.1. It keeps its users, uploads (in a temp
 * folder) and metadata for as long as it runs; GET /media_upload/<id> gives an upload's bytes
 * back. Tests start it in their own JVM.
 */
package mediaserver;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import me.desair.tus.server.TusFileUploadService;
import me.desair.tus.server.upload.UploadInfo;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs two servlets on one Jetty context: tus requests under /media_upload go to the tus service,
 * and all other paths go to api(), which dispatches by method and path. The two share state
 * through the fields. The tus servlet records the path of each upload it creates. login() hands
 * out tokens. media() joins each finished upload to its owner through the token in the upload's
 * tus metadata, and to a /metadata form through its groupId. Call start() before address(), and
 * stop() last.
 */
public class MediaServer {
    /**
     * The number of items on each page of the /media list. For example, page 2 shows items 20 to
     * 39.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Port 0 lets the OS pick a free port, so address() is only meaningful after start() has bound
     * the connector.
     */
    private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    private final File folder;
    private final TusFileUploadService tus;
    // token -> user name
    private final Map<String, String> users = new ConcurrentHashMap<>();
    // upload paths ("/media_upload/<id>") in the order they were created
    private final List<String> uploads = new CopyOnWriteArrayList<>();
    // group id -> the last /metadata form for it
    private final Map<String, Map<String, String>> groups = new ConcurrentHashMap<>();

    private MediaServer() throws Exception {
        folder = Files.createTempDirectory("mediaserver").toFile();
        // withDownloadFeature is what makes a GET on an upload's path return its stored bytes.
        tus = new TusFileUploadService()
                .withUploadUri("/media_upload")
                .withStoragePath(folder.getAbsolutePath())
                .withDownloadFeature();
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new HttpServlet() {
            // service(), not doPost: HEAD and PATCH (or POST with X-HTTP-Method-Override) reach tus
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // Asking for the body sends "100 Continue" at once: the JDK's HttpURLConnection,
                // used here in place of Android's, throws when a final answer comes first, as tus
                // gives to the empty PATCH that resumes an upload whose bytes are all sent.
                req.getInputStream().available();
                tus.process(req, resp);
                // tus sends Location only when it creates an upload. Only the path is kept,
                // because getUploadInfo in media() is looked up by the URI path, not by the full
                // URL.
                String location = resp.getHeader("Location");
                if (resp.getStatus() == 201 && location != null) {
                    uploads.add(URI.create(location).getPath());
                }
            }
        }, "/media_upload/*");
        context.addServlet(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                try {
                    api(req, resp);
                } catch (JSONException e) {
                    // service() may only throw IOException or ServletException, so JSON errors are
                    // wrapped to reach Jetty.
                    throw new IOException(e);
                }
            }
        }, "/");
        server.setHandler(context);
    }

    public static MediaServer start() throws Exception {
        MediaServer mediaServer = new MediaServer();
        mediaServer.server.start();
        return mediaServer;
    }

    public String address() {
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
        FileUtils.deleteDirectory(folder);
    }

    private void api(HttpServletRequest req, HttpServletResponse resp) throws IOException, JSONException {
        // With the "/" mapping, the servlet path holds the whole request path, so it can be
        // compared with "/login" and the others.
        String path = req.getServletPath();
        if ("POST".equals(req.getMethod()) && path.equals("/login")) {
            login(req, resp);
        } else if ("GET".equals(req.getMethod()) && path.equals("/media")) {
            media(req, resp);
        } else if ("POST".equals(req.getMethod()) && path.equals("/metadata")) {
            // A missing field is stored as "", because ConcurrentHashMap rejects null values. A
            // form without group_id is filed under "", and a later form for the same group
            // replaces the earlier one.
            Map<String, String> form = new ConcurrentHashMap<>();
            for (String key : new String[]{"group_id", "resource_id", "text", "title"}) {
                String value = req.getParameter(key);
                form.put(key, value == null ? "" : value);
            }
            groups.put(form.get("group_id"), form);
            send(resp, 200, new JSONObject().put("status", "success"));
        } else {
            resp.sendError(404);
        }
    }

    private void login(HttpServletRequest req, HttpServletResponse resp) throws IOException, JSONException {
        String username = req.getParameter("username");
        String password = req.getParameter("password");
        // Any pair of non-empty name and password is accepted. Each login adds a new token, so one
        // user can hold several.
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            send(resp, 401, new JSONObject().put("message", "invalid user name or password"));
            return;
        }
        // A random UUID without its hyphens, giving 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        users.put(token, username);
        send(resp, 200, new JSONObject().put("token", token));
    }

    private void media(HttpServletRequest req, HttpServletResponse resp) throws IOException, JSONException {
        // An authkey that is missing or that no login issued gives 401.
        String user = req.getParameter("authkey") == null ? null : users.get(req.getParameter("authkey"));
        if (user == null) {
            send(resp, 401, new JSONObject().put("message", "unknown authkey"));
            return;
        }
        JSONArray list = new JSONArray();
        for (String path : uploads) {
            UploadInfo info;
            try {
                // An upload whose info can't be read is left out of the list rather than failing
                // the whole request.
                info = tus.getUploadInfo(path);
            } catch (Exception e) {
                continue;
            }
            Map<String, String> meta = info == null ? null : info.getMetadata();
            // An upload is listed only when it is complete and was sent with a token that belongs
            // to the same user name. This also covers uploads sent under another of that user's
            // tokens, while an unknown token is left out.
            if (meta == null || info.isUploadInProgress() || !user.equals(users.get(meta.get("token")))) {
                continue;
            }
            String groupId = meta.getOrDefault("groupId", "");
            Map<String, String> group = groups.getOrDefault(groupId, Map.of());
            // The last path segment serves as both _id and resource_id.
            String id = path.substring(path.lastIndexOf('/') + 1);
            list.put(new JSONObject()
                    .put("_id", id)
                    .put("createdDate", Instant.ofEpochMilli(info.getCreationTimestamp()).toString())
                    .put("file_size", info.getLength())
                    .put("filename", meta.getOrDefault("filename", ""))
                    .put("offset", info.getOffset())
                    .put("resource_id", id)
                    .put("status", "complete")
                    .put("user_id", user)
                    .put("mediaPath", meta.getOrDefault("mediaPath", ""))
                    .put("group_id", groupId)
                    .put("title", group.getOrDefault("title", ""))
                    .put("metadata_text", group.getOrDefault("text", "")));
        }
        // page_no defaults to 1. A value that isn't a number throws NumberFormatException out of
        // the servlet.
        int page = req.getParameter("page_no") == null ? 1 : Integer.parseInt(req.getParameter("page_no"));
        JSONArray pageItems = new JSONArray();
        // With 45 matching items, page 3 takes indexes 40 to 44. Page 0 starts at -20, so the i >=
        // 0 test stops the loop at once and the page is empty.
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < list.length() && i < page * PAGE_SIZE; i++) {
            pageItems.put(list.get(i));
        }
        send(resp, 200, new JSONObject().put("media_list", pageItems));
    }

    private static void send(HttpServletResponse resp, int status, JSONObject body) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json");
        // The encoding has to be set before getWriter is called, or the writer ignores it.
        resp.setCharacterEncoding("UTF-8");
        resp.getWriter().write(body.toString());
    }
}
