// Part of the server replacement (see BackEnd): the accounts, exercise records, counters, sinks and
// catalogues it keeps while it runs, and the rules each request is answered by.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class State {

    private static final Pattern ID = Pattern.compile("[A-Za-z0-9]+");
    private static final Pattern EMAIL = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAY_COUNT = Pattern.compile("\"title\":\"((?:[^\"\\\\]|\\\\.)*)\",\"count\":(-?\\d+)");
    /** The daily goal of level n is n times this. */
    static final int GOAL_SECONDS_PER_LEVEL = 600;

    private static final class Account {
        String pw, email, key, token = "", device = "";
        int timezone;
        boolean verified;
        long downloadedBytes;
        final TreeMap<LocalDate, Day> days = new TreeMap<>();
    }

    private static final class Day {
        long count, kcal, distance, time;
        String level = "1";
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> playCounts = new TreeMap<>();
    private final Map<String, int[]> sensors = new HashMap<>();
    private final List<String[]> mails = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final List<String> errorMails = new ArrayList<>();
    private final List<String> appVersions = new ArrayList<>();
    private final List<String[]> movies = new ArrayList<>();
    private final List<String[]> music = new ArrayList<>();
    private String movieVersion = "", musicVersion = "";

    /**
     * Reads the catalogue: tab-separated lines of app versions, movies, music and registered
     * sensors.
     */
    State(File catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath())) {
            String[] f = line.split("\t");
            switch (f[0]) {
                case "app_version": appVersions.add(f[1]); break;
                case "movie_version": movieVersion = f[1]; break;
                case "music_version": musicVersion = f[1]; break;
                case "movie": movies.add(f); break;
                case "music": music.add(f); break;
                case "sensor": sensors.put(f[1].toUpperCase(Locale.ROOT), new int[]{Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])}); break;
            }
        }
    }

    private static Map<String, Object> answer(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> fail(String reason) {
        return answer("result", "FAIL", "reason", reason);
    }

    private static String km(long metres) {
        return String.format(Locale.ROOT, "%.2f", metres / 1000.0);
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private Account account(Map<String, String> p) {
        return p.get("id") == null ? null : accounts.get(p.get("id"));
    }

    private LocalDate today(Map<String, String> p, Account account) {
        int hours = Math.max(-18, Math.min(18, number(p.get("timezone"), account.timezone)));
        return LocalDate.now(ZoneOffset.ofHours(hours));
    }

    private void mail(String to, String subject, String body) {
        mails.add(new String[]{to, subject, body});
        System.out.println("[server replacement] mail to " + to + ": " + subject + " - " + body);
    }

    synchronized Map<String, Object> versionCheck(Map<String, String> p) {
        String version = p.get("version");
        if (version == null) {
            return answer("result", "FAIL");
        }
        return appVersions.contains(version) ? answer("result", "SUCCESS") : fail("Service_err_005");
    }

    synchronized Map<String, Object> signUp(Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        String email = p.getOrDefault("email", "");
        if (!ID.matcher(id).matches()) {
            return fail("service_err_010");
        }
        if (!EMAIL.matcher(email).matches()) {
            return fail("service_err_011");
        }
        if (accounts.containsKey(id)) {
            return fail("service_err_007");
        }
        Account account = new Account();
        account.pw = p.getOrDefault("pw", "");
        account.email = email;
        account.key = UUID.randomUUID().toString();
        account.timezone = number(p.get("timezone"), 0);
        accounts.put(id, account);
        mail(email, "Verify your email", "https://www.vrserver.example:4443/vr_cycle/email_Verify?id=" + id + "&key=" + account.key);
        return answer("result", "SUCCESS");
    }

    synchronized String verifyEmail(Map<String, String> p) {
        Account account = account(p);
        if (account == null || !account.key.equals(p.get("key"))) {
            return "<html><body><p>This link is not valid.</p></body></html>";
        }
        account.verified = true;
        return "<html><body><p>Your email is verified. You can log in now.</p></body></html>";
    }

    synchronized Map<String, Object> login(Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        Account account = accounts.get(id);
        if (!ID.matcher(id).matches()) {
            return fail("service_err_010");
        }
        if (account == null) {
            return fail("service_err_001");
        }
        if (!account.pw.equals(p.get("pw"))) {
            return fail("service_err_002");
        }
        if (!account.verified) {
            return fail("service_err_003");
        }
        account.token = p.getOrDefault("token", "");
        account.device = p.getOrDefault("device_brand", "") + " " + p.getOrDefault("device_model", "");
        account.timezone = number(p.get("timezone"), account.timezone);
        long distance = 0;
        for (Day day : account.days.values()) {
            distance += day.distance;
        }
        return answer("result", "SUCCESS", "data", answer("distance", km(distance), "email", account.email));
    }

    synchronized Map<String, Object> findAccount(Map<String, String> p) {
        for (Map.Entry<String, Account> entry : accounts.entrySet()) {
            if (entry.getValue().email.equalsIgnoreCase(p.getOrDefault("email", ""))) {
                mail(entry.getValue().email, "Your account", "ID: " + entry.getKey() + ", password: " + entry.getValue().pw);
                return answer("result", "SUCCESS");
            }
        }
        return fail("service_err_004");
    }

    synchronized Map<String, Object> withdraw(Map<String, String> p) {
        Account account = account(p);
        if (account == null) {
            return fail("service_err_001");
        }
        if (!account.pw.equals(p.get("pw"))) {
            return fail("service_err_002");
        }
        accounts.remove(p.get("id"));
        return answer("result", "SUCCESS");
    }

    /**
     * A day counts as achieved when its exercise time reaches the goal of the level it was saved
     * with. Points are one per minute plus ten per achieved day.
     */
    synchronized Map<String, Object> achievement(Map<String, String> p) {
        Account account = account(p);
        if (account == null) {
            return fail("service_err_001");
        }
        long achieved = 0, minutes = 0;
        for (Day day : account.days.values()) {
            minutes += day.time / 60;
            if (day.time >= number(day.level, 1) * GOAL_SECONDS_PER_LEVEL) {
                achieved++;
            }
        }
        return answer("result", "SUCCESS", "data", answer("point", String.valueOf(minutes + 10 * achieved), "achivement", String.valueOf(achieved)));
    }

    synchronized Map<String, Object> today(Map<String, String> p) {
        Account account = account(p);
        if (account == null) {
            return fail("service_err_001");
        }
        Day day = account.days.getOrDefault(today(p, account), new Day());
        Map<String, Object> goals = new LinkedHashMap<>();
        for (int level = 1; level <= 5; level++) {
            goals.put(String.valueOf(level), answer("ex_count", String.valueOf(level * GOAL_SECONDS_PER_LEVEL)));
        }
        return answer("result", "SUCCESS",
                "data", answer("ex_count", String.valueOf(day.count), "ex_time", String.valueOf(day.time),
                        "ex_kcal", String.valueOf(day.kcal), "ex_distance", km(day.distance)),
                "goal_data", goals);
    }

    synchronized Map<String, Object> month(Map<String, String> p) {
        Account account = account(p);
        if (account == null) {
            return fail("service_err_001");
        }
        Map<String, Object> days = new LinkedHashMap<>();
        for (Map.Entry<LocalDate, Day> entry : account.days.entrySet()) {
            if (entry.getKey().toString().startsWith(p.getOrDefault("month", "") + "-")) {
                days.put(String.valueOf(entry.getKey().getDayOfMonth()), answer("ex_time", String.valueOf(entry.getValue().time)));
            }
        }
        return answer("result", "SUCCESS", "data", days);
    }

    /**
     * Adds the session to the user's local day; answers that day's totals, time in minutes and
     * distance in km, as the main screen shows them.
     */
    synchronized Map<String, Object> saveExercise(Map<String, String> p) {
        Account account = account(p);
        if (account == null) {
            return fail("service_err_001");
        }
        int count = number(p.get("ex_count"), -1), kcal = number(p.get("ex_kcal"), -1);
        int distance = number(p.get("ex_distance"), -1), time = number(p.get("ex_time"), -1);
        if (count < 0 || kcal < 0 || distance < 0 || time < 0) {
            return fail("service_err_000");
        }
        Day day = account.days.computeIfAbsent(today(p, account), date -> new Day());
        day.count += count;
        day.kcal += kcal;
        day.distance += distance;
        day.time += time;
        day.level = p.getOrDefault("ex_level", day.level);
        return answer("result", "SUCCESS", "data", answer("ex_count", String.valueOf(day.count), "ex_kcal", String.valueOf(day.kcal),
                "ex_distance", km(day.distance), "ex_time", String.valueOf(day.time / 60)));
    }

    synchronized Map<String, Object> playCounts(String json) {
        Matcher m = PLAY_COUNT.matcher(json);
        boolean any = false;
        while (m.find()) {
            playCounts.merge(m.group(1), Integer.parseInt(m.group(2)), Integer::sum);
            any = true;
        }
        return any ? answer("result", "SUCCESS") : fail("service_err_000");
    }

    synchronized Map<String, Object> downloadedBytes(Map<String, String> p) {
        Account account = account(p);
        if (account == null) {
            return fail("service_err_001");
        }
        account.downloadedBytes += number(p.get("size"), 0);
        return answer("result", "SUCCESS");
    }

    synchronized Map<String, Object> calibration(Map<String, String> p) {
        int[] xyz = sensors.get(p.getOrDefault("uu_id", "").toUpperCase(Locale.ROOT));
        if (xyz == null) {
            return answer("result", "F", "reason", "service_err_001");
        }
        return answer("result", "S", "data", answer("x", xyz[0], "y", xyz[1], "z", xyz[2]));
    }

    synchronized Map<String, Object> log(String text) {
        logs.add(text);
        return answer("result", "SUCCESS");
    }

    synchronized Map<String, Object> errorMail(String body) {
        errorMails.add(body);
        System.out.println("[server replacement] error report: " + body);
        return answer("result", "SUCCESS");
    }

    /**
     * A client with an older list version gets the whole list (reason service_err_005); sizes and
     * images come from the files themselves.
     */
    synchronized Map<String, Object> movieList(Map<String, String> p) throws IOException {
        if (movieVersion.equals(p.get("version"))) {
            return answer("result", "SUCCESS");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String[] m : movies) {
            String title = m[1];
            data.put(String.valueOf(data.size()), answer("title", title, "aviname", title, "description", m[4],
                    "image", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(BackEnd.HOME, "files/" + title + ".png").toPath())),
                    "type", m[2], "playtime", m[3],
                    "length", String.valueOf(new File(BackEnd.HOME, "files/movies/" + title + ".mp4").length()),
                    "length_2k", String.valueOf(new File(BackEnd.HOME, "files/movies_2k/" + title + ".mp4").length())));
        }
        return answer("result", "FAIL", "reason", "service_err_005", "version", movieVersion, "data", data);
    }

    synchronized Map<String, Object> musicList(Map<String, String> p) {
        if (musicVersion.equals(p.get("version"))) {
            return answer("result", "SUCCESS");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String[] m : music) {
            data.put(String.valueOf(data.size()), answer("title", m[1], "singer", m[2], "playtime", Integer.parseInt(m[3]),
                    "music_bpm", Integer.parseInt(m[4]), "starttime", Integer.parseInt(m[5]),
                    "length", new File(BackEnd.HOME, "files/music/" + m[1] + ".mp3").length()));
        }
        return answer("result", "FAIL", "reason", "service_err_005", "version", musicVersion, "data", data);
    }

    /** The mails sent to an address, newest last: what the user would find in the inbox. */
    public synchronized Map<String, Object> mailBox(Map<String, String> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String[] mail : mails) {
            if (mail[0].equalsIgnoreCase(p.getOrDefault("email", ""))) {
                data.put(String.valueOf(data.size()), answer("subject", mail[1], "body", mail[2]));
            }
        }
        return answer("result", "SUCCESS", "data", data);
    }

    synchronized String rankingPage(Map<String, String> p) {
        List<Map.Entry<String, Account>> users = new ArrayList<>(accounts.entrySet());
        users.sort((a, b) -> Long.compare(totalTime(b.getValue()), totalTime(a.getValue())));
        StringBuilder page = new StringBuilder("<html><body><h1>Ranking</h1><ol>");
        for (Map.Entry<String, Account> user : users) {
            String mark = user.getKey().equals(p.get("id")) ? " (you)" : "";
            page.append("<li>").append(user.getKey()).append(mark).append(": ").append(totalTime(user.getValue()) / 60).append(" min</li>");
        }
        return page.append("</ol></body></html>").toString();
    }

    private static long totalTime(Account account) {
        long time = 0;
        for (Day day : account.days.values()) {
            time += day.time;
        }
        return time;
    }

    synchronized String recordPage(Map<String, String> p) {
        Account account = account(p);
        StringBuilder page = new StringBuilder("<html><body><h1>My records</h1><table>");
        if (account != null) {
            for (Map.Entry<LocalDate, Day> entry : account.days.descendingMap().entrySet()) {
                Day day = entry.getValue();
                page.append("<tr><td>").append(entry.getKey()).append("</td><td>").append(day.time / 60).append(" min</td><td>")
                        .append(day.kcal).append(" kcal</td><td>").append(km(day.distance)).append(" km</td></tr>");
            }
        }
        return page.append("</table></body></html>").toString();
    }

    /** The push token the account's last login sent. */
    public synchronized String token(String id) {
        return accounts.containsKey(id) ? accounts.get(id).token : null;
    }

    /** The error reports received so far. */
    public synchronized List<String> errorMails() {
        return new ArrayList<>(errorMails);
    }

    /** How often a movie title was played, as the play-count requests reported it. */
    public synchronized int playCount(String title) {
        return playCounts.getOrDefault(title, 0);
    }
}
