/*
 * Holds shared constant arrays: zero-length int arrays and int matrices, and COLORS, a fixed table
 * of negative int values.
 */
package unnamed;

public class ColorPalette {
    /**
     * A zero-length array has no elements to change, so one instance can serve every caller that
     * needs an empty array.
     */
    public final static int[] EMPTY_INTS_A = new int[0];
    public final static int[] EMPTY_INTS_B = new int[0];
    public final static int[] EMPTY_INTS_C = new int[0];
    public final static int[][] EMPTY_INT_MATRIX_A = new int[0][];

    /**
     * final fixes only the reference; any code that reaches COLORS can still overwrite its
     * entries.
     */
    public static final int COLORS[] = {-16777216, -1, -9079435, -393175, -59471, -9037313, -16750337, -15535873, -16712438,
            -1704448, -768, -24217, -7377881, -11075570, -7798762, -4456417, -29319, -14660, -3453184, -1420800,
            -100327, -16507, -9037, -8978353, -5439372, -2490222, -33062, -17169, -14221216, -13041524, -11534135,
            -4488193, -2309889, -16775803, -16773690, -16771329, -8407809, -5120001, -16754326, -16744821, -16731971,
            -9964545, -6096641, -16757750, -16741622, -16731382, -9764998, -4718653, -10060032, -7360000, -3804160,
            -786582, -327752, -153344, -16896, -11520, -374, -72, -13163261, -11059176, -9088503, -5008811, -2179971,
            -13882324, -11447983, -3881788};
    public final static int[][] EMPTY_INT_MATRIX_B = new int[0][];

}
