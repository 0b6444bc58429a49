package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the game's translation lookup: en_US only, read from the class path for each
 * resource domain. A missing key shows as the raw key.
 */
public final class I18n {

    private static final Properties TRANSLATIONS = new Properties();

    /**
     * Stand-in only: reads assets/&lt;domain&gt;/lang/en_US.lang, as the game does for a resource pack.
     */
    public static void loadDomain(String domain) {
        try (InputStream input = I18n.class.getResourceAsStream("/assets/" + domain + "/lang/en_US.lang")) {
            if (input != null) {
                TRANSLATIONS.load(new InputStreamReader(input, StandardCharsets.UTF_8));
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public static String getString(String key) {
        return TRANSLATIONS.getProperty(key, key);
    }

    public static String getStringParams(String key, Object... parameters) {
        return String.format(getString(key), parameters);
    }
}
