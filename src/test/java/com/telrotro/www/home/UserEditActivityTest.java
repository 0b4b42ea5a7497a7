/*
 * Drives the profile editor from the profile screen: nickname through the common editor, the sex
 * and birthday dialogs, the city picker and a photo from the gallery and crop. Saving then goes
 * through the shared replacement server, and the test checks both the stored user and the
 * refreshed profile. A second test checks that saving is held back when photos are missing and
 * that Back with changes asks first. Results between screens are handed back by hand with
 * receiveResult, and server fields are read under its state lock.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.MenuSupport.text;
import static com.telrotro.www.home.RideSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.util.DateFormatUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ReplacementServer;
import stubserver.ServerRule;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {

    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /**
     * Returns the dialog the click opened, so callers can press a button inside it.
     */
    private static Dialog click(Activity screen, int row) {
        screen.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the screen the activity asked for, with its intent. */
    private static <T extends Activity> T open(Class<T> screen, ShadowActivity.IntentForResult asked) {
        // Fails early if the screen asked for another activity; the same intent is reused so its
        // extras reach the new screen.
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, asked.intent).setup().get();
    }

    @Test
    public void changesSavedThroughTheServerShowInTheProfile() throws Exception {
        String photo = "https://" + ReplacementServer.HOST + ":8080/pic/old.jpg";
        User me = UserActivityTest.profile(SERVER.server, "13700000071", "旧名", photo, photo, photo);
        UserActivity profile = Robolectric.buildActivity(UserActivity.class).setup().get();
        waitFor(() -> text(profile, R.id.nickName_tv).length() > 0);
        profile.findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult editIntent = shadowOf(profile).getNextStartedActivityForResult();
        UserEditActivity edit = open(UserEditActivity.class, editIntent);
        // With nothing changed yet, the save button starts disabled.
        assertFalse(edit.findViewById(R.id.tv_right).isEnabled());

        // Nickname through the common editor, which hands its text back on Back.
        edit.findViewById(R.id.nickName).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        UserCommonInfoEditActivity editor = open(UserCommonInfoEditActivity.class, asked);
        assertEquals("旧名", text(editor, R.id.edit_text));
        // The counter shows the text's length against the limit: 2 of 30 for the two-character
        // name.
        assertEquals("2/30", text(editor, R.id.tv_word_limit));
        ((EditText) editor.findViewById(R.id.edit_text)).setText("新名");
        // Back on the editor sets its result to the text, and feeding that result to the edit
        // screen shows the new name.
        editor.onBackPressed();
        shadowOf(edit).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("新名", text(edit, R.id.nickName_tv));

        click(edit, R.id.sex).findViewById(R.id.btn_woman).performClick();

        ViewGroup picker = (ViewGroup) click(edit, R.id.birthday).findViewById(android.R.id.content);
        // The date dialog's content holds a bar whose second child confirms, then a row of year,
        // month and day wheels; setting 1990, 5 and 20 and confirming gives 1990-05-20.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(1));
        ((NumberPicker) wheels.getChildAt(0)).setValue(1990);
        ((NumberPicker) wheels.getChildAt(1)).setValue(5);
        ((NumberPicker) wheels.getChildAt(2)).setValue(20);
        ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("1990-05-20", text(edit, R.id.birthday_tv));

        edit.findViewById(R.id.city).performClick();
        asked = shadowOf(edit).getNextStartedActivityForResult();
        CityActivity cities = open(CityActivity.class, asked);
        ListView list = cities.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Position 1 of the city list is the city the edit screen is then expected to show.
        list.performItemClick(null, 1, 1);
        shadowOf(edit).receiveResult(asked.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("上海", text(edit, R.id.city_tv));

        // A fourth photo: picked from the gallery, cropped into the app's folder, then uploaded.
        click(edit, R.id.down_first_avatar).findViewById(R.id.btn_from_gallery).performClick();
        // The gallery button in the photo dialog should ask for ACTION_PICK; the returned URI then
        // makes the screen ask for a crop with an output file.
        asked = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        asked = shadowOf(edit).getNextStartedActivityForResult();
        File cropped = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        // Counting pictures first lets the wait tell the new upload from the stored ones; it also
        // waits until the newest dialog has closed.
        int pictures = SERVER.server.state.pictures.size();
        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, null);
        waitFor(() -> SERVER.server.state.pictures.size() > pictures && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());

        // Save sends every change together; the birthday is read back from the server record with
        // the same pattern the screen shows.
        edit.findViewById(R.id.tv_right).performClick();
        waitFor(edit::isFinishing);
        synchronized (SERVER.server.state) {
            assertEquals("新名", me.nickName);
            assertEquals(2, me.sex);
            assertEquals("1990-05-20", DateFormatUtil.getDateByPattern("yyyy-MM-dd", me.birthday));
            assertEquals("上海", me.city);
            assertEquals(4, me.photoArray.size());
        }
        // The home screen's "profile not approved" gate reads the stored user.
        assertEquals(2, CC.getUser().state);
        // Handing the edit screen's result to the profile screen updates it, so it shows the new
        // fields and four photo pages.
        shadowOf(profile).receiveResult(editIntent.intent, shadowOf(edit).getResultCode(), null);
        assertEquals("新名", text(profile, R.id.nickName_tv));
        assertEquals("女", text(profile, R.id.sex_tv));
        assertEquals("上海", text(profile, R.id.city_tv));
        assertEquals(4, UserActivityTest.pages(profile).getAdapter().getCount());
    }

    @Test
    public void savingWithoutRequiredFieldsShowsTheTipAndBackWithChangesAsks() throws Exception {
        // A user from logIn alone has no photos, so saving must stop at the photo requirement.
        User me = MenuSupport.logIn(SERVER.server, "13700000072", "新人");
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        waitFor(() -> text(edit, R.id.nickName_tv).length() > 0);
        click(edit, R.id.sex).findViewById(R.id.btn_woman).performClick();

        edit.findViewById(R.id.tv_right).performClick();
        assertEquals("请上传3张清晰的个人照片哦~", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
        synchronized (SERVER.server.state) {
            // The refused save left the change local: the server still has sex 0.
            assertEquals(0, me.sex);
        }

        // With an unsaved change, Back asks first instead of finishing, and the positive button
        // then closes the screen.
        edit.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("未保存修改", text(ask.getWindow().getDecorView(), R.id.tv_title));
        assertFalse(edit.isFinishing());
        ask.findViewById(R.id.btn_positive).performClick();
        assertTrue(edit.isFinishing());
    }
}
