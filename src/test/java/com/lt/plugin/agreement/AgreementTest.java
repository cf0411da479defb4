/*
 * Robolectric tests for the Agreement plug-in. They cover the stored agreed flag, the consent
 * dialog's agree and refuse buttons, onAgree callbacks that wait, the WebView pages chosen per
 * locale, and the two links in the consent text. Each test gets a fresh Agreement and PluginCall
 * from the field initialisers. Dialogs are found through ShadowDialog.getLatestDialog, and their
 * buttons are pressed through the AgreementIds constants. Answers are read from RecordingCallback,
 * where code 0 means agreed and 1 means not.
 */
package com.lt.plugin.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.plugin.PluginCall;
import com.lt.plugin.RecordingCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    private final Agreement agreement = new Agreement();
    private final PluginCall call = Robolectric.buildActivity(PluginCall.class).setup().get();

    /**
     * Returns the answer code of agreed; -1 would mean no answer arrived, since RecordingCallback
     * starts there.
     */
    private int agreed(String params) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        agreement.agreed(new JSONObject(params), call, callback);
        return callback.code;
    }

    @Test
    public void agreedStoresTheFlagAndAnswersIt() throws Exception {
        // A fresh app has not agreed, so {} answers 1; agreed true stores consent, and the later
        // {} reads it back as 0.
        assertEquals(1, agreed("{}"));
        assertEquals(0, agreed("{\"agreed\":true}"));
        assertEquals(0, agreed("{}"));
    }

    @Test
    public void agreeAnswersZeroAndIsRemembered() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        agreement.agreement(new JSONObject(), call, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second agreement call while the dialog is open must not build another dialog, so the
        // latest dialog stays the same.
        agreement.agreement(new JSONObject(), call, new RecordingCallback());
        assertSame(dialog, ShadowDialog.getLatestDialog());

        dialog.findViewById(AgreementIds.agree).performClick();
        assertEquals(0, callback.code);
        assertFalse(dialog.isShowing());
        // The click also persisted consent, so a later agreed query answers 0.
        assertEquals(0, agreed("{}"));
    }

    @Test
    public void refuseAnswersOne() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        agreement.agreement(new JSONObject(), call, callback);
        ShadowDialog.getLatestDialog().findViewById(AgreementIds.refuse).performClick();
        assertEquals(1, callback.code);
        // Refusing leaves the stored flag unset, so agreed still answers 1.
        assertEquals(1, agreed("{}"));
    }

    @Test
    public void onAgreeWaitsForResolveOrAnswersAtOnce() throws Exception {
        RecordingCallback waiting = new RecordingCallback();
        agreement.onAgree(new JSONObject(), call, waiting);
        // Before any consent, onAgree holds the callback instead of answering.
        assertEquals(0, waiting.count);
        agreement.resolve(false);
        // Only the first resolve reaches the waiting callback: resolve(false) answers 1, and
        // resolve(true) is not delivered, so count stays 1.
        agreement.resolve(true);
        assertEquals(1, waiting.count);
        assertEquals(1, waiting.code);

        // Once consent is stored, onAgree answers 0 at once.
        agreed("{\"agreed\":true}");
        RecordingCallback now = new RecordingCallback();
        agreement.onAgree(new JSONObject(), call, now);
        assertEquals(0, now.code);
    }

    private String shownPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs posted main-looper work so that the page dialog is showing before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        String url = shadowOf((WebView) dialog.findViewById(AgreementIds.web)).getLastLoadedUrl();
        // Done must close the dialog, so each check leaves no page open for the next shownPage
        // call.
        dialog.findViewById(AgreementIds.done).performClick();
        assertFalse(dialog.isShowing());
        return url;
    }

    @Test
    public void userAgreementShowsItsPage() throws Exception {
        agreement.userAgreement(new JSONObject(), call, null);
        assertEquals("file:///android_asset/agreement.html", shownPage());
    }

    @Test
    public void userPrivacyShowsItsPage() throws Exception {
        agreement.userPrivacy(new JSONObject(), call, null);
        assertEquals("file:///android_asset/privacy.html", shownPage());
    }

    @Test
    public void chineseLocalesGetTheirPages() throws Exception {
        // zh-rCN maps to agreement-zh.html and zh-rTW to privacy-zh-tw.html, so the two Chinese
        // locales get different pages. A new PluginCall is built after each qualifier change so
        // that it uses that locale.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        agreement.userAgreement(new JSONObject(), Robolectric.buildActivity(PluginCall.class).setup().get(), null);
        assertEquals("file:///android_asset/agreement-zh.html", shownPage());
        RuntimeEnvironment.setQualifiers("zh-rTW");
        agreement.userPrivacy(new JSONObject(), Robolectric.buildActivity(PluginCall.class).setup().get(), null);
        assertEquals("file:///android_asset/privacy-zh-tw.html", shownPage());
    }

    @Test
    public void linksInTheAgreementTextOpenTheirPages() throws Exception {
        agreement.agreement(new JSONObject(), call, new RecordingCallback());
        TextView content = ShadowDialog.getLatestDialog().findViewById(AgreementIds.content);
        assertTrue(content.getText().toString().contains("Welcome to Program. Before you use Program"));
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The consent text carries exactly two links: the first opens the user agreement and the
        // second the privacy policy.
        assertEquals(2, links.length);

        links[0].onClick(content);
        assertEquals("file:///android_asset/agreement.html", shownPage());
        links[1].onClick(content);
        assertEquals("file:///android_asset/privacy.html", shownPage());
    }
}
