/*
 * Fetches the platform's pages over HttpURLConnection and either returns a page's body decoded as
 * UTF-8, or sends one request and returns its Location header without following it; signInResult
 * repeats that single step until an address contains /m/home, and any I/O failure becomes an
 * AssertionError so the test fails at once.
 */
package support;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays a WebView's part, which Robolectric does not load: asks the platform's pages (through the
 * proxy setting, as the app does) and reads where they lead.
 */
public final class Browser {
    private Browser() {
    }

    /** The address that a page answers with a redirect to. */
    public static String redirect(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Without this the connection would follow the redirect itself, and the header would
            // be read from the final page instead.
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (location == null) {
                throw new AssertionError(url + " answered " + connection.getResponseCode() + " without a redirect");
            }
            return location;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The page's text. */
    public static String page(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (java.io.InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the redirects from url to the platform's /m/home result. */
    public static String signInResult(String url) {
        String next = redirect(url);
        // Each hop must answer with a Location header; the first page that answers without one
        // fails the test inside redirect.
        while (!next.contains("/m/home")) {
            next = redirect(next);
        }
        return next;
    }
}
