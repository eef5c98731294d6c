package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers (every host the code names answers the same paths here), with a
 * small data set of its own: categories, diseases in Russian and English, English procedures,
 * drug names, news posts with likes per device id, and the statistics events it receives. It
 * serves the placeholder images that images_dir points at. Requests are POSTs whose form values
 * are, in order, the arguments after the URL in Post.execute.
 * Start: java stubs/server/stubserver/StubServer.java [port]   (8080 by default)
 */
public class StubServer {
    private static final String[][] CATEGORIES = {{"1", "Болезни органов дыхания"}, {"2", "Болезни сердца и сосудов"}, {"3", "Болезни органов пищеварения"}, {"4", "Кожные болезни"}};
    // id, category, name, description, symptoms
    private static final String[][] DISEASES = {
            {"1", "1", "Бронхит", "Воспаление слизистой оболочки бронхов.", "Кашель, мокрота, температура, слабость."},
            {"2", "1", "Пневмония", "Воспаление лёгочной ткани, чаще бактериальное.", "Высокая температура, кашель, одышка."},
            {"3", "2", "Гипертония", "Стойкое повышение артериального давления.", "Головная боль, шум в ушах, мелькание мушек."},
            {"4", "2", "Стенокардия", "Приступы боли за грудиной из-за нехватки кровотока в сердце.", "Давящая боль за грудиной при нагрузке."},
            {"5", "3", "Гастрит", "Воспаление слизистой оболочки желудка.", "Боль в верхней части живота, изжога, тошнота."},
            {"6", "4", "Псориаз", "Хроническое незаразное заболевание кожи.", "Красные шелушащиеся бляшки, зуд."},
            {"101", "1", "Asthma", "A chronic disease of the airways.", "Wheezing, shortness of breath, cough."},
            {"102", "1", "Influenza", "An acute viral infection of the respiratory tract.", "Fever, aches, cough, fatigue."},
            {"103", "2", "Arrhythmia", "An irregular heartbeat.", "Palpitations, dizziness."},
            {"104", "3", "Gastroenteritis", "Inflammation of the stomach and intestines.", "Diarrhoea, vomiting, cramps."},
            {"105", "4", "Eczema", "An inflammatory skin condition.", "Itching, dry and red skin."},
            {"106", "2", "Hypotension", "Low blood pressure.", "Dizziness, fainting, weakness."}};
    // id, category, name, description
    private static final String[][] PROCEDURES = {
            {"201", "1", "Inhalation", "Breathing in a medicine as vapour or aerosol."},
            {"202", "2", "Electrocardiography", "Recording the electrical activity of the heart."},
            {"203", "3", "Gastroscopy", "Looking at the stomach lining through a thin tube."},
            {"204", "4", "Phototherapy", "Treating the skin with ultraviolet light."}};
    private static final String[] DRUGS = {"аспирин", "парацетамол", "ибупрофен", "но-шпа", "aspirin", "paracetamol"};
    // title, preview, link: the articles a search finds when no disease matches
    private static final String[][] ARTICLES = {
            {"Как укрепить иммунитет", "Сон, движение и питание против простуды", "https://articles.example/immunity"},
            {"Витамины зимой", "Какие витамины нужны в холодное время года", "https://articles.example/vitamins"}};
    private static final int POSTS = 25;

