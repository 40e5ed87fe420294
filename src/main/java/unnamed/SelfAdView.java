/*
 * Builds a house ad from the settings AdConfig stored: ad4 is the image URL, ad6 the click link
 * and ad5 an optional package. ad2 and ad3 are the texts, and ad8 or ad7 is the button label for a
 * banner or a card. The constructor decides readiness: it needs both URLs, skips the ad if its
 * package is installed, and needs the image already cached, starting a download otherwise so a
 * later instance can use it. inflate returns null unless the ad is ready. getCacheFile gives the
 * path that AdConfig's download also writes to.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.noel.mobie.winkedt.R;
import com.renlara.service.DownloadService;

import java.io.File;

public class SelfAdView {

    private boolean ready;
    private String packageName;
    private String imageUrl;
    private String localPath;
    private String clickUrl;
    private String title;
    private String description;
    private String buttonText;
    private boolean isBanner;

    public SelfAdView(boolean banner) {
        isBanner = banner;
        imageUrl = AdConfig.getInstance().getConfigValue("ad4");
        clickUrl = AdConfig.getInstance().getConfigValue("ad6");
        if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(clickUrl)) {
            return;
        }
        packageName = AdConfig.getInstance().getConfigValue("ad5");
        // Returning here leaves ready false, so inflate produces no view while the package is
        // installed.
        if (packageName != null && AppInfo.isInstalled(AppContext.getContext(), packageName)) {
            return;
        }
        File cachedFile = getCacheFile(imageUrl);
        if (cachedFile == null) {
            return;
        }
        localPath = cachedFile.getAbsolutePath();
        // The first instance for a new image starts the download and stays not ready.
        if (!cachedFile.exists()) {
            DownloadService.startDownload(AppContext.getContext(), imageUrl, localPath);
            return;
        }
        ready = true;
        packageName = AdConfig.getInstance().getConfigValue("ad5");
        title = AdConfig.getInstance().getConfigValue("ad2");
        description = AdConfig.getInstance().getConfigValue("ad3");
        buttonText = AdConfig.getInstance().getConfigValue(isBanner ? "ad8" : "ad7");
        // Missing config falls back to string resources: install for banners, try_it_now for
        // cards.
        if (buttonText == null) {
            buttonText = AppContext.getContext().getString(isBanner ? R.string.install : R.string.try_it_now);
        }
    }

    public View inflate(ViewGroup parent) {
        if (!ready) {
            return null;
        }
        int layout = isBanner ? R.layout.ad_self_banner : R.layout.ad_self_card;
        // With attachToRoot false the view gets layout params from the parent but is not added, so
        // the caller adds it. Each child view below is optional and skipped if the layout lacks
        // it.
        View adView = LayoutInflater.from(AppContext.getContext()).inflate(layout, parent, false);
        ImageView iconImage = adView.findViewById(R.id.admob_native_icon);
        TextView titleText = adView.findViewById(R.id.admob_native_title);
        TextView descText = adView.findViewById(R.id.admob_native_desc);
        TextView ctaButton = adView.findViewById(R.id.admob_native_btn);

        if (titleText != null) {
            titleText.setText(title);
        }
        if (descText != null) {
            descText.setText(description);
        }

        if (ctaButton != null) {
            ctaButton.setText(buttonText);
        }
        if (iconImage != null) {
            // The icon shows the locally cached file, not the remote URL.
            Glide.with(AppContext.getContext()).load(localPath).into(iconImage);
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The intent is limited to the com.android.vending package. If starting it
                    // throws, the catch below retries without that limit and ignores a second
                    // failure.
                    intent.setPackage("com.android.vending");
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Play Store not available: open the link with any handler
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        return adView;
    }

    /**
     * AdConfig's download and this class's lookup both call this, which is how they agree on the
     * file for a URL. The external cache is preferred, then the internal one, and null is returned
     * if neither directory exists.
     */
    static File getCacheFile(String url) {
        File cacheDir = AppContext.getContext().getExternalCacheDir();
        if (cacheDir == null || !cacheDir.exists()) {
            cacheDir = AppContext.getContext().getCacheDir();
        }
        if (cacheDir == null || !cacheDir.exists()) {
            return null;
        }
        return new File(cacheDir, CacheKeyUtil.toCacheKey(url));
    }
}
