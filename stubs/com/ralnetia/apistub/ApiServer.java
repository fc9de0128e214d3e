/*
 * Stand-in for the app's API server, which can't be had here: a small HTTP server on this
 * machine's loopback that answers the paths URLBuilder builds under /mobile/v4, in the shapes the
 * app's parsers read, computed from a JSON data file (stubs/api-data.json). Registrations,
 * accounts and votes are kept in memory.
 *
 * Start: java ... com.ralnetia.apistub.ApiServer PORT DATA_FILE (see the README).
 */
package com.ralnetia.apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {

    private static final String PREFIX = "/mobile/v4/";

    private final JSONObject data;
    private final long startedAt = System.currentTimeMillis() / 1000;
    private final long todayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    private final Map<Integer, JSONObject> sports = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> tournaments = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> teams = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> players = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> events = new LinkedHashMap<>();
    /** Kept state: votes per event, devices by uuid, accounts by e-mail and by token. */
    private final Map<Integer, int[]> votes = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> accountsByToken = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private HttpServer server;

    public ApiServer(JSONObject data) throws JSONException {
        this.data = data;
        index(data.getJSONArray("sports"), sports);
        index(data.getJSONArray("categories"), categories);
        index(data.getJSONArray("tournaments"), tournaments);
        index(data.getJSONArray("teams"), teams);
        index(data.getJSONArray("players"), players);
        index(data.getJSONArray("events"), events);
    }

    private static void index(JSONArray array, Map<Integer, JSONObject> into) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            into.put(array.getJSONObject(i).getInt("id"), array.getJSONObject(i));
        }
    }

    public static ApiServer load(String dataFile) throws IOException, JSONException {
        return new ApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
    }

    /** Listens on 127.0.0.1 at port (0 picks a free one) and returns the base URL for the app. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/v4";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ApiServer apiServer = load(args.length > 1 ? args[1] : "stubs/api-data.json");
        String base = apiServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + base);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(PREFIX)) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] p = path.substring(PREFIX.length()).split("/");
            JSONObject body = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
                body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            }
            Object answer = route(p, body);
            if (answer instanceof Reply) {
                Reply r = (Reply) answer;
                reply(exchange, r.status, r.type, r.body);
            } else if (answer == null) {
                reply(exchange, 404, "application/json", "{\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(exchange, 400, "application/json", JSONObject.quote(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + ("image/png".equals(type) ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply error(int status, Object json) {
            return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String[] p, JSONObject body) throws JSONException {
        String a = p[0];
        int n = p.length;
        switch (a) {
            case "list":
                if (n == 3 && p[1].equals("live")) {
                    return sportPayload(p[2], filter(p[2], e -> e.getString("status").equals("inprogress")));
                }
                if (n == 3 && p[1].equals("popular")) {
                    return sportPayload(p[2], filter(p[2], e -> day(e, 0).equals(LocalDate.now())));
                }
                if (n == 5 && p[1].equals("scheduled")) {
                    int category = Integer.parseInt(p[3]);
                    LocalDate date = LocalDate.parse(p[4]);
                    return sportPayload(p[2], filter(p[2], e -> day(e, 0).equals(date)
                            && (category == 0 || categoryOf(e).getInt("id") == category)));
                }
                if (n == 5 && p[1].equals("categories")) {
                    return categoriesOfDay(p[2], LocalDate.parse(p[3]), Integer.parseInt(p[4]));
                }
                if ((n == 5 || n == 6) && p[1].equals("eventdates")) {
                    return eventDates(p[2], p[3], Integer.parseInt(p[n - 1]));
                }
                if (n == 3 && p[1].equals("default-tournaments")) {
                    return defaultTournaments(p[2]);
                }
                return null;
            case "event":
                return event(Integer.parseInt(p[1]), n > 2 ? p[2] : "", n > 3 ? p[3] : "", body);
            case "team":
                return team(Integer.parseInt(p[1]), p[2]);
            case "player":
                JSONObject player = players.get(Integer.parseInt(p[1]));
                if (player == null) {
                    return null;
                }
                return p[2].equals("image") ? png(0x607d8b) : playerDetails(player);
            case "tournament":
                return tournament(Integer.parseInt(p[1]), p);
            case "unique-tournament":
                return goalScorers(Integer.parseInt(p[1]), Integer.parseInt(p[3]));
            case "sport":
                return p[2].equals("categories") ? sportCategories(p[1]) : sportTeams(p[1]);
            case "category":
                return categoryTournaments(Integer.parseInt(p[1]));
            case "app":
                if (p[1].equals("info")) {
                    return data.optJSONObject("info");
                }
                return register(body, p[1].equals("register"));
            case "user":
                return user(p[1], p[2]);
            case "auth":
                return auth(p[2], body);
            case "map":
                return map(p[1], Integer.parseInt(p[2]));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- events and sports

    private interface EventTest {
        boolean test(JSONObject event) throws JSONException;
    }

    private List<JSONObject> filter(String sportSlug, EventTest test) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : events.values()) {
            if ((sportSlug == null || sportOf(e).getString("slug").equals(sportSlug)) && test.test(e)) {
                found.add(e);
            }
        }
        found.sort((x, y) -> {
            try {
                return Long.compare(startTimestamp(x), startTimestamp(y));
            } catch (JSONException ex) {
                return 0;
            }
        });
        return found;
    }

    /** Start of an event: in progress ones began minutesAgo before the server started, else day and time. */
    private long startTimestamp(JSONObject e) throws JSONException {
        if (e.has("minutesAgo")) {
            return Math.max(todayStart, startedAt - 60L * e.getInt("minutesAgo"));
        }
        String[] time = e.optString("time", "12:00").split(":");
        return todayStart + 86400L * e.optInt("day") + 3600L * Integer.parseInt(time[0]) + 60L * Integer.parseInt(time[1]);
    }

    private LocalDate day(JSONObject e, int offsetSeconds) throws JSONException {
        if (offsetSeconds == 0) {
            return java.time.Instant.ofEpochSecond(startTimestamp(e)).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return java.time.Instant.ofEpochSecond(startTimestamp(e) + offsetSeconds).atZone(ZoneOffset.UTC).toLocalDate();
    }

    private JSONObject tournamentOf(JSONObject e) throws JSONException {
        return tournaments.get(e.getInt("tournament"));
    }

    private JSONObject categoryOf(JSONObject e) throws JSONException {
        return categories.get(tournamentOf(e).getInt("category"));
    }

    private JSONObject sportOf(JSONObject e) throws JSONException {
        return sportBySlug(categoryOf(e).getString("sport"));
    }

    private JSONObject sportBySlug(String slug) throws JSONException {
        for (JSONObject s : sports.values()) {
            if (s.getString("slug").equals(slug)) {
                return s;
            }
        }
        return null;
    }

    /** The S payload: one sport, its tournaments with their events; empty when there are none. */
    private JSONObject sportPayload(String slug, List<JSONObject> list) throws JSONException {
        JSONObject sport = sportBySlug(slug);
        JSONObject payload = new JSONObject();
        if (sport == null) {
            return payload;
        }
        payload.put("sport", new JSONObject().put("id", sport.getInt("id")).put("slug", slug));
        payload.put("rows", sport.optInt("rows", 1));
        Map<Integer, JSONObject> byTournament = new LinkedHashMap<>();
        for (JSONObject e : list) {
            JSONObject t = tournamentOf(e);
            JSONObject entry = byTournament.get(t.getInt("id"));
            if (entry == null) {
                JSONObject c = categoryOf(e);
                entry = new JSONObject()
                        .put("tournament", new JSONObject().put("id", t.getInt("id")).put("uniqueId", t.getInt("uniqueId")).put("name", t.getString("name")))
                        .put("category", new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("flag", c.getString("flag")))
                        .put("events", new JSONArray());
                if (e.has("season")) {
                    entry.put("season", new JSONObject().put("id", e.getInt("season")));
                }
                byTournament.put(t.getInt("id"), entry);
            }
            entry.getJSONArray("events").put(eventJson(e));
        }
        payload.put("tournaments", new JSONArray(byTournament.values()));
        return payload;
    }

    private JSONObject teamJson(int id) throws JSONException {
        JSONObject team = teams.get(id);
        JSONObject json = new JSONObject().put("id", id).put("name", team.getString("name"));
        if (team.has("subTeams")) {
            JSONArray subTeams = new JSONArray();
            for (int i = 0; i < team.getJSONArray("subTeams").length(); i++) {
                JSONObject sub = players.get(team.getJSONArray("subTeams").getInt(i));
                subTeams.put(new JSONObject().put("id", sub.getInt("id")).put("name", sub.getString("name")));
            }
            json.put("subTeams", subTeams);
        }
        return json;
    }

    private JSONObject eventJson(JSONObject e) throws JSONException {
        JSONObject home = e.optJSONObject("homeScore");
        JSONObject away = e.optJSONObject("awayScore");
        int winner = 0;
        if (e.getString("status").equals("finished") && home != null && away != null) {
            int h = home.optInt("current");
            int w = away.optInt("current");
            winner = h > w ? 1 : h < w ? 2 : 3;
        }
        JSONObject json = new JSONObject()
                .put("id", e.getInt("id"))
                .put("status", new JSONObject().put("type", e.getString("status")))
                .put("statusDescription", e.optString("statusDescription"))
                .put("startTimestamp", startTimestamp(e))
                .put("cardsCode", e.optString("cardsCode", "00"))
                .put("winnerCode", winner)
                .put("aggregatedWinnerCode", 0)
                .put("visible", true)
                .put("hasHighlights", e.has("highlights"))
                .put("firstToServe", e.optInt("firstToServe"))
                .put("lastPeriod", e.optString("lastPeriod"))
                .put("webUrl", "")
                .put("homeTeam", teamJson(e.getInt("home")))
                .put("awayTeam", teamJson(e.getInt("away")));
        if (home != null) {
            json.put("homeScore", home).put("awayScore", away);
        } else {
            json.put("homeScore", new JSONObject()).put("awayScore", new JSONObject());
        }
        if (e.has("sportPeriods")) {
            json.put("sportPeriods", e.get("sportPeriods"));
        }
        return json;
    }

    private Object event(int id, String what, String more, JSONObject body) throws JSONException {
        JSONObject e = events.get(id);
        if (e == null) {
            return null;
        }
        switch (what) {
            case "details":
                return details(e);
            case "incidents":
                return incidents(e);
            case "head2head":
                int home = e.getInt("home");
                int away = e.getInt("away");
                return sportPayload(sportOf(e).getString("slug"), filter(null, x ->
                        (x.getInt("home") == home && x.getInt("away") == away) || (x.getInt("home") == away && x.getInt("away") == home)));
            case "lineups":
                if (more.equals("image")) {
                    return e.optBoolean("hasLineupsImage") ? png(0x66bb6a) : null;
                }
                return hasLineups(e) ? lineups(e) : null;
            case "statistics":
                return e.optJSONObject("statistics");
            case "highlights":
                return e.optJSONArray("highlights") == null ? new JSONArray() : e.getJSONArray("highlights");
            case "vote":
                int[] count = votesOf(e);
                String vote = body == null ? "" : body.optString("vote");
                if (vote.equals("1")) {
                    count[0]++;
                } else if (vote.equalsIgnoreCase("X")) {
                    count[1]++;
                } else if (vote.equals("2")) {
                    count[2]++;
                } else {
                    return Reply.error(400, new JSONObject().put("message", "vote is 1, X or 2"));
                }
                return voteJson(count);
            default:
                return null;
        }
    }

    private int[] votesOf(JSONObject e) throws JSONException {
        int[] count = votes.get(e.getInt("id"));
        if (count == null) {
            JSONObject given = e.optJSONObject("votes");
            count = given == null ? new int[3] : new int[]{given.optInt("vote1"), given.optInt("voteX"), given.optInt("vote2")};
            votes.put(e.getInt("id"), count);
        }
        return count;
    }

    private static JSONObject voteJson(int[] count) throws JSONException {
        return new JSONObject().put("vote1", count[0]).put("voteX", count[1]).put("vote2", count[2]);
    }

    private boolean hasLineups(JSONObject e) throws JSONException {
        return !e.getString("status").equals("notstarted")
                && teams.get(e.getInt("home")).has("formation") && teams.get(e.getInt("away")).has("formation");
    }

    private JSONObject details(JSONObject e) throws JSONException {
        List<JSONObject> one = Collections.singletonList(e);
        JSONObject tournament = tournamentOf(e);
        JSONObject json = new JSONObject()
                .put("game", sportPayload(sportOf(e).getString("slug"), one))
                .put("vote", voteJson(votesOf(e)))
                .put("hasLineups", hasLineups(e))
                .put("hasLineupsImage", e.optBoolean("hasLineupsImage"))
                .put("hasStandings", e.has("season") && tournament.has("seasons"))
                .put("hasStatistics", e.has("statistics"))
                .put("hasComments", false)
                .put("hasInnings", false)
                .put("hasHighlights", e.has("highlights"));
        if (e.has("odds")) {
            json.put("odds", e.getJSONObject("odds"));
        }
        return json;
    }

    private JSONArray incidents(JSONObject e) throws JSONException {
        JSONArray given = e.optJSONArray("incidents");
        JSONArray out = new JSONArray();
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject incident = new JSONObject(given.getJSONObject(i).toString());
            for (String key : new String[]{"player", "assist1", "playerIn", "playerOut"}) {
                if (incident.has(key) && incident.get(key) instanceof Integer) {
                    JSONObject player = players.get(incident.getInt(key));
                    incident.put(key, new JSONObject().put("id", player.getInt("id")).put("name", player.getString("name")));
                }
            }
            out.put(incident);
        }
        return out;
    }

    private JSONObject lineups(JSONObject e) throws JSONException {
        JSONObject json = new JSONObject();
        for (String side : new String[]{"home", "away"}) {
            JSONObject team = teams.get(e.getInt(side));
            JSONArray list = new JSONArray();
            int position = 1;
            for (JSONObject player : players.values()) {
                if (player.optInt("team") == team.getInt("id")) {
                    list.put(new JSONObject()
                            .put("id", player.getInt("id"))
                            .put("player", new JSONObject().put("id", player.getInt("id")).put("name", player.getString("name")))
                            .put("shirtNumber", player.optInt("shirtNumber"))
                            .put("position", position)
                            .put("substitute", position > 11)
                            .put("positionName", player.optString("position")));
                    position++;
                }
            }
            json.put(side, list).put(side + "Formation", team.getString("formation"));
        }
        return json;
    }

    // ---------------------------------------------------------------- lists of a sport

    private JSONArray categoriesOfDay(String slug, LocalDate date, int offset) throws JSONException {
        Map<Integer, JSONObject> byCategory = new LinkedHashMap<>();
        for (JSONObject e : filter(slug, x -> day(x, offset).equals(date))) {
            JSONObject c = categoryOf(e);
            JSONObject entry = byCategory.get(c.getInt("id"));
            if (entry == null) {
                entry = new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("flag", c.getString("flag"))
                        .put("liveEvents", 0).put("totalEvents", 0).put("totalVideos", 0).put("tournamentIds", new JSONArray());
                byCategory.put(c.getInt("id"), entry);
            }
            entry.put("totalEvents", entry.getInt("totalEvents") + 1);
            if (e.getString("status").equals("inprogress")) {
                entry.put("liveEvents", entry.getInt("liveEvents") + 1);
            }
            if (e.has("highlights")) {
                entry.put("totalVideos", entry.getInt("totalVideos") + 1);
            }
            JSONArray ids = entry.getJSONArray("tournamentIds");
            if (!ids.toString().matches(".*\\b" + e.getInt("tournament") + "\\b.*")) {
                ids.put(e.getInt("tournament"));
            }
        }
        return new JSONArray(byCategory.values());
    }

    private JSONObject eventDates(String slug, String month, int offset) throws JSONException {
        JSONObject dates = new JSONObject();
        for (JSONObject e : filter(slug, x -> day(x, offset).toString().startsWith(month))) {
            String key = day(e, offset).toString();
            if (!dates.has(key)) {
                dates.put(key, new JSONArray());
            }
            JSONArray ids = dates.getJSONArray(key);
            boolean listed = false;
            for (int i = 0; i < ids.length(); i++) {
                listed |= ids.getInt(i) == e.getInt("tournament");
            }
            if (!listed) {
                ids.put(e.getInt("tournament"));
            }
        }
        return dates;
    }

    private JSONArray defaultTournaments(String mcc) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : tournaments.values()) {
            JSONArray codes = categories.get(t.getInt("category")).optJSONArray("mcc");
            for (int i = 0; codes != null && i < codes.length(); i++) {
                if (String.valueOf(codes.getInt(i)).equals(mcc)) {
                    out.put(new JSONObject().put("categoryId", t.getInt("category")).put("tournamentId", t.getInt("id")));
                }
            }
        }
        return out;
    }

    private JSONArray sportCategories(String slug) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : categories.values()) {
            if (c.getString("sport").equals(slug)) {
                out.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("flag", c.getString("flag")));
            }
        }
        return out;
    }

    private JSONArray categoryTournaments(int category) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject t : tournaments.values()) {
            if (t.getInt("category") == category) {
                out.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")).put("uniqueId", t.getInt("uniqueId")));
            }
        }
        return out;
    }

    private JSONArray sportTeams(String slug) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : categories.values()) {
            if (!c.getString("sport").equals(slug)) {
                continue;
            }
            JSONArray list = new JSONArray();
            for (JSONObject t : teams.values()) {
                if (t.getInt("category") == c.getInt("id")) {
                    list.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name")).put("priority", t.optInt("priority")));
                }
            }
            if (list.length() > 0) {
                out.put(new JSONObject().put("category", new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                        .put("flag", c.getString("flag"))).put("teams", list));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- teams, players, tournaments

    private Object team(int id, String what) throws JSONException {
        JSONObject team = teams.get(id);
        if (team == null) {
            return null;
        }
        String slug = categories.get(team.getInt("category")).getString("sport");
        switch (what) {
            case "logo":
                return png(0x1565c0 + 0x101010 * (id % 8));
            case "details":
                return new JSONObject().put("id", id).put("name", team.getString("name")).put("sport", new JSONObject().put("slug", slug));
            case "events":
                return sportPayload(slug, filter(slug, e -> plays(e, id)));
            case "lastnext":
                JSONObject json = new JSONObject();
                List<JSONObject> last = filter(slug, e -> plays(e, id) && e.getString("status").equals("finished"));
                List<JSONObject> next = filter(slug, e -> plays(e, id) && e.getString("status").equals("notstarted"));
                if (!last.isEmpty()) {
                    json.put("last", sportPayload(slug, last));
                }
                if (!next.isEmpty()) {
                    json.put("next", sportPayload(slug, next));
                }
                return json;
            default:
                return null;
        }
    }

    private static boolean plays(JSONObject e, int team) throws JSONException {
        return e.getInt("home") == team || e.getInt("away") == team;
    }

    private JSONObject playerDetails(JSONObject player) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "name", "position", "weight", "height", "shirtNumber", "dateOfBirth", "preferredFoot", "nationality", "flag"}) {
            json.put(key, player.opt(key));
        }
        return json;
    }

    private Object tournament(int id, String[] p) throws JSONException {
        JSONObject t = tournaments.get(id);
        if (t == null) {
            return null;
        }
        String slug = categories.get(t.getInt("category")).getString("sport");
        if (p[2].equals("seasons")) {
            JSONArray out = new JSONArray();
            JSONArray seasons = t.optJSONArray("seasons");
            for (int i = 0; seasons != null && i < seasons.length(); i++) {
                JSONObject s = seasons.getJSONObject(i);
                int season = s.getInt("id");
                boolean hasEvents = !filter(slug, e -> e.getInt("tournament") == id && e.optInt("season") == season).isEmpty();
                out.put(new JSONObject(s.toString()).put("hasEvents", hasEvents).put("hasStandings", hasEvents)
                        .put("hasGoalScorers", hasEvents && slug.equals("football")));
            }
            return out;
        }
        int season = Integer.parseInt(p[3]);
        List<JSONObject> seasonEvents = filter(slug, e -> e.getInt("tournament") == id && e.optInt("season") == season);
        if (p[4].equals("events")) {
            return sportPayload(slug, seasonEvents);
        }
        return standings(t, slug, seasonEvents);
    }

    /** A table counted from the season's finished events: 3 points a win, 1 a draw. */
    private JSONArray standings(JSONObject t, String slug, List<JSONObject> seasonEvents) throws JSONException {
        Map<Integer, int[]> rows = new LinkedHashMap<>(); // played, won, drawn, lost, scored, conceded
        List<Integer> live = new ArrayList<>();
        for (JSONObject e : seasonEvents) {
            for (String side : new String[]{"home", "away"}) {
                if (!rows.containsKey(e.getInt(side))) {
                    rows.put(e.getInt(side), new int[6]);
                }
            }
            if (e.getString("status").equals("inprogress")) {
                live.add(e.getInt("home"));
                live.add(e.getInt("away"));
            }
            if (!e.getString("status").equals("finished")) {
                continue;
            }
            int h = e.getJSONObject("homeScore").getInt("current");
            int a = e.getJSONObject("awayScore").getInt("current");
            count(rows.get(e.getInt("home")), h, a);
            count(rows.get(e.getInt("away")), a, h);
        }
        List<Map.Entry<Integer, int[]>> order = new ArrayList<>(rows.entrySet());
        order.sort((x, y) -> {
            int byPoints = Integer.compare(points(y.getValue()), points(x.getValue()));
            return byPoints != 0 ? byPoints : Integer.compare(y.getValue()[4] - y.getValue()[5], x.getValue()[4] - x.getValue()[5]);
        });
        JSONArray tableRows = new JSONArray();
        int position = 1;
        for (Map.Entry<Integer, int[]> row : order) {
            int[] r = row.getValue();
            tableRows.put(new JSONObject()
                    .put("team", new JSONObject().put("id", row.getKey()).put("name", teams.get(row.getKey()).getString("name")))
                    .put("position", position++)
                    .put("isLive", live.contains(row.getKey()))
                    .put("totalFields", new JSONObject().put("matches", String.valueOf(r[0])).put("wins", String.valueOf(r[1]))
                            .put("draws", String.valueOf(r[2])).put("losses", String.valueOf(r[3]))
                            .put("goals", r[4] + ":" + r[5]).put("points", String.valueOf(points(r)))));
        }
        JSONObject table = new JSONObject()
                .put("name", t.getString("name"))
                .put("updatedAt", java.time.OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString().replace("Z", "+00:00"))
                .put("sport", new JSONObject().put("slug", slug))
                .put("tableKeysOrder", new JSONArray().put("matches").put("wins").put("draws").put("losses").put("goals").put("points"))
                .put("totalTableKeys", new JSONObject().put("matches", "P").put("wins", "W").put("draws", "D").put("losses", "L")
                        .put("goals", "Goals").put("points", "PTS"))
                .put("tableRows", tableRows);
        return new JSONArray().put(table);
    }

    private static void count(int[] row, int scored, int conceded) {
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
    }

    private static int points(int[] row) {
        return 3 * row[1] + row[2];
    }

    /** Goals from the goal incidents of the season's finished and running events in every tournament of the unique one, own goals left out. */
    private Object goalScorers(int uniqueId, int season) throws JSONException {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject x : tournaments.values()) {
            if (x.getInt("uniqueId") == uniqueId) {
                ids.add(x.getInt("id"));
            }
        }
        if (ids.isEmpty()) {
            return null;
        }
        Map<Integer, int[]> goals = new LinkedHashMap<>(); // goals, matches
        for (JSONObject e : filter(null, x -> ids.contains(x.getInt("tournament")) && x.optInt("season") == season
                && !x.getString("status").equals("notstarted"))) {
            List<Integer> scoredHere = new ArrayList<>();
            JSONArray incidents = e.optJSONArray("incidents");
            for (int i = 0; incidents != null && i < incidents.length(); i++) {
                JSONObject incident = incidents.getJSONObject(i);
                if (incident.getString("incidentType").equals("goal") && !incident.optString("from").equals("owngoal")) {
                    int player = incident.getInt("player");
                    int[] g = goals.computeIfAbsent(player, k -> new int[2]);
                    g[0]++;
                    if (!scoredHere.contains(player)) {
                        scoredHere.add(player);
                        g[1]++;
                    }
                }
            }
        }
        List<Map.Entry<Integer, int[]>> order = new ArrayList<>(goals.entrySet());
        order.sort((x, y) -> Integer.compare(y.getValue()[0], x.getValue()[0]));
        JSONArray scorers = new JSONArray();
        int rank = 0;
        int previous = -1;
        for (int i = 0; i < order.size(); i++) {
            int[] g = order.get(i).getValue();
            if (g[0] != previous) {
                rank = i + 1;
                previous = g[0];
            }
            JSONObject player = players.get(order.get(i).getKey());
            JSONObject team = teams.get(player.getInt("team"));
            scorers.put(new JSONObject()
                    .put("player", new JSONObject().put("id", player.getInt("id")).put("name", player.getString("name")))
                    .put("team", new JSONObject().put("id", team.getInt("id")).put("name", team.getString("name")))
                    .put("goals", g[0]).put("matches", g[1]).put("rank", rank));
        }
        return new JSONObject().put("scorers", scorers);
    }

    private Object map(String kind, int id) throws JSONException {
        if (kind.equals("team")) {
            JSONObject team = teams.get(id);
            return team == null ? null : new JSONObject().put("team", new JSONObject().put("id", id).put("name", team.getString("name"))
                    .put("sport", categories.get(team.getInt("category")).getString("sport")));
        }
        return events.containsKey(id) ? new JSONObject().put("newId", id) : null;
    }

    // ---------------------------------------------------------------- devices and accounts

    private static List<Object> list(JSONObject body, String key) throws JSONException {
        List<Object> out = new ArrayList<>();
        JSONArray array = body.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.get(i));
        }
        return out;
    }

    /** register keeps what the device sent, and links the device to the account its token names; feedback is kept as sent. */
    private synchronized Object register(JSONObject body, boolean register) throws JSONException {
        String uuid = body.optString("uuid");
        JSONObject device = devices.get(uuid);
        if (device == null) {
            device = new JSONObject().put("id", UUID.nameUUIDFromBytes(uuid.getBytes(StandardCharsets.UTF_8)).toString()).put("uuid", uuid);
            devices.put(uuid, device);
        }
        if (!register) {
            feedback.add(body);
        } else {
            for (String key : new String[]{"events", "teams", "pinnedLeagues"}) {
                device.put(key, new JSONArray(list(body, key)));
            }
            JSONObject provider = body.optJSONObject("provider");
            JSONObject account = provider == null ? null : accountsByToken.get(provider.optString("accessToken"));
            if (account != null) {
                device.put("account", account.getString("email"));
                if (!account.has("devices") || !account.getJSONArray("devices").toString().contains("\"" + uuid + "\"")) {
                    account.append("devices", uuid);
                }
                // A device that changed its lists ("sync") or the account's first device sets the
                // account's lists; the others are marked to get them from sync.
                if (body.optBoolean("sync") || !account.has("events")) {
                    for (String key : new String[]{"events", "teams", "pinnedLeagues"}) {
                        account.put(key, device.getJSONArray(key));
                    }
                    JSONArray marked = new JSONArray();
                    JSONArray all = account.getJSONArray("devices");
                    for (int i = 0; i < all.length(); i++) {
                        if (!all.getString(i).equals(uuid)) {
                            marked.put(all.getString(i));
                        }
                    }
                    account.put("devicesToSync", marked);
                }
            }
        }
        return new JSONObject().put("id", device.getString("id"));
    }

    /** The feedback the app has sent, oldest first. */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private synchronized Object user(String who, String what) throws JSONException {
        JSONObject device = null;
        for (JSONObject d : devices.values()) {
            if (d.getString("uuid").equals(who) || d.getString("id").equals(who)) {
                device = d;
            }
        }
        if (device == null) {
            return null;
        }
        if (what.equals("share")) {
            return new JSONObject().put("shared", true);
        }
        JSONObject account = device.has("account") ? accounts.get(device.getString("account")) : null;
        // the devices that have not yet taken the account's last change; a sync takes it
        JSONArray toSync = account == null ? new JSONArray() : account.getJSONArray("devicesToSync");
        if (what.equals("sync")) {
            for (int i = toSync.length() - 1; i >= 0; i--) {
                if (toSync.getString(i).equals(device.getString("uuid"))) {
                    toSync.remove(i);
                }
            }
        }
        JSONObject json = new JSONObject()
                .put("id", device.getString("id"))
                .put("points", 0)
                .put("hasAds", true)
                .put("shareLink", "http://127.0.0.1/share/" + device.getString("id"))
                .put("adsRemovedUntilTimestamp", 0)
                .put("shareInstallCount", 0)
                .put("devicesToSync", toSync);
        if (what.equals("sync")) {
            JSONObject source = account != null ? account : device;
            for (String key : new String[]{"events", "teams", "pinnedLeagues"}) {
                json.put(key, source.optJSONArray(key) == null ? new JSONArray() : source.getJSONArray(key));
            }
        }
        return json;
    }

    private synchronized Object auth(String what, JSONObject body) throws JSONException {
        String email = body.optString("email").trim().toLowerCase(java.util.Locale.US);
        JSONObject account = accounts.get(email);
        if (what.equals("register")) {
            if (email.isEmpty() || body.optString("password").isEmpty()) {
                return Reply.error(400, new JSONArray().put(new JSONObject().put("message", "E-mail and password are required")));
            }
            if (account != null) {
                return Reply.error(400, new JSONArray().put(new JSONObject().put("message", "This e-mail is already signed up")));
            }
            account = new JSONObject().put("email", email).put("password", body.optString("password"))
                    .put("fullName", body.optString("fullName")).put("token", UUID.randomUUID().toString());
            accounts.put(email, account);
            accountsByToken.put(account.getString("token"), account);
        } else if (account == null || !account.getString("password").equals(body.optString("password"))) {
            return Reply.error(401, new JSONObject().put("message", "Wrong e-mail or password"));
        }
        return new JSONObject().put("fullName", account.getString("fullName")).put("token", account.getString("token"));
    }

    // ---------------------------------------------------------------- images

    /** A 64x64 PNG of one colour. */
    private static Reply png(int rgb) {
        int size = 64;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + 3 * size);
            for (int x = 0; x < size; x++) {
                raw[row + 1 + 3 * x] = (byte) (rgb >> 16);
                raw[row + 2 + 3 * x] = (byte) (rgb >> 8);
                raw[row + 3 + 3 * x] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length + 64];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(out, "IEND", new byte[0]);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
