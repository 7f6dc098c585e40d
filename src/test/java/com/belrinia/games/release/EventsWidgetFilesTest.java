/*
 * Checks three pieces on a started app. First, JcSDK.onProxyCB and WalletInterface.pageCall post
 * events that EventBus subscribers receive. Second, the dlg_two_btn layout's setters change its
 * two buttons' text, colour and click handling. Third, the app's file-provider authority hands out
 * content URIs that WorkerFileProvider serves.
 */
package com.belrinia.games.release;

import static com.belrinia.games.release.AndroidHost.startApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belrinia.games.release.webpage.WalletInterface;
import com.belrinia.games.release.webpage.events.ProxyCBEvent;
import com.belrinia.games.release.webpage.events.WebPageEvent;
import com.jc.jcfw.JcSDK;
import com.torsara.ui.widget.DlgTwoBtn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The EventBus events, the two-button bar and the file provider. */
@RunWith(RobolectricTestRunner.class)
public class EventsWidgetFilesTest {

    /**
     * Records each event it receives as a string, so one list shows both the order and the
     * contents of what arrived.
     */
    public static class Page {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onProxy(ProxyCBEvent event) {
            events.add("proxy " + event.getFunId() + " " + event.getData());
        }

        @Subscribe
        public void onPage(WebPageEvent event) {
            events.add("page " + event.getData());
        }
    }

    @Test
    public void proxyCallbackAndPageCallReachSubscribers() {
        MainActivity activity = startApp();
        Page page = new Page();
        // The default bus lives for the whole process, so unregistering in finally stops this
        // subscriber from collecting later events, even if a call throws.
        EventBus.getDefault().register(page);
        try {
            JcSDK.onProxyCB("fn1", "msg");
            new WalletInterface(activity).pageCall("{\"cmd\":\"x\"}");
        } finally {
            EventBus.getDefault().unregister(page);
        }
        // Subscribers with the default thread mode run on the posting thread. Both events are
        // therefore recorded by the time the calls return, with the proxy event first.
        assertEquals(List.of("proxy fn1 msg", "page {\"cmd\":\"x\"}"), page.events);
    }

    @Test
    public void twoButtonBarShowsTextsColoursAndClicks() {
        MainActivity activity = startApp();
        // Inflating with a null parent returns the layout's root, which is the DlgTwoBtn itself;
        // the layout's default texts are Cancel and OK.
        DlgTwoBtn bar = (DlgTwoBtn) LayoutInflater.from(activity).inflate(R.layout.dlg_two_btn, null);
        TextView cancel = bar.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = bar.findViewById(R.id.dlg_two_btn_sure);
        assertEquals("Cancel", cancel.getText().toString());
        assertEquals("OK", sure.getText().toString());

        List<String> clicks = new ArrayList<>();
        // Each setter must act on the same two TextViews found above, otherwise the asserts on
        // their text and colour below would fail.
        bar.setCancelText("No");
        bar.setSureText("Yes");
        bar.setCancelColor(Color.GRAY);
        bar.setSureColor(Color.BLUE);
        bar.setCancelClick(v -> clicks.add("cancel"));
        bar.setSureClick(v -> clicks.add("sure"));
        assertEquals("No", cancel.getText().toString());
        assertEquals("Yes", sure.getText().toString());
        assertEquals(Color.GRAY, cancel.getCurrentTextColor());
        assertEquals(Color.BLUE, sure.getCurrentTextColor());
        // performClick returns true only when a click listener is attached, so these asserts also
        // prove that both setters attached their handlers.
        assertTrue(sure.performClick());
        assertTrue(cancel.performClick());
        assertEquals(List.of("sure", "cancel"), clicks);
    }

    @Test
    public void fileProviderServesTheAppsFiles() throws Exception {
        MainActivity activity = startApp();
        // getUriForFile maps only files under the paths the provider's configuration lists, and
        // this test relies on the shared folder being one of them.
        File file = new File(activity.getFilesDir(), "shared/note.txt");
        file.getParentFile().mkdirs();
        byte[] bytes = "wallet backup".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);

        Uri uri = FileProvider.getUriForFile(activity, "com.belrinia.games.release.fileprovider", file);
        assertEquals("content", uri.getScheme());
        // The manifest entry for the authority names WorkerFileProvider, so this is the class that
        // answers for these URIs.
        assertEquals(WorkerFileProvider.class.getName(),
                activity.getPackageManager().resolveContentProvider(uri.getAuthority(), 0).name);
        // Reading the URI back through the content resolver returns the written bytes, which
        // proves the provider serves the file and does not just name it.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
