/*
 * Starts the app through its launcher entry and checks that it lands on the login screen. It saves
 * a PNG and a text dump of that screen under target/screen, and checks that a blank mobile is
 * refused. The class runs in Robolectric's native graphics mode, so drawing the decor view
 * produces real pixels.
 */
package com.vellanex.shixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vellanex.shixin.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The app starts through its manifest on the login screen; the README's start command runs this. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void startsOnLoginAndRefusesABlankMobile() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        writeScreen(login, new File("target/screen"));
        // Compared against a string resource, not a literal, so the check holds in whatever
        // language the resources resolve to.
        assertTrue(texts(login.getWindow().getDecorView()).contains(login.getString(R.string.qq)));

        // Only the password is filled in. The toast is asserted right after the click with no
        // wait, so the refusal must come synchronously.
        type(login, R.id.edit_password, "secret");
        click(login, R.id.btn_login);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
    }

    /** Draws the screen into name.png and writes its visible texts into name.txt. */
    static void writeScreen(Activity activity, File name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path has a directory part, so getParentFile is not null; mkdirs creates target/ when
        // it is missing.
        name.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(name.getPath() + ".png")) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(name.getPath() + ".txt").toPath(), texts(decor).getBytes(StandardCharsets.UTF_8));
    }
}
