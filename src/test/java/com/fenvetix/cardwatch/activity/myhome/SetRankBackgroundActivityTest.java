package com.fenvetix.cardwatch.activity.myhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvetix.cardwatch.R;
import com.fenvetix.core.http.HttpRequest;
import com.fenvetix.platform.common.ApplicationEx;
import com.fenvetix.platform.http.BusinessRequest;
import com.fenvetix.stubserver.StubServerRule;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The rank cover: picked from the album, cropped, uploaded; opened again, it comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class SetRankBackgroundActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aPickedCoverIsUploadedAndComesBack() throws Exception {
        server.register("13800013021");
        ApplicationEx.getInstance().getSession().setLoggedIn(true);
        // as SettingActivity opens it: no extras
        setRankBackgroundActivity screen = Robolectric.buildActivity(setRankBackgroundActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        screen.findViewById(R.id.btn_set_background).performClick();
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // the crop screen writes the picture where it is told
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        byte[] cover = Files.readAllBytes(cropped.toPath());
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        StubServerRule.waitFor(() -> coverUrl().endsWith(cropped.getName()));

        // opened again, the cover the server holds replaces the local copy
        cropped.delete();
        Robolectric.buildActivity(setRankBackgroundActivity.class).setup();
        StubServerRule.waitFor(cropped::exists);
        assertArrayEquals(cover, Files.readAllBytes(cropped.toPath()));
    }

    private String coverUrl() {
        try {
            BusinessRequest query = BusinessRequest.createSilent(ApplicationEx.getInstance(), "querySportCoverImg.do",
                    HttpRequest.RequestMethod.POST);
            assertTrue(server.call(query).success);
            return server.data().optString("CoverImgUrl");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
