/*
 * Drives the personal settings list opened by the main screen's edit button. The first test edits
 * nickname, sex, address and signature through their editor screens and checks both the server
 * copy and the list after returning. It then sets the avatar from an album served by the Album
 * provider and from the camera. Each time it waits for a bitmap of a known width in the avatar row
 * and a new avatar URL on the server. The second test scrolls a very short screen through both row
 * kinds. The third checks blank-value refusals, the located address offered as the default, and
 * how a long signature is cut.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Personal settings from the drawer: avatar (album, camera), nickname, sex, address, signature. */
public class PersonalSettingTest extends MemberAppTest {

    // a 1x1 and a 2x1 PNG, as the album and the camera hold them
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * The two pictures differ in width, which is how avatarShown tells the album avatar from the
     * camera one.
     */
    static final byte[] WIDE_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGP4z8AARAAI/gH/xp559wAAAABJRU5ErkJggg==");

    @Test
    public void editsEveryRowAndShowsItOnReturn() throws Exception {
        String mobile = newMobile();
        // A price of 0 creates the member without a recharge.
        long id = member(mobile, 0).getLongValue("member_id");
        Activity main = home(mobile);
        click(main, R.id.txt_edit);
        Activity settings = next(main);
        ListView list = (ListView) settings.findViewById(R.id.list_view);

        // Row positions: 0 avatar, 1 nickname, 2 sex, 3 address, 4 signature, the same order as
        // the text dump below.
        edit(settings, list, 1, R.id.edit_nickname, "新的昵称");
        clickRow(list, 2);
        Activity sex = next(settings);
        // Sex has no text field: picking female and going back saves it, and the server then holds
        // 2.
        click(sex, R.id.layout_female);
        back(sex);
        edit(settings, list, 3, R.id.edit_address, "浙江省杭州市");
        edit(settings, list, 4, R.id.edit_signature, "今天也要开心");
        // The four saved fields are read back as one string so that one assertion shows them all.
        JSONObject saved = onServer(id, token(main));
        assertEquals("新的昵称 2 浙江省杭州市 今天也要开心", saved.getString("nickname") + " " + saved.getIntValue("sex")
                + " " + saved.getString("address") + " " + saved.getString("signature"));
        // The list shows new values after the screen resumes, so a resume is simulated before its
        // text is read.
        resume(settings);
        assertEquals("头像\n昵称\n新的昵称\n性别\n女\n地址\n浙江省杭州市\n个性签名\n今天也要开心\n",
                texts(list).replace(settings.getString(R.string.icon_arrow_r) + "\n", ""));

        // the album screen lists the device's pictures; the one ticked becomes the avatar
        File picture = new File(settings.getExternalFilesDir(null), "album.png");
        Files.write(picture.toPath(), PNG);
        // Registered under the MediaStore authority, Album answers the album query with the one
        // file written above.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Album(picture.getPath()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clickRow(list, 0);
        clickText(dialog(), settings.getString(R.string.from_album));
        // peek leaves the request queued, so next(settings) can still open the chooser. The peeked
        // intent is kept to deliver the chooser's result later.
        ShadowActivity.IntentForResult album = shadowOf(settings).peekNextStartedActivityForResult();
        Activity chooser = next(settings);
        final GridView pictures = (GridView) chooser.findViewById(R.id.grid_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pictures.getChildCount() == 1;
            }
        });
        pictures.getChildAt(0).findViewById(R.id.image_button_selected).performClick();
        click(chooser, R.id.layout_header_right);
        // Robolectric doesn't pass results between activities by itself, so the chooser's result
        // code and intent are handed to settings here.
        shadowOf(settings).receiveResult(album.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Any uploaded URL differs from "", and width 1 is the album picture's.
        String fromAlbum = avatarShown(id, token(main), list, "", 1);

        // the camera writes its picture where the app asked
        clickRow(list, 0);
        clickText(dialog(), settings.getString(R.string.take_photo));
        ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture is written to the file URI the app placed in EXTRA_OUTPUT, then the result
        // is delivered with no data.
        Files.write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), WIDE_PNG);
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera avatar must show at width 2 and must differ on the server from the album one.
        avatarShown(id, token(main), list, fromAlbum, 2);
    }

    /** On a screen too short for every row, rows of both kinds scroll out and are recycled. */
    @Test
    @Config(qualifiers = "w320dp-h160dp")
    public void scrollsThroughRowsOfBothKinds() throws Exception {
        String mobile = newMobile();
        member(mobile, 0);
        Activity main = home(mobile);
        click(main, R.id.txt_edit);
        ListView list = (ListView) next(main).findViewById(R.id.list_view);
        list.setSelection(4);
        // idleFor runs 100 ms of main-looper time so the list lays out after each jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getFirstVisiblePosition());
        // The first child again holds an avatar image view after the list scrolled through the
        // text rows.
        assertTrue(list.getChildAt(0).findViewById(R.id.image_view_avatar) != null);
    }

    @Test
    public void refusesBlankValuesOffersTheLocatedAddressAndCutsLongValues() throws Exception {
        String mobile = newMobile();
        long id = member(mobile, 0).getLongValue("member_id");
        // The place is set only for the login, then cleared, so the address offered later is the
        // one stored at login.
        System.setProperty("amap.province", "浙江省");
        System.setProperty("amap.city", "杭州市");
        Activity main = home(mobile);
        System.clearProperty("amap.province");
        System.clearProperty("amap.city");
        click(main, R.id.txt_edit);
        Activity settings = next(main);
        ListView list = (ListView) settings.findViewById(R.id.list_view);
        int[][] rows = {{1, R.id.edit_nickname}, {3, R.id.edit_address}, {4, R.id.edit_signature}};
        // Expected prefill: the nickname member() builds, which is 阿 plus the mobile from index 7;
        // the stored address with a space between province and city; an empty signature.
        String[] shown = {"阿" + mobile.substring(7), "浙江省 杭州市", ""};
        String[] refused = {"请输入昵称！", "请输入地址！", "请输入个性签名！"};
        for (int i = 0; i < rows.length; i++) {
            clickRow(list, rows[i][0]);
            Activity screen = next(settings);
            assertEquals(shown[i], texts(screen.findViewById(rows[i][1])).trim());
            // A single space must count as blank.
            type(screen, rows[i][1], " ");
            click(screen, R.id.layout_header_right);
            assertEquals(refused[i], ShadowToast.getTextOfLatestToast());
        }
        // No refused value reached the server: the address there is still null, although one was
        // offered.
        assertEquals(null, onServer(id, token(main)).getString("address"));
        // The 12-character signature must show in the list as its first 10 characters followed by
        // "...".
        edit(settings, list, 4, R.id.edit_signature, "一二三四五六七八九十十一");
        resume(settings);
        assertTrue(texts(list).endsWith("个性签名\n一二三四五六七八九十...\n" + settings.getString(R.string.icon_arrow_r) + "\n"));
    }

    /** Opens row position, types text into the editor, saves and goes back. */
    private static void edit(Activity settings, ListView list, int position, int editor, String text) throws Exception {
        clickRow(list, position);
        Activity screen = next(settings);
        type(screen, editor, text);
        click(screen, R.id.layout_header_right);
        back(screen);
    }

    private static void back(Activity screen) throws Exception {
        // Going back only after the save request is answered keeps the server copy, checked later,
        // up to date.
        answered(screen);
        click(screen, R.id.layout_header_left);
        // The header's left button must finish the screen.
        assertTrue(screen.isFinishing());
    }

    /** Waits until the avatar row shows a picture of the given width; answers the server's new avatar. */
    private static String avatarShown(long id, String token, final ListView list, String before, final int width) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Drawable shown = ((ImageView) list.getChildAt(0).findViewById(R.id.image_view_avatar)).getDrawable();
                // Only a BitmapDrawable of the expected width passes; another drawable type or
                // width keeps the wait going.
                return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == width;
            }
        });
        String avatar = onServer(id, token).getString("avatar");
        // The avatar must be an uploaded file URL that differs from the previous one. The URL
        // itself is the failure message.
        assertTrue(avatar, avatar.startsWith("http://server.example/shixin/rest/files/") && !avatar.equals(before));
        return avatar;
    }

    /** The device's picture store, holding one picture. */
    private static class Album extends ContentProvider {
        private final String path;

        Album(String path) {
            this.path = path;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Every query answers the same single DATA row, whatever its uri, projection or
            // selection.
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Returning true marks the provider ready. insert, delete and update change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
