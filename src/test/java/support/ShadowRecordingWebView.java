/*
 * Records every loadUrl argument, in order, before handing it to Robolectric's ShadowWebView, so
 * the view behaves as before.
 */
package support;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, keeping every address that the app loads (its javascript: calls too). */
@Implements(WebView.class)
public class ShadowRecordingWebView extends ShadowWebView {
    public final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }
}
