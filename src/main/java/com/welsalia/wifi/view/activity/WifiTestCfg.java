/*
 * An activity for editing Wi-Fi test settings kept in the private SharedPreferences store named
 * "wificfg". onCreate opens that store, binds the views, fills them through setWifiCfg and then
 * attaches the listeners. The Save button copies every field back through saveWifiCfg. The Default
 * button writes built-in values through initWifiCfg, which posts message 0 to mHandler; the
 * handler then reloads the views through DefaultWifiCfg. Every load, save and reset method uses
 * the preferences and editor fields, so onCreate must have run first. loadConfig and saveConfig
 * separately read and write a java.util.Properties file given by path.
 */
package com.welsalia.wifi.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.welsalia.wifi.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Four checkboxes each gate one text field. A checked box shows cfg_on and enables its field; an
 * unchecked box shows cfg_off and disables it. The other text fields have no checkbox.
 */
public class WifiTestCfg extends AppCompatActivity {

    private CheckBox phoneNumCheckBox;
    private CheckBox emailCheckBox;
    private CheckBox testServerCheckBox;
    private CheckBox compNumCheckBox;

    private EditText phoneNum;
    private EditText email;
    private EditText testServer;
    private EditText compNum;
    private EditText compFlag;
    private EditText WEP_KEY;
    private EditText WPA_KEY;

    private Button saveButton;
    private Button defaultButton;
    /**
     * Both are assigned in onCreate. One editor is reused for every save and reset, and each batch
     * of puts ends in commit.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private ActionBar toolbar;

    /**
     * Replaced in onCreate by a handler that reacts to message 0. Until then it is a plain Handler
     * with no message handling of its own.
     */
    Handler mHandler;

    private EditText WEP128_KEY;
    private EditText radius_username;
    private EditText radius_password;
    private EditText CA_CERT;
    private EditText USER_CERT;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity.
     */
    public WifiTestCfg() {
        mHandler = new Handler();
    }


    /**
     * Reloads every view from the preferences when mHandler receives message 0 after a reset. It
     * uses the same keys and fallback values as setWifiCfg but has no exception fallback around
     * the flag parsing.
     */
    public void DefaultWifiCfg() {
        compFlag.setText(preferences.getString("CompFlag", "Comp"));
        WEP_KEY.setText(preferences.getString("WEP_KEY", "12345"));
        WPA_KEY.setText(preferences.getString("WPA_KEY", "123456789"));
        phoneNum.setText(preferences.getString("phoneNum", "+86132xxxxxxxxxx"));
        email.setText(preferences.getString("Email", "you@example.com"));
        testServer.setText(preferences.getString("testServer", "http://192.168.0.1:8080/test.exe"));
        compNum.setText(preferences.getString("compNum", "22"));
        WEP128_KEY.setText(preferences.getString("WEP128_KEY","1234567890123"));
        radius_username.setText(preferences.getString("radius_username","testuser"));
        radius_password.setText(preferences.getString("radius_password","testpw"));
        CA_CERT.setText(preferences.getString("CA_CERT","ca"));
        USER_CERT.setText(preferences.getString("USER_CERT","user"));

        // Flags are stored as strings and parsed as integers, and any nonzero value counts as on.
        // For example, "1" checks the box and enables phoneNum, and the fallback "0" unchecks it
        // and disables phoneNum.
        if (Integer.valueOf(preferences.getString("phoneNumCheckBox", "0")) != 0) {
            phoneNumCheckBox.setChecked(true);
            phoneNumCheckBox.setText(R.string.cfg_on);
            phoneNum.setEnabled(true);
        } else {
            phoneNumCheckBox.setChecked(false);
            phoneNumCheckBox.setText(R.string.cfg_off);
            phoneNum.setEnabled(false);
        }

        if (Integer.valueOf(preferences.getString("emailCheckBox", "0")) != 0) {
            emailCheckBox.setChecked(true);
            emailCheckBox.setText(R.string.cfg_on);
            email.setEnabled(true);
        } else {
            emailCheckBox.setChecked(false);
            emailCheckBox.setText(R.string.cfg_off);
            email.setEnabled(false);
        }

        if (Integer.valueOf(preferences.getString("testServerCheckBox", "0")) != 0) {
            testServerCheckBox.setChecked(true);
            testServerCheckBox.setText(R.string.cfg_on);
            testServer.setEnabled(true);
        } else {
            testServerCheckBox.setChecked(false);
            testServerCheckBox.setText(R.string.cfg_off);
            testServer.setEnabled(false);
        }

        if (Integer.valueOf(preferences.getString("compNumCheckBox", "0")) != 0) {
            compNumCheckBox.setChecked(true);
            compNumCheckBox.setText(R.string.cfg_on);
            compNum.setEnabled(true);
        } else {
            compNumCheckBox.setChecked(false);
            compNumCheckBox.setText(R.string.cfg_off);
            compNum.setEnabled(false);
        }
    }

