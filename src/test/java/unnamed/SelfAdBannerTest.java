/*
 * Checks, on Robolectric, that a self-promotion entry saved to AdConfig fills the video screen's
 * banner slot only once DownloadService has fetched its image, and that the entry stays when the
 * network banner fails. The entry is saved first, then a VideoActivity is built while the image is
 * not yet downloaded. The service that activity started is run by hand, and a second VideoActivity
 * then shows one view titled with the saved name.
 */
package unnamed;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.VideoActivity;
import com.renlara.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfAdBannerTest {
    @Test
    public void selfPromoFillsBannerSlotOnlyAfterDownloadAndStaysWhenAdFails() throws Exception {
        // A few bytes in a temp file serve as the promotion image, and the config points at its
        // file URI.
        File image = File.createTempFile("promo", ".png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        Map<String, String> fields = new HashMap<>();
        fields.put("ad1", "1");
        fields.put("ad2", "Collage Maker");
        fields.put("ad4", image.toURI().toString());
        fields.put("ad6", "market://details?id=com.example.collage");
        AdConfig.getInstance().saveConfig(fields);

        // The video screen shows the banner slot
        FrameLayout slot = Robolectric.buildActivity(VideoActivity.class).setup().get().findViewById(R.id.banner_container);
        shadowOf(Looper.getMainLooper()).idle();
        // The image is not downloaded yet, so the slot stays empty.
        assertEquals(0, slot.getChildCount());

        // The first activity must have started DownloadService. Running that intent synchronously
        // through handleIntent stores the image before the next activity is built.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();

        slot = Robolectric.buildActivity(VideoActivity.class).setup().get().findViewById(R.id.banner_container);
        // The stand-in banner reports no fill: the self-promotion banner stays.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slot.getChildCount());
        assertEquals("Collage Maker", ((TextView) slot.findViewById(R.id.admob_native_title)).getText().toString());
    }
}
