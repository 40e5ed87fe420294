/*
 * Shows a sticker picker: a row of category buttons and a grid of sticker thumbnails for the
 * chosen category, with some packs locked until a rewarded ad is watched. onCreateView tags each
 * category button with its index, a large-grid flag and a locked flag, and onViewCreated then
 * replays a click on the chosen button. onClick either switches category through selectCategory,
 * starts the unlock dialog, or asks the listener to close. The nested adapter reads the shared
 * stickerIds and categoryIndex to bind items. Each sticker tap is reported to the attached
 * StickerListener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

import java.util.Date;

public class StickerFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    /**
     * One indicator line per category, indexed like StickerPacks.packNames; selectCategory shows
     * only the entry at the chosen index.
     */
    private View[] categoryIndicators;
    /**
     * The category button whose click onViewCreated replays to apply the starting selection.
     */
    private View selectedView;
    private StaggeredGridLayoutManager smallGridManager;
    private StaggeredGridLayoutManager largeGridManager;
    private StickerAdapter adapter;
    /**
     * Resource ids of the current category's stickers, shared with the adapter for binding,
     * counting and tap reporting.
     */
    private int[] stickerIds;
    /**
     * Overlay shown over a locked category; while shown it carries that category's index in its
     * tag and routes clicks back to onClick.
     */
    private View unlockLayout;
    /**
     * Created only when at least one of packs 7 to 9 is locked, so every use checks it for null.
     */
    private RewardedAdHelper unlockAd;
    /**
     * Running count of sticker taps, pre-incremented so the first tap reports 1.
     */
    private int clickCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker, container, false);

        // Fall back to a default category when no valid index was saved
        int lastStickerIndex = PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getInstance()).getInt("stickerLastIndex", -1);
        if (lastStickerIndex < 0 || lastStickerIndex >= StickerPacks.packNames.length) {
            lastStickerIndex = 1;
            // Date.getYear counts from 1900, so adding 1900 gives the calendar year; before the
            // year in this check, the default becomes 3 instead of 1.
            int currentYear = new Date().getYear() + 1900;
            if (currentYear < 2019) {
                lastStickerIndex = 3;
            }
        }

        View sticker1 = rootView.findViewById(R.id.sticker1);
        View sticker2 = rootView.findViewById(R.id.sticker2);
        // Sized by packNames, but only slots 0 to 9 are filled below.
        categoryIndicators = new View[StickerPacks.packNames.length];
        categoryIndicators[0] = rootView.findViewById(R.id.sticker1_line);
        // onClick reads this tag to tell category buttons from the close button, which has none.
        sticker1.setTag(R.id.tagID_stickerIndex, 0);
        categoryIndicators[1] = rootView.findViewById(R.id.sticker2_line);
        sticker2.setTag(R.id.tagID_stickerIndex, 1);
        sticker1.setOnClickListener(this);
        sticker2.setOnClickListener(this);
        if (lastStickerIndex == 0) selectedView = sticker1;
        else if (lastStickerIndex == 1) selectedView = sticker2;

        // Initialize packs
        View sticker_pack1 = rootView.findViewById(R.id.sticker4);
        categoryIndicators[2] = rootView.findViewById(R.id.sticker4_line);
        sticker_pack1.setTag(R.id.tagID_stickerIndex, 2);
        // A true tag makes selectCategory use the four-column grid; the first two buttons have no
        // tag and get the six-column one.
        sticker_pack1.setTag(R.id.tagID_stickerLarge, true);
        sticker_pack1.setTag(R.id.tagID_locked, false);
        sticker_pack1.setOnClickListener(this);
        if (lastStickerIndex == 2) selectedView = sticker_pack1;

        View sticker_pack2 = rootView.findViewById(R.id.sticker5);
        categoryIndicators[3] = rootView.findViewById(R.id.sticker5_line);
        sticker_pack2.setTag(R.id.tagID_stickerIndex, 3);
        sticker_pack2.setTag(R.id.tagID_stickerLarge, true);
        sticker_pack2.setTag(R.id.tagID_locked, false);
        sticker_pack2.setOnClickListener(this);
        if (lastStickerIndex == 3) selectedView = sticker_pack2;

        View sticker_pack3 = rootView.findViewById(R.id.sticker6);
        categoryIndicators[4] = rootView.findViewById(R.id.sticker6_line);
        sticker_pack3.setTag(R.id.tagID_stickerIndex, 4);
        sticker_pack3.setTag(R.id.tagID_stickerLarge, true);
        sticker_pack3.setTag(R.id.tagID_locked, false);
        sticker_pack3.setOnClickListener(this);
        if (lastStickerIndex == 4) selectedView = sticker_pack3;

        View sticker_pack4 = rootView.findViewById(R.id.sticker8);
        categoryIndicators[5] = rootView.findViewById(R.id.sticker8_line);
        sticker_pack4.setTag(R.id.tagID_stickerIndex, 5);
        sticker_pack4.setTag(R.id.tagID_stickerLarge, true);
        sticker_pack4.setTag(R.id.tagID_locked, false);
        sticker_pack4.setOnClickListener(this);
        if (lastStickerIndex == 5) selectedView = sticker_pack4;

        View sticker_pack5 = rootView.findViewById(R.id.sticker7);
        categoryIndicators[6] = rootView.findViewById(R.id.sticker7_line);
        sticker_pack5.setTag(R.id.tagID_stickerIndex, 6);
        sticker_pack5.setTag(R.id.tagID_stickerLarge, true);
        sticker_pack5.setTag(R.id.tagID_locked, false);
        sticker_pack5.setOnClickListener(this);
        if (lastStickerIndex == 6) selectedView = sticker_pack5;

        // Unlock state lives in its own preferences file, keyed by pack name, and is written by
        // the reward callback in onClick.
        boolean isUnlocked = MyApplication.getInstance().getSharedPreferences(
                "unlock", Context.MODE_PRIVATE).getBoolean(StickerPacks.packNames[7], false);
        View sticker_pack6 = rootView.findViewById(R.id.sticker9);
        categoryIndicators[7] = rootView.findViewById(R.id.sticker9_line);
        sticker_pack6.setTag(R.id.tagID_stickerIndex, 7);
        sticker_pack6.setTag(R.id.tagID_stickerLarge, true);
        // The locked tag is the inverse of the stored unlock flag as read at view creation.
        sticker_pack6.setTag(R.id.tagID_locked, !isUnlocked);
        sticker_pack6.setOnClickListener(this);
        if (lastStickerIndex == 7) selectedView = sticker_pack6;
        // Becomes true if any of packs 7, 8 or 9 is still locked; it decides whether the rewarded
        // ad is built.
        boolean showLockedIcon1 = false;
        showLockedIcon1 |= !isUnlocked;

        isUnlocked = MyApplication.getInstance().getSharedPreferences(
                "unlock", Context.MODE_PRIVATE).getBoolean(StickerPacks.packNames[8], false);
        View sticker_pack7 = rootView.findViewById(R.id.sticker10);
        categoryIndicators[8] = rootView.findViewById(R.id.sticker10_line);
        sticker_pack7.setTag(R.id.tagID_stickerIndex, 8);
        sticker_pack7.setTag(R.id.tagID_stickerLarge, true);
        sticker_pack7.setTag(R.id.tagID_locked, !isUnlocked);
        // The new mark stays visible until this preference is true; the key is stored on the mark
        // view so onClick can write it on the first tap.
        if (!PreferenceManager.getDefaultSharedPreferences( // X-MAS 18
                MyApplication.getInstance()).getBoolean("packxmas18Clicked", false)) {
            View view = sticker_pack7.findViewById(R.id.new_mark);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                sticker_pack7.setTag(R.id.tagID_isNew, true);
                view.setTag(R.id.tagID_string, "packxmas18Clicked");
            }
        }
        sticker_pack7.setOnClickListener(this);
        if (lastStickerIndex == 8) selectedView = sticker_pack7;
        showLockedIcon1 |= !isUnlocked;

        isUnlocked = MyApplication.getInstance().getSharedPreferences(
                "unlock", Context.MODE_PRIVATE).getBoolean(StickerPacks.packNames[9], false);
        View sticker_pack8 = rootView.findViewById(R.id.sticker11);
        categoryIndicators[9] = rootView.findViewById(R.id.sticker11_line);
        sticker_pack8.setTag(R.id.tagID_stickerIndex, 9);
        sticker_pack8.setTag(R.id.tagID_stickerLarge, true);
        sticker_pack8.setTag(R.id.tagID_locked, !isUnlocked);
        sticker_pack8.setOnClickListener(this);
        if (lastStickerIndex == 9) selectedView = sticker_pack8;
        showLockedIcon1 |= !isUnlocked;

        unlockLayout = rootView.findViewById(R.id.unlock_layout);

        View closeBtn = rootView.findViewById(R.id.close_btn);
        // The close button carries no index tag, so its clicks take the "Ok" path in onClick.
        closeBtn.setOnClickListener(this);

        adapter = new StickerAdapter();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.sticker_layout);
        // Six columns for small thumbnails and four for large ones, matching the divisors in the
        // StickerAdapter constructor.
        smallGridManager = new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL);
        largeGridManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);

        if (selectedView == null) {
            selectedView = sticker2;
        }

        // The rewarded ad is only needed while some pack is still locked
        if (showLockedIcon1) {
            unlockAd = new RewardedAdHelper(getActivity(), null, "Sticker");
        }

        return rootView;
    }

    /**
     * Saves the category last applied by selectCategory so the next onCreateView can restore it,
     * then releases the ad.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        categoryIndicators = null;
        selectedView = null;
        recyclerView = null;

        PreferenceManager.getDefaultSharedPreferences(
                MyApplication.getInstance()).edit()
                .putInt("stickerLastIndex", adapter.categoryIndex)
                .apply();
        if (unlockAd != null) {
            unlockAd.destroy();
            unlockAd = null;
        }
    }

    /**
     * Runs after onCreateView has built the adapter and managers, so the replayed click can select
     * and show the starting category.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onClick(selectedView);
    }

    /**
     * The host becomes the listener only if it implements StickerListener; otherwise taps and
     * close requests go nowhere.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener) {
            listener = (StickerListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Pause and resume are passed to the ad helper only when it exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (unlockAd != null) {
            unlockAd.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (unlockAd != null) {
            unlockAd.pause();
        }
    }

    /**
     * Three cases: the unlock overlay opens the ad dialog, a view with an index tag switches
     * category, and any other view requests closing.
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.unlock_layout) {
            // The index was tagged by the category branch below when the overlay was shown; a null
            // tag means the overlay was cleared.
            final Integer unlockIndex = (Integer) view.getTag(R.id.tagID_stickerIndex);
            if (unlockIndex == null) {
                return;
            }
            Analytics.logEvent("Sticker", "Unlock/" + StickerPacks.packNames[unlockIndex]);

            new AlertDialog.Builder(getActivity()).setMessage(R.string.watch_to_unlock)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Analytics.logEvent("Sticker", "Unlock/" + StickerPacks.packNames[unlockIndex] + "/OK");
                                    dialog.dismiss();
                                    if (unlockAd != null) {
                                        // The listener is set only after OK, and captures this
                                        // pack's index and the overlay view so the reward unlocks
                                        // the right pack.
                                        unlockAd.setRewardListener(new RewardedAdHelper.RewardListener() {
                                            @Override
                                            public void onRewarded() {
                                                MyApplication.getInstance().getSharedPreferences(
                                                        "unlock", Context.MODE_PRIVATE)
                                                        .edit()
                                                        .putBoolean(StickerPacks.packNames[unlockIndex], true)
                                                        .apply();
                                                // Hides the overlay at once; the locked tag on the
                                                // button stays true, but the next category click
                                                // re-reads the preference and finds it unlocked.
                                                view.setVisibility(View.GONE);
                                            }
                                        });
                                        unlockAd.show();
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Analytics.logEvent("Sticker", "Unlock/" + StickerPacks.packNames[unlockIndex] + "/Cancel");
                                    dialog.dismiss();
                                }
                            })
                    .show();
        } else {
            Integer categoryIndex = (Integer) view.getTag(R.id.tagID_stickerIndex);
            if (categoryIndex != null) {
                Analytics.logEvent("Sticker", StickerPacks.packNames[categoryIndex]);

                // First tap on a pack marked new hides the mark and stores its key as true, so the
                // mark is not shown again.
                if (Boolean.TRUE.equals(view.getTag(R.id.tagID_isNew))) {
                    View newMark = view.findViewById(R.id.new_mark);
                    if (newMark != null) {
                        newMark.setVisibility(View.GONE);
                        String preferenceKey = (String) newMark.getTag(R.id.tagID_string);
                        if (preferenceKey != null) {
                            PreferenceManager.getDefaultSharedPreferences(
                                    MyApplication.getInstance()).edit()
                                    .putBoolean(preferenceKey, true)
                                    .apply();
                        }
                    }
                }
                // The grid is switched before the lock check, so a locked pack's stickers load
                // behind the overlay.
                selectCategory(categoryIndex, Boolean.TRUE.equals(view.getTag(R.id.tagID_stickerLarge)));

                if (Boolean.TRUE.equals(view.getTag(R.id.tagID_locked))) {
                    // The stored flag is checked again because the pack may have been unlocked by
                    // an ad since the view was built.
                    boolean isUnlocked = MyApplication.getInstance().getSharedPreferences(
                            "unlock", Context.MODE_PRIVATE).getBoolean(StickerPacks.packNames[categoryIndex], false);
                    if (!isUnlocked) {
                        if (unlockLayout != null) {
                            unlockLayout.setOnClickListener(this);
                            unlockLayout.setTag(R.id.tagID_stickerIndex, categoryIndex);
                            unlockLayout.setVisibility(View.VISIBLE);
                        }
                        // Returning here keeps the overlay up and skips the reset below.
                        return;
                    }
                }
                // Clears the overlay's index tag and listener so a stale index cannot be unlocked
                // later.
                if (unlockLayout != null) {
                    unlockLayout.setOnClickListener(null);
                    unlockLayout.setTag(R.id.tagID_stickerIndex, null);
                    unlockLayout.setVisibility(View.GONE);
                }
            } else {
                Analytics.logEvent("Sticker", "Ok");
                if (listener != null) listener.onCloseRequested();
            }
        }
    }

    /**
     * Shows the chosen category's indicator, points stickerIds at its pack and reloads the
     * adapter, switching grid size first.
     */
    private void selectCategory(int categoryIndex, boolean isLarge) {
        // Null after onDestroyView, so a late call does nothing.
        if (categoryIndicators == null) return;
        for (int i=0;i<categoryIndicators.length;++i) {
            categoryIndicators[i].setVisibility(i == categoryIndex ? View.VISIBLE : View.GONE);
        }
        stickerIds = StickerPacks.packResourceIds[categoryIndex];
        // This index is what onDestroyView() saves and what bindItem tags each item with.
        adapter.categoryIndex = categoryIndex;
        adapter.setLargeLayout(isLarge);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds stickerIds into the grid and reports taps; its categoryIndex and largeLayout fields
     * are set by selectCategory before each reload.
     */
    private class StickerAdapter extends RecyclerView.Adapter
            implements View.OnClickListener
    {
        private int categoryIndex;
        private boolean largeLayout;
        private int smallThumbSize;
        private int largeThumbSize;

        /**
         * Each thumbnail size subtracts a spacing dimension on both sides of every column, then
         * divides by the column count; for a 1080 px wide screen and 4 px spacing, small is (1080
         * - 48) / 6 = 172 and large is (1080 - 32) / 4 = 262.
         */
        StickerAdapter() {
            smallThumbSize = (int) ((
                    MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels -
                            getResources().getDimension(R.dimen.sticker_thumb_space) * 2.f * 6)
                    / 6);
            largeThumbSize = (int) ((
                    MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels -
                            getResources().getDimension(R.dimen.sticker_thumb_space) * 2.f * 4)
                    / 4);
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((StickerViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * Records the size used for new holders and swaps the layout manager only when it differs,
         * setting the adapter again under the new manager.
         */
        private void setLargeLayout(boolean isLarge) {
            largeLayout = isLarge;
            if (recyclerView != null) {
                StaggeredGridLayoutManager gridLayoutManager = isLarge ?
                        largeGridManager : smallGridManager;
                if (recyclerView.getLayoutManager() != gridLayoutManager) {
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(this);
                }
            }
        }

        /**
         * The second argument is the view type passed by onCreateViewHolder.
         */
        public StickerViewHolder createItemView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_sticker_item, parent, false);
            StickerViewHolder holder = new StickerViewHolder(view);

            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
            // The four-column grid gets largeThumbSize (width / 4) and the six-column grid gets
            // smallThumbSize (width / 6). The size is fixed when the holder is created, not when
            // it is bound.
            int size = largeLayout ? largeThumbSize : smallThumbSize;
            layoutParams.height = size;
            layoutParams.width = size;

            return holder;
        }

        public void bindItem(StickerViewHolder holder, int position) {
            Glide.with(StickerFragment.this)
                    .load((Integer) stickerIds[position]) // boxed so the Integer overload is used
                    .centerCrop()
                    .into(holder.thumbnail);
            // Position and category are stored on the item view so a tap reports the category the
            // item was bound for.
            holder.container.setTag(R.id.tagID_stickerIndex, position);
            holder.container.setTag(R.id.tagID_stickerCategoryIndex, categoryIndex);
            holder.container.setOnClickListener(this);
        }

        /**
         * Empty until the first selectCategory sets stickerIds.
         */
        @Override public int getItemCount() {
            return stickerIds == null ? 0 : stickerIds.length;
        }

        /**
         * Reports the sticker's resource id, its category, its position and the tap count to the
         * listener.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                Integer index = (Integer) view.getTag(R.id.tagID_stickerIndex);
                if (index != null) {
                    listener.onStickerSelected(
                            stickerIds[index],
                            (Integer) view.getTag(R.id.tagID_stickerCategoryIndex),
                            index,
                            ++clickCount);
                }
            }
        }
    }

    private class StickerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final View container;

        public StickerViewHolder(View view) {
            super(view);
            container = view;
            thumbnail = (ImageView) container.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Implemented by the host context and picked up in onAttach.
     */
    public interface StickerListener {
        void onStickerSelected(int resourceId, int categoryIndex, int itemIndex, int clickCount);
        void onCloseRequested();
    }

    private StickerListener listener;
}
