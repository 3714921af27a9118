// Stand-in for the app's backend server, which can't be had: the photos users upload for themselves.
package com.evrizo.backend;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's uploaded photo (PUT /api/user/info/{domain}/{user}/photo, image/jpeg) by address
 * user@domain; from then on it is that user's avatar.
 */
final class UserPhotos {

    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();

    synchronized void put(String address, byte[] jpeg) {
        photos.put(address, jpeg);
    }

    /** The uploaded photo, or null. */
    synchronized byte[] get(String address) {
        return photos.get(address);
    }
}
