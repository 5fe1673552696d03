/*
 * Tests the voice assistant with a recogniser whose audio source is set to the words it should
 * hear. hear() sets those words, starts VoiceAssistantAty, and idles the main looper so the
 * recognition result has arrived. A recognised module name shows a confirm dialog; confirm()
 * presses its positive button and returns the activity that was started. Module names and
 * addresses come from the menu JSON placed in UserInfo before each test, and every started
 * activity is torn down afterwards.
 */
package com.bradatro.htzhcw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import com.bradatro.htzhcw.R;
import com.bradatro.htzhcw.TestBackend;
import com.bradatro.htzhcw.bean.UserInfo;
import com.bradatro.htzhcw.ui.web.MainWebActivity;
import com.bradatro.htzhcw.utils.SpeakUtils;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The voice assistant: words heard or typed open the module they name; a page has text read aloud. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {
    /**
     * Two modules. 信息通知 has an empty address and leads to MessageAty; 网上报销 has a web address and
     * opens MainWebActivity with it.
     */
    private static final String MENU = "{\"flg\":\"1\",\"menuList\":["
            + "{\"mkmc\":\"信息通知\",\"label\":\"信息通知\",\"mkdz\":\"\"},"
            + "{\"mkmc\":\"网上报销\",\"label\":\"网上报销\",\"mkdz\":\"/htAppWeb2/module.html?m=wsbx\"}]}";

    @Before
    public void setUp() {
        UserInfo.getInstance().setMkdzall(MENU);
    }

    @After
    public void tearDown() {
        // Clears the audio source so the next test doesn't hear this test's words.
        SpeechRecognizer.setAudioSource(null);
        // activities left registered on the EventBus would answer the next test's words
        started.forEach(c -> c.pause().stop().destroy());
    }

    /**
     * Every controller started here, destroyed in tearDown so none keeps answering on the
     * EventBus.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the assistant hearing the given words; returns it after the recogniser has answered. */
    private VoiceAssistantAty hear(String words) {
        SpeechRecognizer.setAudioSource(words);
        ActivityController<VoiceAssistantAty> c = Robolectric.buildActivity(VoiceAssistantAty.class).setup();
        started.add(c);
        // The recogniser's result is delivered on the main looper, and idling runs it.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private Intent confirm(VoiceAssistantAty aty) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the start and finish the click posted, so the started intent is there to
        // read.
        ShadowLooper.idleMainLooper();
        return shadowOf(aty).getNextStartedActivity();
    }

    @Test
    public void sayingOpenMessagesOffersMessageScreen() {
        VoiceAssistantAty aty = hear("打开信息通知");
        assertEquals("打开信息通知", ((EditText) aty.findViewById(R.id.ed_content)).getText().toString());
        assertEquals(View.VISIBLE, aty.findViewById(R.id.tv_request).getVisibility());
        Intent next = confirm(aty);
        assertEquals(MessageAty.class.getName(), next.getComponent().getClassName());
        // The chosen module's name is stored as mkmz.
        assertEquals("信息通知", UserInfo.getInstance().getMkmz());
        assertTrue(aty.isFinishing());
    }

    @Test
    public void sayingTileNameOpensItsModule() {
        VoiceAssistantAty aty = hear("我要网上报销");
        Intent next = confirm(aty);
        assertEquals(MainWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/htAppWeb2/module.html?m=wsbx", next.getStringExtra("url"));
    }

    /** The recogniser's closing result comes after a pause: the words still arrive. */
    @Test
    public void wordsArriveWhenTheLastResultComesLate() throws Exception {
        // Starts with nothing heard, then sets the words and taps tv_request to listen again. Two
        // single tasks run the first steps, and the 2.1 s real sleep makes the closing result
        // arrive late before the final idle delivers it.
        VoiceAssistantAty aty = hear("");
        SpeechRecognizer.setAudioSource("我要网上报销");
        aty.findViewById(R.id.tv_request).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper();
        assertEquals("我要网上报销", ((EditText) aty.findViewById(R.id.ed_content)).getText().toString());
    }

    @Test
    public void typedTileNameOpensItsModuleOnGo() {
        VoiceAssistantAty aty = hear("");
        EditText content = aty.findViewById(R.id.ed_content);
        content.setText("网上报销");
        // The GO action opens the typed module straight away, with no confirm dialog.
        content.onEditorAction(EditorInfo.IME_ACTION_GO);
        Intent next = shadowOf(aty).getNextStartedActivity();
        assertEquals("/htAppWeb2/module.html?m=wsbx", next.getStringExtra("url"));
        assertEquals("网上报销", UserInfo.getInstance().getMkmz());
    }

    @Test
    public void unknownWordOpensNothing() {
        VoiceAssistantAty aty = hear("今天天气");
        // Words naming no module bring neither a dialog nor a started activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(aty).getNextStartedActivity());
    }

    @Test
    public void pageSpeechOpensAssistantAndReadTextSpeaks() {
        // The permissions are granted beforehand, so speech() goes straight on to start the
        // assistant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<MainWebActivity> c = Robolectric.buildActivity(MainWebActivity.class).setup();
        started.add(c);
        MainWebActivity web = c.get();
        web.getFunctionImpl().speech();
        ShadowLooper.idleMainLooper();
        assertEquals(VoiceAssistantAty.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // Empty text only toasts and starts no speech.
        web.getFunctionImpl().readText("");
        assertEquals("没有可朗读的内容", TestBackend.toast());
        web.getFunctionImpl().readText("您有一条新消息");
        // One task starts speaking; idling then lets it run to the end, so isSpeaking goes from
        // true to false.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(SpeakUtils.getInstance().isSpeaking());
        ShadowLooper.idleMainLooper();
        assertFalse(SpeakUtils.getInstance().isSpeaking());
    }
}
