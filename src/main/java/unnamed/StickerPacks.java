/*
 * Keeps sticker settings and the bundled sticker catalogue as static fields, so every part of the
 * app reads one shared copy without creating an instance. The catalogue is a jagged int[][]: the
 * outer index picks a pack, the inner index picks a sticker in that pack, and each value is a
 * generated R.raw resource id. packNames holds ten labels and packResourceIds holds ten rows. The
 * mutable statics hold one value per process for as long as the class stays loaded, so a change
 * made by one screen is seen by all the others.
 */
package unnamed;

import android.graphics.Bitmap;

import com.noel.mobie.winkedt.R;

/**
 * Has only static members and no declared constructor, so the compiler-provided public constructor
 * yields an instance that carries no state of its own.
 */
public class StickerPacks {
    /**
     * Public and non-final, so any assignment changes the value for every reader in the process;
     * nothing in this class reads it, so its meaning is set by its callers.
     */
    public static int defaultSize = 4;
    /**
     * Pixel format for every bitmap produced by BitmapHelper.scaleBitmap. ARGB_8888 keeps the
     * alpha channel at 4 bytes per pixel, so a 280x280 sticker takes 313,600 bytes.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * Starts false each time the class is loaded into a new process, and nothing in this class
     * sets it, so whichever caller assigns it decides when it turns true. It then stays true until
     * reassigned or until the process ends.
     */
    public static boolean initialized = false;
    /**
     * Blur strength of the blurred-photo background, 0..7 (the blur slider in PhotoActivity).
     */
    public static int blurLevel = 4;
    /**
     * final fixes only the array reference, so the elements can still be reassigned. The ten
     * labels are written out as literals rather than built from the raw resource prefixes; for
     * example, no resource in the table starts with packHW, so renaming a resource leaves them
     * unchanged. A positional index must stay below ten, the row count of packResourceIds. Adding
     * a pack means adding one row there and one label here to keep the two counts equal.
     */
    public static final String[] packNames = {"emoji1", "emoji2", "pack4", "xmas", "packHW", "party", "summer", "sns","xmas18","arrow"};


