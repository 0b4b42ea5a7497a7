/*
 * Runs the sign-in and registration flows through the real screens against a
 * stubserver.ReplacementServer from ServerRule, with HttpRequestManager pointed at its host before
 * each test. Helpers type into fields, click, drain the main looper so posted work runs, and read
 * the latest dialog for tips or buttons. Network replies are awaited with RideSupport.waitFor on
 * some visible effect. Each next screen is started by hand from the intent the previous one fired,
 * and results are fed back with receiveResult. Assertions then read the server's stored users to
 * confirm what the app sent.
 */
package com.telrotro.www.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotro.network.Interface.HttpRequestManager;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.SetProfileRequest;
import com.telrotro.www.widget.TipsDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;
import stubserver.ServerRule;
import stubserver.User;

/** Issue 4's jobs through the real screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * JUnit builds a new test instance per method, so each test gets its own rule instance; tests
     * change its users directly, such as their role, to steer what the app receives.
     */
    @Rule
    public ServerRule rule = new ServerRule();
    private ReplacementServer server;

    @Before
    public void setUp() {
        server = rule.server;
        // Points the app's HTTP layer at the host the replacement server answers as; this must run
        // before any screen sends a request.
        HttpRequestManager.init(RuntimeEnvironment.getApplication(), "api.service.example", 8090);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the full create, start and resume cycle, so anything the screen requests in
        // those callbacks has already been sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> screen) {
        // Takes and removes the intent the screen fired last and fails unless it targets the
        // expected class; callers pass it to start so the next screen gets the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Draining the main looper runs whatever the click posted, such as showing a dialog;
        // replies that come back on network threads still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button with this text in the dialog shown last. */
    private static void clickInDialog(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so the
        // loop below keeps only an exact match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing here makes a missing dialog or renamed button the reported cause, rather than a
        // later wait timing out.
        throw new AssertionError("no " + text);
    }

    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for any other kind of dialog, so waits keep polling until a TipsDialog with
        // the expected text is the newest one.
        return dialog instanceof TipsDialog ? ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString() : null;
    }

    private static LoginActivity login(boolean signUp) {
        // The boolean extra under UserEntryActivity.TAG picks the mode; true gives sign-up, which
        // entryOpensLogInOrSignUpMode tells apart by the visible invite-code row.
        return start(LoginActivity.class, new Intent().putExtra(UserEntryActivity.TAG, signUp));
    }

    /** Asks for a code and returns the one the server made once the countdown runs. */
    private String sendCode(final LoginActivity login, String phone) throws InterruptedException {
        type(login, R.id.edit_user_name, phone);
        click(login, R.id.button_verify);
        // The button label ends in S only once its countdown is showing; waiting for that keeps
        // the server lookup below from running before the code request is handled.
        RideSupport.waitFor(() -> ((TextView) login.findViewById(R.id.button_verify)).getText().toString().endsWith("S"));
        return server.smsCode(phone);
    }

    private User loggedIn(String phone, int role) {
        // The server creates the user and its token without the app; the role is set on that
        // record, and putUid stores id and token so screens start already signed in.
        User user = server.logIn(phone);
        user.role = role;
        CC.putUid(user.id, user.uat);
        return user;
    }

    @Test
    public void entryOpensLogInOrSignUpMode() {
        UserEntryActivity entry = start(UserEntryActivity.class, new Intent());
        click(entry, R.id.btn_register);
        // The entry screen is reused for both buttons, and each click's intent is consumed by next
        // before the following click.
        LoginActivity signUp = start(LoginActivity.class, next(entry, LoginActivity.class));
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.rl_invite_code).getVisibility());
        assertEquals("注册", ((TextView) signUp.findViewById(R.id.btn_login)).getText().toString());

        click(entry, R.id.btn_login);
        LoginActivity logIn = start(LoginActivity.class, next(entry, LoginActivity.class));
        assertEquals(View.GONE, logIn.findViewById(R.id.rl_invite_code).getVisibility());
        assertEquals("登录", ((TextView) logIn.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void codeSignsUpANewPhoneWithInviteCodeThenLogsInByRole() throws Exception {
        // Signing an existing phone in on the server first guarantees an invite code is available
        // for the sign-up form.
        String invitation = server.logIn("13900000000").inviteCode;
        // Log-in mode, but the phone is new: the server's is_register offers to switch to sign-up.
        final LoginActivity signUp = login(false);
        String code = sendCode(signUp, "13800000001");
        clickInDialog("注册");
        type(signUp, R.id.edit_verify_code, code);
        type(signUp, R.id.edit_invite_code, invitation);
        click(signUp, R.id.btn_login);
        // The sign-up reply arrives over the network, so the test waits for the screen to finish
        // rather than asserting right after the click.
        RideSupport.waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // A new user without a role is sent to the role choice, not to a home screen.
        next(signUp, SelectRoleActivity.class);
        User user = server.state.userByPhone("13800000001");
        // The server keeps the invite code as a number, so the typed text is parsed for the
        // comparison.
        assertEquals(Integer.parseInt(invitation), user.invitationCode);
        assertEquals(user.id, CC.getUid());
        assertEquals(user.uat, CC.getUAT());
        assertEquals("13800000001", CC.getUser().phoneNumber);

        // Setting role 2 straight on the server record makes the second log-in go to the passenger
        // step one without the role screen.
        user.role = 2;
        final LoginActivity again = login(false);
        type(again, R.id.edit_verify_code, sendCode(again, "13800000001"));
        click(again, R.id.btn_login);
        RideSupport.waitFor(again::isFinishing);
        next(again, PassengerRoleStepOneActivity.class);
    }

    @Test
    public void wrongPhoneSendsNothingAndWrongCodeIsRefused() throws Exception {
        final LoginActivity login = login(true);
        // This ten-digit number is refused before any request, so the server's code table must
        // stay empty.
        type(login, R.id.edit_user_name, "2380000000");
        click(login, R.id.button_verify);
        assertEquals("请输入正确的手机号", tip());
        assertTrue(server.state.smsCodes.isEmpty());

        String code = sendCode(login, "13800000002");
        // The typed code always differs from the server's: when the server made 000000 the test
        // types 111111, otherwise 000000.
        type(login, R.id.edit_verify_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        // The refusal text comes from the server's reply, so it is awaited; the screen stays open
        // and no user is stored for that phone.
        RideSupport.waitFor(() -> "The verification code is wrong".equals(tip()));
        assertFalse(login.isFinishing());
        assertNull(server.state.userByPhone("13800000002"));
    }

    @Test
    public void agreementOpensTheTerms() {
        LoginActivity login = login(true);
        click(login, R.id.ll_agreement);
        LegislationClauseActivity terms = start(LegislationClauseActivity.class, next(login, LegislationClauseActivity.class));
        assertEquals("法律条款", ((TextView) terms.findViewById(R.id.tv_main_title)).getText().toString());
        click(terms, R.id.ll_back);
        assertTrue(terms.isFinishing());
    }

    @Test
    public void chosenRoleIsSavedAndOpensItsStepOne() throws Exception {
        // Role 0 leaves the user without a role; choosing driver and confirming should store role
        // 1 on the server and open the driver step one.
        User user = loggedIn("13800000003", 0);
        final SelectRoleActivity select = start(SelectRoleActivity.class, new Intent());
        click(select, R.id.btn_driver);
        clickInDialog("确定");
        RideSupport.waitFor(select::isFinishing);
        next(select, DriverRoleStepOneActivity.class);
        assertEquals(1, user.role);
    }

    @Test
    public void refusedRoleShowsTheServersMessage() throws Exception {
        // Storing a token the server rejects makes the role save fail; the screen must show the
        // server's message and stay open.
        CC.putUid(loggedIn("13800000004", 0).id, "expired");
        SelectRoleActivity select = start(SelectRoleActivity.class, new Intent());
        click(select, R.id.btn_passenger);
        clickInDialog("确定");
        RideSupport.waitFor(() -> "Your login has expired, please log in again".equals(tip()));
        assertFalse(select.isFinishing());
    }

    /** Fills step one but the city; picks the birthday on the date dialog. */
    private static void fillStepOne(PassengerRoleStepOneActivity stepOne) {
        type(stepOne, R.id.et_nick_name, "小王");
        click(stepOne, R.id.tv_sex);
        // The sex option is chosen by its label; the request built later carries 2 for this
        // choice.
        clickInDialog("女");
        click(stepOne, R.id.tv_birthday);
        // The date dialog is confirmed unchanged, and the passenger test later expects the stored
        // age to be 18.
        clickInDialog("确定");
        type(stepOne, R.id.et_job, "教师");
    }

    /** Picks a photo for the slot from the gallery, plays the crop, and waits for the upload. */
    private static void addPhoto(Activity screen, int slot) throws Exception {
        // Counting toasts before the click lets the wait below notice the new upload toast even
        // when earlier uploads showed the same text.
        int toasts = ShadowToast.shownToastCount();
        click(screen, slot);
        clickInDialog("从相册中选择");
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Returning a gallery URI makes the screen launch the crop; its EXTRA_OUTPUT names the
        // file the crop would write, which the test creates itself as an 8 by 8 JPEG.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        File photo = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Reporting the crop as done makes the screen upload that file, and the wait ends when a
        // new toast appears.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        RideSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passengerRegistersWithCityBirthdayAndThreePhotos() throws Exception {
        User user = loggedIn("13800000005", 2);
        PassengerRoleStepOneActivity stepOne = start(PassengerRoleStepOneActivity.class, new Intent());
        fillStepOne(stepOne);
        click(stepOne, R.id.tv_city);
        Intent pickCity = next(stepOne, CityActivity.class);
        final CityActivity city = start(CityActivity.class, pickCity);
        final ListView cities = (ListView) city.findViewById(R.id.list_view);
        // The city list fills asynchronously; the test expects ten entries, and position 5 is the
        // city it then expects step one to show.
        RideSupport.waitFor(() -> cities.getCount() == 10);
        cities.performItemClick(null, 5, 5);
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are handed to step one by hand.
        shadowOf(stepOne).receiveResult(pickCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("成都", ((TextView) stepOne.findViewById(R.id.tv_city)).getText().toString());

        click(stepOne, R.id.btn_next);
        Intent toStepTwo = next(stepOne, PassengerRoleStepTwoActivity.class);
        // Step one hands its form to step two as a parcelable extra, so the typed fields are
        // checked on the intent itself.
        SetProfileRequest request = toStepTwo.getParcelableExtra("SetProfileRequest");
        assertEquals("小王", request.nickName);
        assertEquals(2, request.sex);
        assertEquals("教师", request.job);
        final PassengerRoleStepTwoActivity stepTwo = start(PassengerRoleStepTwoActivity.class, toStepTwo);
        addPhoto(stepTwo, R.id.up_first_avatar);
        addPhoto(stepTwo, R.id.up_second_avatar);
        addPhoto(stepTwo, R.id.up_third_avatar);
        click(stepTwo, R.id.btn_next);
        // Saving on step two sends the whole profile, after which the server is expected to hold
        // state 2, three photos, the city and age 18.
        RideSupport.waitFor(stepTwo::isFinishing);
        next(stepTwo, MainActivity.class);
        assertEquals(2, user.state);
        assertEquals(3, user.photoArray.size());
        assertEquals("成都", user.city);
        assertEquals(18, user.age);

        // Feeding step two's result back to step one makes step one finish as well once
        // registration is done.
        shadowOf(stepOne).receiveResult(toStepTwo, shadowOf(stepTwo).getResultCode(), null);
        assertTrue(stepOne.isFinishing());
    }

    @Test
    public void photoScreenRecreatedUnderTheCropUploadsTheCroppedPhoto() throws Exception {
        loggedIn("13800000008", 2);
        // The screen is kept as a controller so it can be recreated while the crop is outstanding.
        ActivityController<PassengerRoleStepTwoActivity> screen =
                Robolectric.buildActivity(PassengerRoleStepTwoActivity.class, new Intent()).setup();
        click(screen.get(), R.id.up_second_avatar);
        clickInDialog("从相册中选择");
        Intent gallery = shadowOf(screen.get()).getNextStartedActivity();
        shadowOf(screen.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        ShadowActivity.IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
        // Recreating replaces the activity instance, so the crop's result must still reach the
        // upload through the request code and the output file chosen before.
        screen.recreate();
        File photo = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        int toasts = ShadowToast.shownToastCount();
        // The result goes to the new instance with the crop's original request code, just as the
        // system would deliver it after a recreate.
        shadowOf(screen.get()).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        RideSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driverRegistersWithPhotoCarAndPlate() throws Exception {
        User user = loggedIn("13800000006", 1);
        DriverRoleStepOneActivity stepOne = start(DriverRoleStepOneActivity.class, new Intent());
        fillStepOne(stepOne);
        click(stepOne, R.id.btn_next);
        DriverRoleStepTwoActivity stepTwo = start(DriverRoleStepTwoActivity.class, next(stepOne, DriverRoleStepTwoActivity.class));
        addPhoto(stepTwo, R.id.up_first_avatar);
        click(stepTwo, R.id.btn_next);
        Intent toStepThree = next(stepTwo, DriverRoleStepThreeActivity.class);
        final DriverRoleStepThreeActivity stepThree = start(DriverRoleStepThreeActivity.class, toStepThree);

        click(stepThree, R.id.tv_car_type);
        Intent pickCar = next(stepThree, CarActivity.class);
        CarActivity car = start(CarActivity.class, pickCar);
        final ListView cars = (ListView) car.findViewById(R.id.list_view);
        RideSupport.waitFor(() -> cars.getCount() == 5);
        cars.performItemClick(null, 1, 1);
        // Two clicks are needed here; after them the result carries the brand under BrandName
        // while step three shows the model.
        cars.performItemClick(null, 2, 2);
        assertEquals("宝马", shadowOf(car).getResultIntent().getStringExtra("BrandName"));
        shadowOf(stepThree).receiveResult(pickCar, shadowOf(car).getResultCode(), shadowOf(car).getResultIntent());
        assertEquals("X3", ((TextView) stepThree.findViewById(R.id.tv_car_type)).getText().toString());

        click(stepThree, R.id.tv_plate);
        Intent pickPlate = next(stepThree, PlateActivity.class);
        // Clicking plate position 1 picks the region that the server later stores as carCity.
        PlateActivity plate = start(PlateActivity.class, pickPlate);
        ((ListView) plate.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        shadowOf(stepThree).receiveResult(pickPlate, shadowOf(plate).getResultCode(), shadowOf(plate).getResultIntent());
        type(stepThree, R.id.tv_plate_num, "A12345");
        click(stepThree, R.id.btn_next);
        // Saving on step three sends the driver profile, with one photo from step two, and opens
        // the driver home.
        RideSupport.waitFor(stepThree::isFinishing);
        next(stepThree, MainDriverActivity.class);
        assertEquals(2, user.state);
        assertEquals("宝马", user.carTypeDetail.brand);
        assertEquals("津", user.carCity);
        assertEquals("A12345", user.carNumber);
        assertEquals(1, user.photoArray.size());

        // Step three's result handed back to step two makes step two finish too.
        shadowOf(stepTwo).receiveResult(toStepThree, shadowOf(stepThree).getResultCode(), null);
        assertTrue(stepTwo.isFinishing());
    }

    @Test
    public void driverHomeOffersANewVersionOnly() throws Exception {
        loggedIn("13800000007", 1);
        // A newer version with a message and a link is offered: the tip shows the message, and the
        // upgrade button starts a view intent whose data is the link.
        server.setLatestVersion(5, "新版本", "https://api.service.example:8080/app.apk");
        final MainDriverActivity home = start(MainDriverActivity.class, new Intent());
        RideSupport.waitFor(() -> "新版本".equals(tip()));
        clickInDialog("升级");
        assertEquals("https://api.service.example:8080/app.apk", shadowOf(home).getNextStartedActivity().getDataString());

        // With version 4 there should be no offer; the earlier dialog is kept to compare against.
        server.setLatestVersion(4, null, null);
        final Dialog offered = ShadowDialog.getLatestDialog();
        start(MainDriverActivity.class, new Intent());
        // About a second of polling, 50 rounds of 20 ms, gives the second home screen time to ask
        // for the version; the newest dialog must still be the earlier one.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(offered, ShadowDialog.getLatestDialog());
    }
}
