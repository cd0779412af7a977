/*
 * Opens WebActivity through ContainerActivity.startWeb with a title and a page url. It then calls
 * the activity's WebViewClient directly to check how each kind of url is handled. The calls run in
 * sequence on one WebView, so each assertion reads the last loaded url or the newest toast, left
 * by the call just before it.
 */
package es.lannerio.appvisadorcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.WebActivity;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Page passed as the url extra and expected as the first load.
     */
    private static final String PAGE = "https://www.city-portal.example/tramits/";
    private Activity screen;
    private WebView web;

    @Before
    public void setUp() {
        AppHost.setUp();
        ContainerActivity.startWeb(Robolectric.buildActivity(Activity.class).create().get(), "Tràmits", PAGE);
        screen = AppHost.next(WebActivity.class);
        web = screen.findViewById(R.id.webView);
    }

    /** J15: the web screen shows the title extra and loads the url extra. */
    @Test
    public void webPage() {
        assertEquals("Tràmits", screen.getTitle().toString());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
    }

    /** J15 rule: PDFs via the viewer once, http(s) in place, tel: to the dialler or the toast, errors toasted, no loading dialog left after a redirect. */
    @Test
    public void clientChoices() {
        // The Robolectric shadow exposes the client set on the WebView, so its callbacks can be
        // invoked without a browser engine.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String viewer = "https://docs.google.com/gview?embedded=true&url=http://town.example/ple.pdf";
        // A .pdf url is loaded through the document viewer prefix. When the viewer url itself is
        // passed later, it is loaded unchanged and not wrapped a second time.
        client.shouldOverrideUrlLoading(web, "http://town.example/ple.pdf");
        assertEquals(viewer, shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "http://town.example/a");
        assertEquals("http://town.example/a", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, viewer);
        assertEquals(viewer, shadowOf(web).getLastLoadedUrl());

        // While no activity resolves the dial intent, the client shows cannot_handle_intent.
        client.shouldOverrideUrlLoading(web, "tel:938000000");
        assertEquals(screen.getString(R.string.cannot_handle_intent), ShadowToast.getTextOfLatestToast());
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:938000000"));
        // Registering a ResolveInfo for ACTION_DIAL on this tel: uri makes it resolvable, so the
        // second call starts the dialler.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(dial, new ResolveInfo());
        client.shouldOverrideUrlLoading(web, "tel:938000000");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:938000000", started.getDataString());

        // Builds the WebResourceRequest as a dynamic proxy that returns false from every call, and
        // passes a null error.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false), null);
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // Two page starts before a single finish mimic a redirect; after the finish, no dialog may
        // still be showing.
        client.onPageStarted(web, PAGE, null);
        client.onPageStarted(web, PAGE + "inici", null);
        client.onPageFinished(web, PAGE + "inici");
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }
}