    /**
     * Each row lists one pack's raw resources in the order of their numeric suffix. Rows differ in
     * length (34, 50, 20, 38, 25, 35, 24, 28, 20 and 20), so index each row with its own length.
     * The ids are R.raw entries read as streams through openRawResource and decoded by
     * BitmapHelper, so the resource system applies no density scaling to them. Trailing commas in
     * some rows are legal Java and add no element.
     */
    public static final int[][] packResourceIds = {{
            //emoji1
            R.raw.emoji1_1,R.raw.emoji1_2,R.raw.emoji1_3,R.raw.emoji1_4,R.raw.emoji1_5,R.raw.emoji1_6,
            R.raw.emoji1_7,R.raw.emoji1_8,R.raw.emoji1_9,R.raw.emoji1_10,R.raw.emoji1_11,R.raw.emoji1_12,
            R.raw.emoji1_13,R.raw.emoji1_14,R.raw.emoji1_15,R.raw.emoji1_16,R.raw.emoji1_17,R.raw.emoji1_18,
            R.raw.emoji1_19,R.raw.emoji1_20,R.raw.emoji1_21,R.raw.emoji1_22,R.raw.emoji1_23,R.raw.emoji1_24,
            R.raw.emoji1_25,R.raw.emoji1_26,R.raw.emoji1_27,R.raw.emoji1_28,R.raw.emoji1_29,R.raw.emoji1_30,
            R.raw.emoji1_31,R.raw.emoji1_32,R.raw.emoji1_33,R.raw.emoji1_34
            }
            ,{
            //emoji2
            R.raw.emoji2_1,R.raw.emoji2_2,R.raw.emoji2_3,R.raw.emoji2_4,R.raw.emoji2_5,R.raw.emoji2_6,
            R.raw.emoji2_7,R.raw.emoji2_8,R.raw.emoji2_9,R.raw.emoji2_10,R.raw.emoji2_11,R.raw.emoji2_12,
            R.raw.emoji2_13,R.raw.emoji2_14,R.raw.emoji2_15,R.raw.emoji2_16,R.raw.emoji2_17,R.raw.emoji2_18,
            R.raw.emoji2_19,R.raw.emoji2_20,R.raw.emoji2_21,R.raw.emoji2_22,R.raw.emoji2_23,R.raw.emoji2_24,
            R.raw.emoji2_25,R.raw.emoji2_26,R.raw.emoji2_27,R.raw.emoji2_28,R.raw.emoji2_29,R.raw.emoji2_30,
            R.raw.emoji2_31,R.raw.emoji2_32,R.raw.emoji2_33,R.raw.emoji2_34,R.raw.emoji2_35,R.raw.emoji2_36,
            R.raw.emoji2_37, R.raw.emoji2_38, R.raw.emoji2_39, R.raw.emoji2_40, R.raw.emoji2_41, R.raw.emoji2_42,
            R.raw.emoji2_43, R.raw.emoji2_44, R.raw.emoji2_45, R.raw.emoji2_46, R.raw.emoji2_47, R.raw.emoji2_48, R.raw.emoji2_49, R.raw.emoji2_50
            }
            ,{
            //pack4
            R.raw.pack4_1,R.raw.pack4_2,R.raw.pack4_3,R.raw.pack4_4,R.raw.pack4_5,R.raw.pack4_6,
            R.raw.pack4_7,R.raw.pack4_8,R.raw.pack4_9,R.raw.pack4_10,R.raw.pack4_11,R.raw.pack4_12,
            R.raw.pack4_13,R.raw.pack4_14,R.raw.pack4_15,R.raw.pack4_16,R.raw.pack4_17,R.raw.pack4_18,
            R.raw.pack4_19,R.raw.pack4_20
            }
            ,{
            //pack5
            R.raw.pack5_1,R.raw.pack5_2,R.raw.pack5_3,R.raw.pack5_4,R.raw.pack5_5,R.raw.pack5_6,
            R.raw.pack5_7,R.raw.pack5_8,R.raw.pack5_9,R.raw.pack5_10,R.raw.pack5_11,R.raw.pack5_12,
            R.raw.pack5_13,R.raw.pack5_14,R.raw.pack5_15,R.raw.pack5_16,R.raw.pack5_17,R.raw.pack5_18,
            R.raw.pack5_19,R.raw.pack5_20,R.raw.pack5_21,R.raw.pack5_22,R.raw.pack5_23,R.raw.pack5_24,
            R.raw.pack5_25,R.raw.pack5_26,R.raw.pack5_27,R.raw.pack5_28,R.raw.pack5_29,R.raw.pack5_30,
            R.raw.pack5_31, R.raw.pack5_32, R.raw.pack5_33, R.raw.pack5_34, R.raw.pack5_35, R.raw.pack5_36,
            R.raw.pack5_37, R.raw.pack5_38
            }
            ,{
            //halloween
            R.raw.halloween_1,R.raw.halloween_2,R.raw.halloween_3,R.raw.halloween_4,R.raw.halloween_5,R.raw.halloween_6,
            R.raw.halloween_7,R.raw.halloween_8,R.raw.halloween_9,R.raw.halloween_10,R.raw.halloween_11,R.raw.halloween_12,
            R.raw.halloween_13,R.raw.halloween_14,R.raw.halloween_15,R.raw.halloween_16,R.raw.halloween_17,R.raw.halloween_18,
            R.raw.halloween_19,R.raw.halloween_20,R.raw.halloween_21,R.raw.halloween_22,R.raw.halloween_23,R.raw.halloween_24,
            R.raw.halloween_25
            }
            ,{
            //party
            R.raw.party_1,R.raw.party_2,R.raw.party_3,R.raw.party_4,R.raw.party_5,R.raw.party_6,
            R.raw.party_7,R.raw.party_8,R.raw.party_9,R.raw.party_10,R.raw.party_11,R.raw.party_12,
            R.raw.party_13,R.raw.party_14,R.raw.party_15,R.raw.party_16,R.raw.party_17,R.raw.party_18,
            R.raw.party_19,R.raw.party_20,R.raw.party_21,R.raw.party_22,R.raw.party_23,R.raw.party_24,
            R.raw.party_25,R.raw.party_26,R.raw.party_27,R.raw.party_28,R.raw.party_29,R.raw.party_30,
            R.raw.party_31,R.raw.party_32,R.raw.party_33,R.raw.party_34,R.raw.party_35
            }
            ,{
            //summer
            R.raw.summer_1,R.raw.summer_2,R.raw.summer_3,R.raw.summer_4,R.raw.summer_5,R.raw.summer_6,
            R.raw.summer_7,R.raw.summer_8,R.raw.summer_9,R.raw.summer_10,R.raw.summer_11,R.raw.summer_12,
            R.raw.summer_13,R.raw.summer_14,R.raw.summer_15,R.raw.summer_16,R.raw.summer_17,R.raw.summer_18,
            R.raw.summer_19,R.raw.summer_20,R.raw.summer_21,R.raw.summer_22,R.raw.summer_23,R.raw.summer_24,
            }
            ,{
            //sns
            R.raw.sns_1,R.raw.sns_2,R.raw.sns_3,R.raw.sns_4,R.raw.sns_5,R.raw.sns_6,
            R.raw.sns_7,R.raw.sns_8,R.raw.sns_9,R.raw.sns_10,R.raw.sns_11,R.raw.sns_12,
            R.raw.sns_13,R.raw.sns_14,R.raw.sns_15,R.raw.sns_16,R.raw.sns_17,R.raw.sns_18,
            R.raw.sns_19,R.raw.sns_20, R.raw.sns_21, R.raw.sns_22, R.raw.sns_23, R.raw.sns_24,
            R.raw.sns_25, R.raw.sns_26, R.raw.sns_27, R.raw.sns_28,
            }
            ,{
            //xmas18
            R.raw.xmas2018_1, R.raw.xmas2018_2, R.raw.xmas2018_3, R.raw.xmas2018_4, R.raw.xmas2018_5,
            R.raw.xmas2018_6, R.raw.xmas2018_7, R.raw.xmas2018_8, R.raw.xmas2018_9, R.raw.xmas2018_10,
            R.raw.xmas2018_11, R.raw.xmas2018_12, R.raw.xmas2018_13, R.raw.xmas2018_14, R.raw.xmas2018_15,
            R.raw.xmas2018_16, R.raw.xmas2018_17, R.raw.xmas2018_18, R.raw.xmas2018_19, R.raw.xmas2018_20
            }
            ,{
            //arrow
            R.raw.arrow_1, R.raw.arrow_2, R.raw.arrow_3, R.raw.arrow_4, R.raw.arrow_5,
            R.raw.arrow_6, R.raw.arrow_7, R.raw.arrow_8, R.raw.arrow_9, R.raw.arrow_10,
            R.raw.arrow_11, R.raw.arrow_12, R.raw.arrow_13, R.raw.arrow_14, R.raw.arrow_15,
            R.raw.arrow_16, R.raw.arrow_17, R.raw.arrow_18, R.raw.arrow_19, R.raw.arrow_20
             }
            };

}
