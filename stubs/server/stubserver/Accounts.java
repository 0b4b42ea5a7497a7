package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.ReplacementServer.data;

/**
 * The replacement server's account endpoints: SMS code, log-in and sign-up, role, profile, pictures,
 * cities, car types and the update check.
 */
class Accounts {

    static void install(final ReplacementServer server) {
        final State state = server.state;

        server.http("/code/send_sms", c -> {
            String phone = phone(c.str("phoneNumber"));
            state.sendSms(phone);
            return data("is_register", state.userByPhone(phone) != null ? 1 : 0);
        });
        server.http("/user/login", c -> signIn(state, c, false));
        server.http("/user/register", c -> signIn(state, c, true));

        server.http("/user/set_role", c -> {
            User user = c.user();
            int role = (int) c.num("role");
            if (role != 1 && role != 2) {
                throw new Refusal("Please choose driver or passenger");
            }
            user.role = role;
            user.lastestUpdateTime = System.currentTimeMillis();
            return profile(user);
        });

        server.http("/user/set_profile", c -> {
            User user = c.user();
            int carType = (int) c.num("carType");
            State.Series series = state.series(carType);
            if (carType != 0 && series == null) {
                throw new Refusal("Unknown car type");
            }
            // Only what the request carries changes: a field left out (null, or 0 for numbers) keeps its value.
            user.nickName = text(c, "nickName", user.nickName);
            user.name = text(c, "name", user.name);
            user.city = text(c, "city", user.city);
            user.homeTown = text(c, "home_town", user.homeTown);
            user.job = text(c, "job", user.job);
            user.company = text(c, "company", user.company);
            user.school = text(c, "school", user.school);
            user.height = text(c, "height", user.height);
            user.interests = text(c, "interests", user.interests);
            user.hauntArea = text(c, "hauntArea", user.hauntArea);
            user.profile = text(c, "profile", user.profile);
            user.constellation = text(c, "constellation", user.constellation);
            user.wxNumber = text(c, "wx_number", user.wxNumber);
            user.jpushToken = text(c, "jpushToken", user.jpushToken);
            user.carCity = text(c, "carCity", user.carCity);
            user.carNumber = text(c, "carNumber", user.carNumber);
            if (c.param.has("emotionState")) {
                user.emotionState = (int) c.num("emotionState");
            }
            if (c.num("sex") != 0) {
                user.sex = (int) c.num("sex");
            }
            if (c.num("birthday") != 0) {
                user.birthday = (long) c.num("birthday");
                user.age = age(user.birthday);
            }
            int role = (int) c.num("role");
            if (role == 1 || role == 2) {
                user.role = role;
            }
            if (series != null) {
                user.carType = carType;
                user.carTypeDetail = new User.CarTypeDetail();
                user.carTypeDetail.brand = series.brand.brand_name;
                user.carTypeDetail.series = series.series_name;
            }
            if (c.param.get("photos") != null && c.param.get("photos").isJsonArray()) {
                user.photoArray = new ArrayList<>();
                for (JsonElement photo : c.param.getAsJsonArray("photos")) {
                    user.photoArray.add(photo.getAsString());
                }
            }
            user.headPortrait = text(c, "headPortrait",
                    user.photoArray == null || user.photoArray.isEmpty() ? user.headPortrait : user.photoArray.get(0));
            // No one reviews profiles here: a complete one is approved at once.
            user.state = complete(user) ? 2 : 1;
            user.lastestUpdateTime = System.currentTimeMillis();
            return profile(user);
        });

        server.http("/user/upload_pic", c -> {
            int uid = c.uid();
            byte[] picture = c.files.get("file");
            if (picture == null || picture.length == 0) {
                throw new Refusal("No picture was received");
            }
            String name = uid + "-" + (state.pictures.size() + 1) + (picture[0] == (byte) 0x89 ? ".png" : ".jpg");
            state.pictures.put(name, picture);
            return data("pic_urls", Collections.singletonList(
                    "https://" + ReplacementServer.HOST + ":" + ReplacementServer.HTTP_PORT + "/pic/" + name));
        });
        server.http("/pic/", c -> {
            String name = c.path.substring("/pic/".length());
            byte[] picture = state.pictures.get(name);
            return picture == null ? ReplacementServer.Raw.NOT_FOUND
                    : new ReplacementServer.Raw(name.endsWith(".png") ? "image/png" : "image/jpeg", picture);
        });

        server.http("/user/get_my_profile", c -> profile(c.user()));

        server.http("/update", c -> data("lastestVersion", state.latestVersion,
                "hasNewVersion", Call.num(c.pub, "vc") < state.latestVersion,
                "updateDesc", state.updateDesc, "url", state.updateUrl));
        // Control for the start command: /control/set_latest_version?version=5&desc=..&url=..
        server.http("/control/set_latest_version", c -> {
            server.setLatestVersion(Integer.parseInt(c.fields.get("version")), c.fields.get("desc"), c.fields.get("url"));
            return data("lastestVersion", state.latestVersion);
        });

        server.http("/user/get_cities", c -> data("open_cities", state.openCities,
                "ready_open_cities", state.readyCities, "wait_open_cities", state.waitCities));

        server.http("/carType/get_car_type_list", c -> {
            Map<String, List<State.Brand>> byLetter = new TreeMap<>();
            for (State.Brand brand : state.carBrands) {
                if (!byLetter.containsKey(brand.firstLetter)) {
                    byLetter.put(brand.firstLetter, new ArrayList<State.Brand>());
                }
                byLetter.get(brand.firstLetter).add(brand);
            }
            List<Object> carTypes = new ArrayList<>();
            for (Map.Entry<String, List<State.Brand>> letter : byLetter.entrySet()) {
                carTypes.add(data("firstLetter", letter.getKey(), "brands", letter.getValue()));
            }
            return data("carTypes", carTypes);
        });
    }

