/*
 * Builds MD5 hashes through Hasher for password checks and for message fingerprints.
 */
package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

public class MD5Util {
    /**
     * An empty userId or password returns false. The stored hash must equal
     * md5(md5(password)+md5(userId)) exactly, with case-sensitive comparison.
     */
    public static boolean isPasswordValid(String userId, String password, String hash) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
            String calculatedHash = Hasher.md5(Hasher.md5(password) + Hasher.md5(userId));
            return calculatedHash.equals(hash);
        }

        return false;
    }

    public static String createMessageHash(String senderId, String receiverId, String message) {
        return Hasher.md5(senderId + receiverId + message);
    }
}
