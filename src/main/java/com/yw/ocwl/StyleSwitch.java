/*
 * Lets the user pick one of five title styles, numbered 0 to 4, through five check boxes that act
 * as a single-choice group. On creation the saved StyleType preference checks the matching box.
 * Each tap stores the new number, passes App a StyleEvent built from it, and reapplies the skin's
 * title and top-line backgrounds so the change shows at once. Back and the left button only close
 * the screen, because each choice is saved as soon as it is tapped.
 */
package com.yw.ocwl;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.yw.utils.App;
import com.yw.utils.Prefs;
import com.yw.utils.StyleEvent;

public class StyleSwitch extends BaseActivity implements View.OnClickListener {

    private Activity activity;

    private CheckBox styleCheckBox;

    private CheckBox styleCheckBoxA;

    private CheckBox styleCheckBoxB;

    private CheckBox styleCheckBoxC;

    private CheckBox styleCheckBoxD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.style_switch);
        App.getInstance().addActivity(this );
        activity = this;
        findViewById(R.id.btn_left).setOnClickListener(this );
        styleCheckBox = (CheckBox) findViewById(R.id.cb_style);
        styleCheckBoxA = (CheckBox) findViewById(R.id.cb_style_a);
        styleCheckBoxB = (CheckBox) findViewById(R.id.cb_style_b);
        styleCheckBoxC = (CheckBox) findViewById(R.id.cb_style_c);
        styleCheckBoxD = (CheckBox) findViewById(R.id.cb_style_d);
        styleCheckBox.setOnClickListener(this);
        styleCheckBoxA.setOnClickListener(this);
        styleCheckBoxB.setOnClickListener(this);
        styleCheckBoxC.setOnClickListener(this);
        styleCheckBoxD.setOnClickListener(this);

        // A StyleType outside 0 to 4 leaves every box unchecked.
        switch (Prefs.getInstance().getInt("StyleType")) {
            case 0:
                styleCheckBox.setChecked(true);
                break;

            case 1:
                styleCheckBoxA.setChecked(true);
                break;

            case 2:
                styleCheckBoxB.setChecked(true);
                break;

            case 3:
                styleCheckBoxC.setChecked(true);
                break;

            case 4:
                styleCheckBoxD.setChecked(true);
                break;
        }
        applyTitleStyle();
    }

    /**
     * Reads the skin from App on each call, so calling it after setTitleStyle shows the newly
     * chosen style.
     */
    private void applyTitleStyle() {
        findViewById(R.id.rl_title).setBackgroundResource(App.getInstance().getSkin().getTitleBackground());
        findViewById(R.id.top_line).setBackgroundResource(App.getInstance().getSkin().getTopLineBackground());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
                break;

            // A tap toggles the box first. If the tap left it checked, the others are cleared; if
            // it unchecked an already-chosen box, the else branch checks it again, so the tapped
            // box always ends checked.
            case R.id.cb_style:
                if (styleCheckBox.isChecked()) {
                    styleCheckBoxA.setChecked(false);
                    styleCheckBoxB.setChecked(false);
                    styleCheckBoxC.setChecked(false);
                    styleCheckBoxD.setChecked(false);
                } else {
                    styleCheckBox.setChecked(true);
                }
                Prefs.getInstance().putInt("StyleType", 0);
                // StyleType is read back right after being written, so the event carries the
                // number just stored.
                App.getInstance().setTitleStyle(new StyleEvent(Prefs.getInstance().getInt("StyleType")));
                applyTitleStyle();
                break;

            // Each remaining box follows the same pattern and differs only in the number stored: A
            // is 1, B is 2, C is 3 and D is 4.
            case R.id.cb_style_a:
                if (styleCheckBoxA.isChecked()) {
                    styleCheckBox.setChecked(false);
                    styleCheckBoxB.setChecked(false);
                    styleCheckBoxC.setChecked(false);
                    styleCheckBoxD.setChecked(false);
                } else {
                    styleCheckBoxA.setChecked(true);
                }
                Prefs.getInstance().putInt("StyleType", 1);
                App.getInstance().setTitleStyle(new StyleEvent(Prefs.getInstance().getInt("StyleType")));
                applyTitleStyle();
                break;

            case R.id.cb_style_b:
                if (styleCheckBoxB.isChecked()) {
                    styleCheckBox.setChecked(false);
                    styleCheckBoxA.setChecked(false);
                    styleCheckBoxC.setChecked(false);
                    styleCheckBoxD.setChecked(false);
                } else {
                    styleCheckBoxB.setChecked(true);
                }
                Prefs.getInstance().putInt("StyleType", 2);
                App.getInstance().setTitleStyle(new StyleEvent(Prefs.getInstance().getInt("StyleType")));
                applyTitleStyle();
                break;

            case R.id.cb_style_c:
                if (styleCheckBoxC.isChecked()) {
                    styleCheckBox.setChecked(false);
                    styleCheckBoxA.setChecked(false);
                    styleCheckBoxB.setChecked(false);
                    styleCheckBoxD.setChecked(false);
                } else {
                    styleCheckBoxC.setChecked(true);
                }
                Prefs.getInstance().putInt("StyleType", 3);
                App.getInstance().setTitleStyle(new StyleEvent(Prefs.getInstance().getInt("StyleType")));
                applyTitleStyle();
                break;

            case R.id.cb_style_d:
                if (styleCheckBoxD.isChecked()) {
                    styleCheckBox.setChecked(false);
                    styleCheckBoxA.setChecked(false);
                    styleCheckBoxB.setChecked(false);
                    styleCheckBoxC.setChecked(false);
                } else {
                    styleCheckBoxD.setChecked(true);
                }
                Prefs.getInstance().putInt("StyleType", 4);
                App.getInstance().setTitleStyle(new StyleEvent(Prefs.getInstance().getInt("StyleType")));
                applyTitleStyle();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only closes the screen, since the chosen style was already saved when its box was
        // tapped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
