/*
 * Walks through registration in the UI, then logs in as the new member. Setup mounts external
 * storage, writes a 24 by 24 PNG into DCIM and registers MediaProvider, so the album screen finds
 * that picture. The test checks the SMS button countdown and uploads an avatar from the camera and
 * then from the album. It fills in sex, nickname, password and the code from RestServer, then
 * registers. After login, the drawer avatar must be the album picture and the server record must
 * hold the nickname, sex 2 and a .png files URL. sheetItem and waitForUpload drive and await each
 * avatar round.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vellanex.shixin.activity.BaseActivity;
import com.vellanex.shixin.activity.ChoosePictureActivity;
import com.vellanex.shixin.utils.SharedPreferenceUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.RestServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register with SMS code, avatar (camera, then album), sex, nickname and password → can log in. */
public class RegisterTest extends AppTest {

    @Test
    public void registersAMemberWhoCanLogIn() throws Exception {
        // The storage is mounted first so that the DCIM folder and file below can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/album.png");
        picture.getParentFile().mkdirs();
        // The 24-pixel width is checked later on the drawer avatar, which tells the album upload
        // apart from the camera bytes.
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", picture);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, picture.getPath());
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Registering the provider under the media store authority routes both the insert below
        // and the album screen's queries to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        String mobile = newMobile();
        Activity login = launch();
        click(login, R.id.txt_register_account);
        final BaseActivity register = (BaseActivity) next(login);
        type(register, R.id.edit_mobile, mobile);
        ForgetPwdTest.sendCode(register);
        TextView button = (TextView) register.findViewById(R.id.txt_validate_code);
        // The countdown may already have ticked once, so either 60 or 59 is accepted, and the
        // button must not be clickable while it runs.
        assertTrue(button.getText().toString(), button.getText().toString().matches("(60|59)秒"));
        assertFalse(button.isClickable());
        // Advancing the main looper by 61 seconds runs past the whole countdown, after which the
        // text resets and the button is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());

        // camera: the photo is written where the app asked, then uploaded
        sheetItem(register, R.string.take_photo);
        Intent camera = shadowOf(register).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), "camera photo".getBytes("UTF-8"));
        // The result carries no data intent, so the app must read the photo from its own
        // EXTRA_OUTPUT location.
        shadowOf(register).receiveResult(camera, Activity.RESULT_OK, null);
        waitForUpload(register);

        // album: the media store's picture, selected and completed
        sheetItem(register, R.string.from_album);
        Intent album = shadowOf(register).getNextStartedActivity();
        // The album intent was only recorded, so it is started here to get the choose screen.
        final Activity choose = start(album);
        assertTrue(choose instanceof ChoosePictureActivity);
        final GridView grid = (GridView) choose.findViewById(R.id.grid_view);
        // Exactly one cell is expected, the single PNG that MediaProvider returns for the image
        // mime type.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 1;
            }
        });
        grid.getChildAt(0).findViewById(R.id.image_button_selected).performClick();
        assertEquals("1张", ((TextView) choose.findViewById(R.id.txt_total)).getText().toString());
        // The header's right button confirms the choice. Its finish result is then handed back to
        // the register screen as the album's activity result.
        click(choose, R.id.layout_header_right);
        assertTrue(choose.isFinishing());
        shadowOf(register).receiveResult(album, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        waitForUpload(register);

        click(register, R.id.radio_female);
        type(register, R.id.edit_nickname, "新会员");
        type(register, R.id.edit_password, "pw789");
        // The code typed in is the one that RestServer.lastCode gives for this mobile.
        type(register, R.id.edit_validate_code, RestServer.lastCode(mobile));
        // The ForgetPwdTest.waits count must rise by exactly one across the register click.
        int waits = ForgetPwdTest.waits(register);
        click(register, R.id.btn_register);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return register.isFinishing();
            }
        });
        assertEquals(waits + 1, ForgetPwdTest.waits(register));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        Activity main = logIn(mobile, "pw789");
        final ImageView drawerAvatar = (ImageView) main.findViewById(R.id.fragment_main_left).findViewById(R.id.image_view_avatar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the drawer shows the uploaded album picture, not the placeholder
                return drawerAvatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) drawerAvatar.getDrawable()).getBitmap().getWidth() == 24;
            }
        });
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(main);
        JSONObject member = api("personal/inner/getMemberById", prefs.getString("token"), "member_id", prefs.getLong("member_id")).getJSONObject("result");
        assertEquals("新会员", member.getString("nickname"));
        assertEquals(2, member.getIntValue("sex"));
        // The server-side avatar must be a numbered .png under the files path.
        assertTrue(member.getString("avatar"), member.getString("avatar").matches("http://server\\.example/shixin/rest/files/\\d+\\.png"));
    }

    /** Opens the avatar sheet and taps its item with the given text. */
    private static void sheetItem(Activity register, int text) throws Exception {
        click(register, R.id.layout_avatar_upload);
        // The item is found by its resource text in the latest dialog, which is the avatar sheet
        // just opened.
        UpdateCheckTest.button(ShadowDialog.getLatestDialog(), register.getString(text)).performClick();
        // Idling lets the item's click start its activity before the caller reads it.
        idle();
    }

    /** The avatar shows once its upload is answered. */
    private static void waitForUpload(final BaseActivity register) throws Exception {
        final ImageView avatar = (ImageView) register.findViewById(R.id.image_view_avatar);
        // Clearing the image first means a non-null drawable can only come from this round's
        // upload, not from the previous picture.
        avatar.setImageDrawable(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold together: the progress dialog has closed and an image
                // has been set.
                return !register.progressDialog.isShowing() && avatar.getDrawable() != null;
            }
        });
    }

    /** The device's media store as the album screen queries it: the images inserted, newest first, by mime type. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Holds the values of each inserted image for as long as this provider instance lives.
         */
        private final List<ContentValues> images = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Adding at the front keeps the most recent insert first in query results.
            images.add(0, values);
            return uri;
        }

        /**
         * Only the selection args are used: a row matches when its mime type is among them. The
         * projection, selection and sort order are not read.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor always has just the DATA and MIME_TYPE columns, whatever projection was
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            for (ContentValues v : images) {
                if (Arrays.asList(args).contains(v.getAsString(MediaStore.Images.Media.MIME_TYPE))) {
                    cursor.addRow(new Object[]{v.get(MediaStore.Images.Media.DATA), v.get(MediaStore.Images.Media.MIME_TYPE)});
                }
            }
            return cursor;
        }

        /**
         * No type is reported, and delete and update below change no rows, returning 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
