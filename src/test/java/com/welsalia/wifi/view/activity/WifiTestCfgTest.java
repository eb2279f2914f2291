/*
 * Checks how WifiTestCfg loads and saves the "wificfg" preferences: fields and toggles saved with
 * one button come back when the screen is opened again, the restore button puts the defaults on
 * screen, and a toggle value that is not a number leaves the toggles off. assertToggle checks a
 * checkbox's state, its on or off label, and that its field is enabled only while it is on.
 */
package com.welsalia.wifi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welsalia.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiTestCfgTest {

    private static String text(WifiTestCfg cfg, int id) {
        return ((EditText) cfg.findViewById(id)).getText().toString();
    }

    private static void assertToggle(WifiTestCfg cfg, int box, int field, boolean on) {
        // The checkbox's label changes with its state, so the text is checked against the on or
        // off string.
        CheckBox checkBox = cfg.findViewById(box);
        assertEquals(on, checkBox.isChecked());
        assertEquals(cfg.getString(on ? R.string.cfg_on : R.string.cfg_off), checkBox.getText().toString());
        assertEquals(on, cfg.findViewById(field).isEnabled());
    }

    @Test
    public void savedFieldsAndTogglesShowAgainWhenReopened() {
        WifiTestCfg cfg = Robolectric.setupActivity(WifiTestCfg.class);
        // CheckBox03 starts off; the click turns it on and enables EditText06.
        cfg.findViewById(R.id.CheckBox03).performClick();
        ((EditText) cfg.findViewById(R.id.EditText01)).setText("Lab");
        ((EditText) cfg.findViewById(R.id.EditText06)).setText("http://127.0.0.1:9/t");
        // Button04 saves the screen and toasts.
        cfg.findViewById(R.id.Button04).performClick();
        assertEquals(cfg.getString(R.string.save_cfg_tip), ShadowToast.getTextOfLatestToast());

        // A fresh activity must read back what was saved.
        WifiTestCfg again = Robolectric.setupActivity(WifiTestCfg.class);
        assertEquals("Lab", text(again, R.id.EditText01));
        assertEquals("http://127.0.0.1:9/t", text(again, R.id.EditText06));
        assertToggle(again, R.id.CheckBox03, R.id.EditText06, true);
        // CheckBox02 was never touched and stays off with its field disabled.
        assertToggle(again, R.id.CheckBox02, R.id.EditText05, false);
    }

    @Test
    public void restoreDefaultsBringsDefaultsBackOnScreen() {
        // Preset values the screen should show when opened.
        RuntimeEnvironment.getApplication().getSharedPreferences("wificfg", Context.MODE_PRIVATE).edit()
                .putString("CompFlag", "Lab").putString("WPA_KEY", "k").putString("compNumCheckBox", "1").commit();
        WifiTestCfg cfg = Robolectric.setupActivity(WifiTestCfg.class);
        assertEquals("Lab", text(cfg, R.id.EditText01));
        assertToggle(cfg, R.id.CheckBox04, R.id.ApNum, true);

        // Button05 restores the defaults; idle() runs the UI updates it posted.
        cfg.findViewById(R.id.Button05).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(cfg.getString(R.string.restore_cfg_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("Comp", text(cfg, R.id.EditText01));
        assertEquals("123456789", text(cfg, R.id.EditText03));
        // The default field values, including the default test server URL.
        assertEquals("http://192.168.0.1:8080/test.exe", text(cfg, R.id.EditText06));
        assertToggle(cfg, R.id.CheckBox04, R.id.ApNum, false);
    }

    @Test
    public void toggleValueThatIsNoNumberOpensWithAllTogglesOff() {
        // emailCheckBox "yes" is not a number, and the screen then shows every checked toggle off,
        // even testServerCheckBox stored as "1".
        RuntimeEnvironment.getApplication().getSharedPreferences("wificfg", Context.MODE_PRIVATE).edit()
                .putString("emailCheckBox", "yes").putString("testServerCheckBox", "1").commit();
        WifiTestCfg cfg = Robolectric.setupActivity(WifiTestCfg.class);
        assertToggle(cfg, R.id.CheckBox02, R.id.EditText05, false);
        assertToggle(cfg, R.id.CheckBox03, R.id.EditText06, false);
    }
}