    private final long updated = System.currentTimeMillis();
    private final Map<Integer, Set<String>> likes = new HashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The statistics events received, as "register.php RUN device-id" or "set_stat.php SEARCH device-id". */
    public List<String> events() {
        return events;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/images/")) {
                body = image(path.substring(8));
                type = "image/png";
            } else {
                List<String> args = new ArrayList<>();
                Map<String, String> form = new HashMap<>();
                String query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : query.split("&")) {
                    if (pair.isEmpty())
                        continue;
                    int eq = pair.indexOf('=');
                    String value = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8");
                    args.add(value);
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), value);
                }
                Object answer = answer(path, args, form, "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/");
                body = answer == null ? new byte[0] : json(answer).getBytes(StandardCharsets.UTF_8);
                if (answer == null && !path.endsWith(".php")) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
            }
        } catch (RuntimeException e) {
            body = json(map("Error", "bad request")).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object answer(String path, List<String> args, Map<String, String> form, String imagesDir) {
        String arg = args.isEmpty() ? "" : args.get(0);
        if (path.endsWith("/register.php") || path.endsWith("/set_stat.php")) {
            String event = path.substring(path.lastIndexOf('/') + 1) + " " + form.get("event") + " " + form.get("device_id");
            events.add(event);
            System.out.println("stat: " + event);
            return null;
        }
        if (path.endsWith("/disease/getNames"))
            return map("status", 1, "is_update", updated > Long.parseLong(arg), "diseases", diseases(null, null));
        if (path.endsWith("/disease/search")) {
            List<Object> found = diseases(null, arg.toLowerCase());
            if (!found.isEmpty())
                return map("status", 1, "diseases", found);
            List<Object> posts = new ArrayList<>();
            for (String[] a : ARTICLES)
                if (!arg.isEmpty() && (a[0] + " " + a[1]).toLowerCase().contains(arg.toLowerCase()))
                    posts.add(map("post_title", a[0], "preview", a[1], "permalink", a[2]));
            return posts.isEmpty() ? map("status", 0) : map("status", 2, "posts", posts, "yandex", false);
        }
        if (path.endsWith("/disease/getCategories")) {
            List<Object> list = new ArrayList<>();
            for (String[] c : CATEGORIES)
                list.add(map("id", Integer.parseInt(c[0]), "name", c[1]));
            return map("status", 1, "categories", list);
        }
        if (path.endsWith("/disease/getDiseasesByCategoryId"))
            return map("status", 1, "diseases", diseases(arg, null));
        if (path.endsWith("/getDiseaseById") || path.endsWith("/getProcedureById")) {
            String[][] table = path.endsWith("/getDiseaseById") ? DISEASES : PROCEDURES;
            for (String[] d : table)
                if (d[0].equals(arg))
                    return map("status", 1, "id", Integer.parseInt(d[0]), "name", d[2], "description", d[3],
                            "symptoms", d.length > 4 ? d[4] : "", "category", Integer.parseInt(d[1]),
                            "images_dir", imagesDir, "images", Arrays.asList("item" + d[0] + ".png"),
                            "blocks", Arrays.asList(map("header", d.length > 4 ? "Лечение / Treatment" : "How it is done",
                                    "data", d[2] + ": " + d[3])));
            return map("status", 0);
        }
        if (path.endsWith("/procedures/getNames") || path.endsWith("/procedures/getProceduresByCategoryId") || path.endsWith("/procedures/search")) {
            List<Object> list = new ArrayList<>();
            for (String[] p : PROCEDURES)
                if (path.endsWith("getNames") || (path.endsWith("search") ? p[2].toLowerCase().contains(arg.toLowerCase()) : p[1].equals(arg)))
                    list.add(map("id", Integer.parseInt(p[0]), "name", p[2], "category", Integer.parseInt(p[1])));
            boolean fresh = !path.endsWith("getNames") || updated > Long.parseLong(arg);
            return map("status", 1, "is_update", fresh, "procedures", list);
        }
        if (path.endsWith("/drugs/getNames"))
            return map("status", 1, "is_update", updated > Long.parseLong(arg), "names", Arrays.asList(DRUGS));
        if (path.endsWith("/lenta/getNames")) {
            String before = args.get(1);
            List<Object> list = new ArrayList<>();
            for (int id = POSTS; id >= 1 && list.size() < 20; id--)
                if (before.equals("0") || postDate(id).compareTo(before) < 0)
                    list.add(map("id", id, "header", postTitle(id), "description", "Коротко о главном, выпуск " + id,
                            "date", postDate(id), "image", "post" + id + ".png", "likes_count", likes(id, null), "user_like", likes(id, arg)));
            return map("images_dir", imagesDir, "articles", list);
        }
        if (path.endsWith("/lenta/getArticleById")) {
            int id = Integer.parseInt(arg);
            if (id < 1 || id > POSTS)
                return map("status", 0);
            List<Object> blocks = new ArrayList<>();
            blocks.add(map("header", "Что важно знать", "description", "Главное о теме выпуска " + id + ".", "image", "block" + id + ".png"));
            blocks.add(map("header", "Совет врача", "description", "Обратитесь к врачу, если симптомы не проходят.", "image", ""));
            return map("status", 1, "article_id", id, "header", postTitle(id), "date", postDate(id), "grand_image", "post" + id + ".png",
                    "images_dir", imagesDir, "likes_count", likes(id, null), "user_like", likes(id, args.get(1)), "blocks", blocks);
        }
        if (path.endsWith("/lenta/getCancelAddLike")) {
            int id = Integer.parseInt(arg);
            Set<String> set = likes.computeIfAbsent(id, k -> new HashSet<>());
            if (!set.remove(args.get(1)))
                set.add(args.get(1));
            return map("status", 1, "likes_count", likes(id, null), "user_like", likes(id, args.get(1)));
        }
        return null;
    }

    /** Diseases of one category (or all), whose names contain the text (or all). */
    private List<Object> diseases(String category, String text) {
        List<Object> list = new ArrayList<>();
        for (String[] d : DISEASES)
            if ((category == null || d[1].equals(category)) && (text == null || (!text.isEmpty() && d[2].toLowerCase().contains(text))))
                list.add(map("id", Integer.parseInt(d[0]), "name", d[2]));
        return list;
    }

    /** Without a device: the post's like count, a few of its own plus the devices'; with one: 1 when it liked. */
    private int likes(int id, String device) {
        Set<String> set = likes.getOrDefault(id, Collections.<String>emptySet());
        return device == null ? id % 7 + set.size() : set.contains(device) ? 1 : 0;
    }

    private static String postTitle(int id) {
        return "Новость здоровья №" + id;
    }

    private static String postDate(int id) {
        return String.format("2026-11-%02d %02d:00:00", 1 + id / 2, 8 + id % 2 * 6);
    }

    /** A plain placeholder: one solid circle, its colour taken from the name. */
    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xdde3ea));
        g.fillRect(0, 0, 320, 180);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillOval(110, 40, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) o)
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            return sb.append(']').toString();
        }
        if (o instanceof String)
            return '"' + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
        return String.valueOf(o);
    }
}
