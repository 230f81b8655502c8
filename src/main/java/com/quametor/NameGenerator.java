package com.quametor;

import java.util.UUID;

public class NameGenerator {

    /** A new file name for a saved picture, different on each call. */
    public static String generateName() {
        // A random UUID makes a clash with an earlier save practically impossible.
        return "wallpaper_" + UUID.randomUUID() + ".jpg";
    }

    /** Placeholder: the publisher's privacy policy address is not known. */
    public static String privacyPolicyUrl() {
        return "https://example.com/privacy-policy";
    }
}
