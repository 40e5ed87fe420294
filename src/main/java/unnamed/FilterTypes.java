/*
 * Lists the filter ids and their labels as parallel arrays; FilterTransform.apply turns ids 1 to 9
 * into filters.
 */
package unnamed;

/**
 * The filters of the Filter tool by id; NAMES holds the label of each, in the same order. Id 0 is
 * the photo as it is.
 */
public class FilterTypes {
    public static final Byte[] IDS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public static final String[] NAMES = {"Original", "Vivid", "Mono", "Sepia", "Warm", "Cool", "Fade", "Vintage", "Noir", "Lomo"};
}
