package stubserver;

import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static stubserver.ReplacementServer.data;

/**
 * The replacement server's side of the legacy signed requests (com.telrotro.www.net.RequestManager, on
 * HttpConstants.HTTP_REQUEST_URI_DOMAIN): news categories, summaries and their detail, favourites per
 * legacy userId, feedback and SMS. Each carries the default headers and a sign header, checked with the
 * scheme of com.norrotro.network.security.SignUtil and DESCoder. Replies are shaped as model.Status
 * {status, msg, data}; the SMS reply as SmsResponseData {code, message, data}.
 */
class Legacy {

    /** The signed headers, in the order SignUtil sorts their names (String.compareTo). */
    private static final String[] SIGNED = {"channel", "deviceType", "location", "networkType", "osVersion",
            "protocolVersion", "screenSize", "timestamp", "userId", "version"};
    private static final String DES_KEY = "YOUR_DES_KEY";
    private static final int PAGE = 10;

    static void install(ReplacementServer server) {
        final State state = server.state;
        seed(state);
        signed(server, "/catagorys", c -> state.categories);
        signed(server, "/summaries/", c -> {
            String rest = c.path.substring("/summaries/".length());
            if (rest.startsWith("detail/")) {
                Summary summary = summary(state, rest.substring("detail/".length()));
                return data("categoryId", summary.categoryId, "summaryInfoId", summary.id, "summaryTitle", summary.summaryTitle,
                        "isCollected", favourites(state, c).contains(summary.id) ? 1 : -1);
            }
            List<Summary> list = new ArrayList<>();
            for (Summary summary : state.summaries) {
                if (summary.categoryId.equals(rest)) {
                    list.add(summary);
                }
            }
            return data("summary", page(state, c, list));
        });
        signed(server, "/getFavorites", c -> {
            List<Summary> list = new ArrayList<>();
            for (String id : favourites(state, c)) {
                list.add(summary(state, id));
            }
            return page(state, c, list);
        });
        signed(server, "/addFavorite", c -> {
            Summary summary = summary(state, Call.text(Call.object(c.fields.get("json")), "summaryId"));
            if (!favourites(state, c).contains(summary.id)) {
                favourites(state, c).add(0, summary.id);
            }
            return null;
        });
        signed(server, "/removeFavorite", c -> {
            favourites(state, c).remove(Call.text(Call.object(c.fields.get("json")), "summaryId"));
            return null;
        });
        signed(server, "/help/feedback", c -> {
            String detail = Call.text(Call.object(c.fields.get("json")), "detail");
            if (detail == null || detail.trim().isEmpty()) {
                throw new Refusal("Please write your feedback first");
            }
            String userId = String.valueOf(c.header("userId"));
            state.feedback.add(new State.Feedback(userId.matches("\\d{1,9}") ? Integer.parseInt(userId) : 0, detail));
            return null;
        });
        signed(server, "/code/send_sms", c -> {
            String phone = Accounts.phone(c.fields.get("phoneNumber"));
            state.sendSms(phone);
            return String.valueOf(state.userByPhone(phone) != null ? 1 : 0);
        });
    }

    /** Registers a legacy path whose handler returns the reply's data, after the signature check. */
    private static void signed(ReplacementServer server, String path, final ReplacementServer.Handler handler) {
        final boolean sms = path.equals("/code/send_sms");
        server.legacy(path, c -> {
            JsonObject reply = new JsonObject();
            int code = 0;
            String message = "ok";
            try {
                if (!sign(c).equals(c.header("sign"))) {
                    throw new Refusal("The request signature is not valid");
                }
                Object data = handler.handle(c);
                if (data != null) {
                    reply.add("data", ReplacementServer.GSON.toJsonTree(data));
                }
            } catch (Refusal refusal) {
                code = 1;
                message = refusal.getMessage();
                ReplacementServer.log("refused " + c.path + ": " + message);
            }
            reply.addProperty(sms ? "code" : "status", code);
            reply.addProperty(sms ? "message" : "msg", message);
            return ReplacementServer.Raw.json(reply);
        });
    }

    /** Base64(DES/ECB/PKCS5Padding(the signed header values joined), key = the key string's first 8 bytes). */
    static String sign(Call c) {
        StringBuilder values = new StringBuilder();
        for (String key : SIGNED) {
            values.append(c.header(key));
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(ReplacementServer.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(values.toString().getBytes(ReplacementServer.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> favourites(State state, Call c) {
        String userId = String.valueOf(c.header("userId"));
        if (!state.favourites.containsKey(userId)) {
            state.favourites.put(userId, new ArrayList<String>());
        }
        return state.favourites.get(userId);
    }

    private static Summary summary(State state, String id) throws Refusal {
        for (Summary summary : state.summaries) {
            if (summary.id.equals(id)) {
                return summary;
            }
        }
        throw new Refusal("No such summary: " + id);
    }

    /** Up to PAGE summaries after the one named by currentId (from the start without one), with isCollected. */
    private static List<JsonObject> page(State state, Call c, List<Summary> list) {
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(c.fields.get("currentId"))) {
                from = i + 1;
            }
        }
        List<JsonObject> page = new ArrayList<>();
        for (Summary summary : list.subList(from, Math.min(list.size(), from + PAGE))) {
            JsonObject json = ReplacementServer.GSON.toJsonTree(summary).getAsJsonObject();
            json.addProperty("isCollected", favourites(state, c).contains(summary.id) ? 1 : -1);
            page.add(json);
        }
        return page;
    }

    private static void seed(State state) {
        String[][] categories = {{"1", "出行攻略"}, {"2", "本地生活"}};
        for (String[] item : categories) {
            Category category = new Category();
            category.id = item[0];
            category.title = item[1];
            category.categoryAttr = 3;
            state.categories.add(category);
        }
        String[][] summaries = {{"1", "机场接送怎么约车最省心"}, {"1", "夜间出行安全须知"}, {"1", "拼车出行的几个小技巧"},
                {"2", "周末城市骑行路线"}, {"2", "老城区美食地图"}};
        long now = System.currentTimeMillis();
        for (int i = 0; i < summaries.length; i++) {
            Summary summary = new Summary();
            summary.id = String.valueOf(101 + i);
            summary.categoryId = summaries[i][0];
            summary.summaryTitle = summaries[i][1];
            summary.createTime = summary.publishTime = now - i * 3600000L;
            state.summaries.add(summary);
        }
    }

    /** model.Category */
    public static class Category {
        public String id;
        public String title;
        public int categoryAttr;
    }

    /** model.Summary, newest first in State.summaries. */
    public static class Summary {
        public String id;
        public String categoryId;
        public String summaryTitle;
        public long createTime;
        public long publishTime;
    }
}
