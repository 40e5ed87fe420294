/*
 * Drives the sticker panel of PhotoActivity on Robolectric with native graphics, so drawn pixels
 * can be read back. Each test starts from openPanel, which opens the panel fragment tagged
 * "Sticker". Helpers find views in that fragment and tap cells of its sticker grid. The tests then
 * check the canvas items, a drawn pixel, the 50-item cap and the reward lock on the sns pack.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.noel.mobie.winkedt.R;
import com.renlara.instafit.PhotoActivity;
import com.renlara.instafit.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerToolTest {
    private PhotoActivity activity;
    private PhotoEditView canvas;
    private Fragment panel;

    /**
     * Storage permission is granted before the activity is built. The main looper is idled after
     * setup and after the click, so the fragment transaction has run before the tag lookup.
     */
    @Before
    public void openPanel() {
        TestMedia.grantStoragePermissions();
        activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        canvas = activity.getPhotoEditor().canvas;
        activity.findViewById(R.id.sticker).performClick();
        ShadowLooper.idleMainLooper();
        panel = activity.getSupportFragmentManager().findFragmentByTag("Sticker");
    }

    private View view(int id) {
        return panel.getView().findViewById(id);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
     * cells already bound in the grid can be tapped.
     */
    private void tapSticker(int position) {
        RecyclerView grid = (RecyclerView) view(R.id.sticker_layout);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void tappedStickerIsDrawnOnTheCanvas() {
        // The first pack shown is emoji2, the orange one
        tapSticker(0);
        // The first tap adds the first sticker of pack index 1 as item 0.
        StickerItem item = canvas.getDecoItems().get(0);
        assertEquals(StickerPacks.packResourceIds[1][0], item.resourceId);
        assertEquals(1, item.packIndex);

        Bitmap shot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shot));
        // After a full draw, the pixel at the item's coordinate pair 16 and 17 must be exactly
        // that orange.
        assertEquals(0xFFFF5722, shot.getPixel((int) item.points[16], (int) item.points[17]));

        view(R.id.close_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Sticker"));
    }

    @Test
    public void noMoreThanFiftyStickers() {
        // Positions cycle from 0 to 9. The 51st tap is refused, which leaves 50 items and the
        // limit toast formatted with 50.
        for (int i = 0; i < 51; i++) {
            tapSticker(i % 10);
        }
        assertEquals(50, canvas.getDecoItemsSize());
        assertEquals(activity.getString(R.string.toast_limit, 50), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedPackOpensOnlyWithAReward() {
        View sns = view(R.id.sticker9);
        View overlay = view(R.id.unlock_layout);
        // Choosing the locked pack shows the unlock overlay. Accepting its dialog is not enough:
        // after switching to sticker1 and back, the overlay shows again and the sns flag is still
        // false.
        sns.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        overlay.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The ad gives nothing by itself
        view(R.id.sticker1).performClick();
        sns.performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(activity.getSharedPreferences("unlock", Context.MODE_PRIVATE).getBoolean("sns", false));

        // The private unlockAd field is read by reflection and its reward listener is called
        // directly. Only then does the overlay hide, and the stored flag keeps it hidden after the
        // packs are switched.
        RewardedAdHelper ad = ReflectionHelpers.getField(panel, "unlockAd");
        ad.rewardListener.onRewarded();
        assertEquals(View.GONE, overlay.getVisibility());
        view(R.id.sticker1).performClick();
        sns.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(activity.getSharedPreferences("unlock", Context.MODE_PRIVATE).getBoolean("sns", false));
    }
}
