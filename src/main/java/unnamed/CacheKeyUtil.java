/*
 * Checks that a cached file is usable and turns a URL into a fixed-length hex name for its cache
 * file, falling back to the string's hash code when MD5 is not available.
 */
package unnamed;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheKeyUtil {
    /**
     * True for a readable file; an empty one counts only when allowEmpty is set.
     */
    public static boolean isValidFile(String path, boolean allowEmpty) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.canRead() && (allowEmpty || file.length() > 0);
    }

    /**
     * The cache file name of a URL: its MD5 in hex.
     */
    public static String toCacheKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            // Signum 1 keeps the digest positive, and %032x pads back the leading zeros that
            // BigInteger drops, so a digest starting with a zero byte still gives exactly 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
