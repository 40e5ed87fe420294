/*
 * Turns a background's (type, value) pair into a label. The type picks the word, and for colours
 * and patterns the value's position in AppConstants is appended, so the third colour gives Color2
 * and an unlisted value gives Color-1.
 */
package unnamed;

/**
 * Analytics labels of the backgrounds of BackgroundFragment.
 */
public class BackgroundNames {
    public static String getName(byte type, int value) {
        switch (type) {
            case 0:
                return "Blur";
            case 1:
                return "Color" + indexOf(AppConstants.COLORS, value);
            case 2:
                return "Pattern" + indexOf(AppConstants.BACKGROUNDS, value);
            case 3:
                return "Photo";
            default:
                return "None";
        }
    }

    private static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