    /**
     * 提示框
     *
     * @param info 提示内容
     */
    public void DisplayToast(String info) {
        // Shows the message for the long duration, centred on screen with no offset.
        Toast toast = Toast.makeText(this, info, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Overwrites every stored key with its built-in value and sets all four checkbox flags to "0".
     * The Default button calls it.
     */
    public void initWifiCfg() {
        editor.putString("CompFlag", "Comp");
        editor.putString("WEP_KEY", "12345");
        editor.putString("WPA_KEY", "123456789");
        editor.putString("phoneNum", "+86132xxxxxxxxxx");
        editor.putString("phoneNumCheckBox", "0");
        editor.putString("Email", "you@example.com");
        editor.putString("emailCheckBox", "0");
        editor.putString("testServer", "http://192.168.0.1:8080/test.exe");
        editor.putString("testServerCheckBox", "0");
        editor.putString("compNum", "22");
        editor.putString("WEP128_KEY","1234567890123");
        editor.putString("radius_username","testuser");
        editor.putString("radius_password","testpw");
        editor.putString("CA_CERT","ca");
        editor.putString("USER_CERT","user");
        editor.putString("compNumCheckBox", "0");
        // commit writes synchronously, so the values are already stored when the handler later
        // reads them back in DefaultWifiCfg.
        editor.commit();

        // 更新界面
        Message m = new Message();
        // The handler built in onCreate acts only on what == 0. Posting through mHandler, rather
        // than calling DefaultWifiCfg directly, defers the view refresh until after the current
        // click handling returns.
        m.what = 0;
        mHandler.sendMessage(m);
    }

    /**
     * Loads key=value pairs from the file path. Any failure, such as a missing file, is printed
     * and an empty or partly filled Properties is returned rather than thrown. The context
     * argument is not read.
     */
    public Properties loadConfig(Context context, String file) {
        Properties properties = new Properties();
        try (FileInputStream s = new FileInputStream(file)) {
            properties.load(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wificfg);
        // MODE_PRIVATE keeps the "wificfg" store readable only by this app.
        preferences = getSharedPreferences("wificfg", MODE_PRIVATE);
        editor = preferences.edit();

        toolbar = getSupportActionBar();

        // When an action bar exists, this shows its up arrow; onSupportNavigateUp handles the tap.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Log.i("WifiTestCfg", "准备初始化config");

        compFlag = findViewById(R.id.EditText01);
        WEP_KEY = findViewById(R.id.EditText02);
        WPA_KEY = findViewById(R.id.EditText03);
        phoneNum = findViewById(R.id.EditText04);
        // The phone number field and its checkbox are hidden, but setWifiCfg, saveWifiCfg and
        // initWifiCfg still read and write them under the phoneNum keys.
        phoneNum.setVisibility(View.GONE);
        phoneNumCheckBox = findViewById(R.id.CheckBox01);
        phoneNumCheckBox.setVisibility(View.GONE);
        email = findViewById(R.id.EditText05);
        emailCheckBox = findViewById(R.id.CheckBox02);
        testServer = findViewById(R.id.EditText06);
        testServerCheckBox = findViewById(R.id.CheckBox03);
        saveButton = findViewById(R.id.Button04);
        defaultButton = findViewById(R.id.Button05);
        compNum = findViewById(R.id.ApNum);
        compNumCheckBox = findViewById(R.id.CheckBox04);

        WEP128_KEY =findViewById(R.id.wep128);
        radius_username =findViewById(R.id.username);
        radius_password =findViewById(R.id.password);
        CA_CERT =findViewById(R.id.CA);
        USER_CERT =findViewById(R.id.USER);


        // Runs before any listener is attached, which is why setWifiCfg sets each checkbox's text
        // and its field's enabled state itself instead of relying on the change listeners.
        setWifiCfg();

        // Each listener reads the box's own isChecked rather than the isChecked argument; both
        // give the same state. Only the label and the field's enabled flag change here. Nothing is
        // stored until Save is pressed.
        phoneNumCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (phoneNumCheckBox.isChecked()) {
                            phoneNumCheckBox.setText(R.string.cfg_on);
                            phoneNum.setEnabled(true);
                        } else {
                            phoneNumCheckBox.setText(R.string.cfg_off);
                            phoneNum.setEnabled(false);
                        }
                    }
                });

        compNumCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (compNumCheckBox.isChecked()) {
                            compNumCheckBox.setText(R.string.cfg_on);
                            compNum.setEnabled(true);
                        } else {
                            compNumCheckBox.setText(R.string.cfg_off);
                            compNum.setEnabled(false);
                        }
                    }
                });

        emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (emailCheckBox.isChecked()) {
                    emailCheckBox.setText(R.string.cfg_on);
                    email.setEnabled(true);
                } else {
                    emailCheckBox.setText(R.string.cfg_off);
                    email.setEnabled(false);
                }
            }
        });
        testServerCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (testServerCheckBox.isChecked()) {
                            testServerCheckBox.setText(R.string.cfg_on);
                            testServer.setEnabled(true);
                        } else {
                            testServerCheckBox.setText(R.string.cfg_off);
                            testServer.setEnabled(false);
                        }
                    }
                });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saves before showing the tip, so the toast appears only after commit has
                // returned.
                saveWifiCfg();
                DisplayToast(getString(R.string.save_cfg_tip));
            }
        });

        defaultButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The toast is shown right away, while the views are refreshed later when the
                // posted message is handled.
                initWifiCfg();
                DisplayToast(getString(R.string.restore_cfg_tip));
            }
        });

        // 用于更新界面信息
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Other message codes are ignored.
                if (msg.what == 0) {
                    DefaultWifiCfg();
                }
            }
        };
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this activity so the up arrow returns to the previous screen, then defers to the
        // default up handling.
        finish();
        return super.onSupportNavigateUp();
    }

    public void saveConfig(Context context, String file, Properties properties) {
        // Passing false truncates the file, so each save replaces the earlier contents rather than
        // appending to them. Errors are printed and not rethrown.
        try (FileOutputStream s = new FileOutputStream(file, false)) {
            properties.store(s, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each text field and checkbox into the editor under the keys that setWifiCfg reads.
     * Disabled or hidden fields are still saved with their current text.
     */
    public void saveWifiCfg() {
        editor.putString("CompFlag", compFlag.getText().toString());
        editor.putString("WEP_KEY", WEP_KEY.getText().toString());
        editor.putString("WPA_KEY", WPA_KEY.getText().toString());
        editor.putString("phoneNum", phoneNum.getText().toString());
        // Checkbox states are stored as "1" or "0" strings, which the loaders turn back into on or
        // off by parsing them as integers.
        editor.putString("phoneNumCheckBox", phoneNumCheckBox.isChecked() ? "1"
                : "0");
        editor.putString("Email", email.getText().toString());
        editor.putString("emailCheckBox", emailCheckBox.isChecked() ? "1" : "0");
        editor.putString("testServer", testServer.getText().toString());
        editor.putString("testServerCheckBox", testServerCheckBox.isChecked() ? "1" : "0");
        editor.putString("compNum", compNum.getText().toString());
        editor.putString("WEP128_KEY", WEP128_KEY.getText().toString());
        editor.putString("radius_username", radius_username.getText().toString());
        editor.putString("radius_password", radius_password.getText().toString());
        editor.putString("CA_CERT", CA_CERT.getText().toString());
        editor.putString("USER_CERT", USER_CERT.getText().toString());
        editor.putString("compNumCheckBox", compNumCheckBox.isChecked() ? "1" : "0");

        // Nothing reaches storage until this commit; all the puts above are applied together.
        editor.commit();
    }

    /**
     * Fills the views from storage during onCreate. Each key that is missing gets the same
     * fallback that initWifiCfg writes, so a first launch shows the built-in values.
     */
    public void setWifiCfg() {
        compFlag.setText(preferences.getString("CompFlag", "Comp"));
        WEP_KEY.setText(preferences.getString("WEP_KEY", "12345"));
        WPA_KEY.setText(preferences.getString("WPA_KEY", "123456789"));
        phoneNum.setText(preferences.getString("phoneNum", "+86132xxxxxxxxxx"));
        email.setText(preferences.getString("Email", "you@example.com"));
        testServer.setText(preferences.getString("testServer","http://192.168.0.1:8080/test.exe"));
        compNum.setText(preferences.getString("compNum", "22"));
        WEP128_KEY.setText(preferences.getString("WEP128_KEY","1234567890123"));
        radius_username.setText(preferences.getString("radius_username","testuser"));
        radius_password.setText(preferences.getString("radius_password","testpw"));
        CA_CERT.setText(preferences.getString("CA_CERT","ca"));
        USER_CERT.setText(preferences.getString("USER_CERT","user"));
        // A flag that is not a number makes Integer.valueOf throw. Control then jumps to the catch
        // block, and flags already applied above are overridden there.
        try {
            if (Integer.valueOf(preferences.getString("phoneNumCheckBox","0")) != 0) {
                phoneNumCheckBox.setChecked(true);
                phoneNumCheckBox.setText(R.string.cfg_on);
                phoneNum.setEnabled(true);
            } else {
                phoneNumCheckBox.setChecked(false);
                phoneNumCheckBox.setText(R.string.cfg_off);
                phoneNum.setEnabled(false);
            }
            if (Integer.valueOf(preferences.getString("emailCheckBox","0")) != 0) {
                emailCheckBox.setChecked(true);
                emailCheckBox.setText(R.string.cfg_on);
                email.setEnabled(true);
            } else {
                emailCheckBox.setChecked(false);
                emailCheckBox.setText(R.string.cfg_off);
                email.setEnabled(false);
            }
            if (Integer.valueOf(preferences.getString("testServerCheckBox","0")) != 0) {
                testServerCheckBox.setChecked(true);
                testServerCheckBox.setText(R.string.cfg_on);
                testServer.setEnabled(true);
            } else {
                testServerCheckBox.setChecked(false);
                testServerCheckBox.setText(R.string.cfg_off);
                testServer.setEnabled(false);
            }
            if (Integer.valueOf(preferences.getString("compNumCheckBox","0")) != 0) {
                compNumCheckBox.setChecked(true);
                compNumCheckBox.setText(R.string.cfg_on);
                compNum.setEnabled(true);
            } else {
                compNumCheckBox.setChecked(false);
                compNumCheckBox.setText(R.string.cfg_off);
                compNum.setEnabled(false);
            }

        }catch (Exception e){
            // The fallback turns all four checkboxes off and disables their fields, whichever flag
            // failed to parse.
            phoneNumCheckBox.setChecked(false);
            phoneNumCheckBox.setText(R.string.cfg_off);
            phoneNum.setEnabled(false);
            emailCheckBox.setChecked(false);
            emailCheckBox.setText(R.string.cfg_off);
            email.setEnabled(false);
            testServerCheckBox.setChecked(false);
            testServerCheckBox.setText(R.string.cfg_off);
            testServer.setEnabled(false);
            compNumCheckBox.setChecked(false);
            compNumCheckBox.setText(R.string.cfg_off);
            compNum.setEnabled(false);
        }
    }

}