    static String phone(String phone) throws Refusal {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal("Please enter a valid mobile phone number");
        }
        return phone;
    }

    /**
     * Log-in and sign-up both check the phone's SMS code and issue a new token. Sign-up creates the
     * user (taking one use of a valid invitation code); for a phone that already has one it logs in,
     * so a repeated request gets the same user.
     */
    private static Object signIn(State state, Call c, boolean register) throws Refusal {
        String phone = phone(c.str("phoneNumber"));
        String code = c.str("smsCode");
        if (code == null || !code.equals(state.smsCodes.get(phone))) {
            throw new Refusal("The verification code is wrong");
        }
        User user = state.userByPhone(phone);
        if (user == null && !register) {
            throw new Refusal("This phone number has no account yet, please sign up");
        }
        if (user == null) {
            String invitation = c.str("invitationCode");
            User inviter = invitation == null || invitation.isEmpty() ? null : state.userByInviteCode(invitation);
            if (invitation != null && !invitation.isEmpty() && (inviter == null || inviter.inviteUses <= 0)) {
                throw new Refusal("This invitation code is not valid");
            }
            user = state.register(phone);
            if (inviter != null) {
                inviter.inviteUses--;
                user.invitationCode = Integer.parseInt(invitation);
            }
            int role = (int) c.num("role");
            if (role == 1 || role == 2) {
                user.role = role;
            }
        }
        return data("user", user, "uat", state.logIn(user), "tags", new ArrayList<String>(), "alias", String.valueOf(user.id));
    }

    /** MyProfileResponse / SetProfileResponse data; nothing here gives users labels. */
    static Map<String, Object> profile(User user) {
        return data("user", user, "labels", new ArrayList<Object>());
    }

    /** Approved when the profile holds what the sign-up steps ask: driver one photo and a car, passenger three photos. */
    private static boolean complete(User user) {
        int photos = user.photoArray == null ? 0 : user.photoArray.size();
        boolean person = filled(user.nickName) && user.sex != 0 && user.birthday != 0 && filled(user.job);
        return user.role == 1 ? person && photos >= 1 && user.carType != 0 && filled(user.carNumber)
                : user.role == 2 && person && photos >= 3;
    }

    private static boolean filled(String text) {
        return text != null && !text.trim().isEmpty();
    }

    private static String text(Call c, String key, String current) {
        String value = c.str(key);
        return value != null ? value : current;
    }

    private static int age(long birthday) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        born.add(Calendar.YEAR, age);
        return now.before(born) ? age - 1 : age;
    }
}
