/*
 * Shows a login popup over the calling screen and sends an ID and password through
 * ByappsUtils.userInfo.idLogin. The popup is sized to the visible display with the background
 * dimmed. onCreate reads the caller flags from the intent, wires the close and send buttons and up
 * to two configurable link buttons, and tints the send button from a stored navigation colour.
 * attemptLogin validates the fields, hides the keyboard and shows the progress dialog, then calls
 * sendLoginInfo. Its response callback either closes the popup or shows an error and dismisses the
 * progress dialog. Every exit goes through closePopup, which clears pendingUrl and finishes with a
 * fade-out.
 */
package com.sybetia.byapps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Static handle to the latest instance, set in onCreate and used here as the context for
     * prefs, toasts and dialogs.
     */
    public static Context activityContext;
    /**
     * Reset to empty by closePopup on every close.
     */
    public static String pendingUrl = "";
    private Dialog progressDialog;
    private String logTag = "*>LoginActivity";
    /**
     * Set from the intent extras in onCreate; they decide where a link button's URL goes and
     * whether a successful login also finishes the settings screen.
     */
    private boolean cameFromSettings = false;
    /**
     * Wins over cameFromSettings when both are set, because the link handlers test it first.
     */
    private boolean cameFromPopup = false;
    private EditText userIdInput;
    private EditText userPwdInput;
    private CustomDialog messageDialog;
    /**
     * Replaced on each showMessage call; the OK listener dismisses whichever dialog this field
     * holds at click time.
     */
    private CustomDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!AppConfig.isTablet) {
            //fix screen orientation when not for tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        activityContext = this;

        ByappsUtils.applyLocaleFromPrefs(this);

        //layout
        //make it dialog theme
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The bottom edge of the visible frame is used as the height, so a frame with top 63 and
        // bottom 1920 gives a height of 1920, not 1857.
        int displayHeight = displayRectangle.bottom;
        int windowWidth = displayRectangle.width();
        getWindow().setLayout(windowWidth, displayHeight);
        WindowManager.LayoutParams backgroundLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                , WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,PixelFormat.TRANSLUCENT);
        // flags is set to FLAG_DIM_BEHIND alone and dimAmount to 0.5, so the screen beneath the
        // popup shows at half brightness.
        backgroundLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        backgroundLayoutParams.dimAmount=0.5f;
        getWindow().setAttributes(backgroundLayoutParams);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Keeps the keyboard hidden when the popup opens, and resizes the layout when the keyboard
        // appears so the fields stay reachable.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        int animStyleId = android.R.style.Animation_Toast;
        getWindow().setWindowAnimations(animStyleId);

        setContentView(R.layout.loginpage);


        // Spinner shown while the login request is pending; it is dismissed on a failed response,
        // on close and in onPause.
        progressDialog = new Dialog(this, R.style.NewDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View my_view = inflater.inflate(R.layout.progress_circle, null);
        progressDialog.setContentView(my_view);

        Intent intent = getIntent();
        // Both extras default to false, which sends link URLs to MainActivity.
        cameFromSettings = intent.getBooleanExtra("fromSettings", false);
        cameFromPopup = intent.getBooleanExtra("fromPopview", false);

        //디자인
        String navi_set = PrefUtil.getStringPref(activityContext, "navi_set", "");
        // When navi_set is unset, the code falls back to the part of tabstyle before the first
        // '|'; with the default "#ffffff|default_1" this gives "#ffffff". Pattern.quote is needed
        // because split takes a regex, and a bare | would match the empty string.
        if (navi_set.equals("")) {
            String tab_style = PrefUtil.getStringPref(activityContext, "tabstyle", "#ffffff|default_1");
            navi_set = tab_style.split(Pattern.quote("|"))[0];
        }

        userIdInput = findViewById(R.id.user_id);
        userPwdInput = findViewById(R.id.user_pwd);

        ImageButton closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closePopup();
            }
        });

        Button sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptLogin();
            }
        });

        // The first link button appears only when lc_title1 is non-empty. The second appears only
        // when both titles are non-empty, because its check sits inside the first.
        String lc_title1 = PrefUtil.getStringPref(activityContext, "lc_title1", "");
        final String lc_url1 = PrefUtil.getStringPref(activityContext, "lc_url1", "");
        final String lc_title2 = PrefUtil.getStringPref(activityContext, "lc_title2", "");
        final String lc_url2 = PrefUtil.getStringPref(activityContext, "lc_url2", "");

        if(!lc_title1.equals("")) {
            Button customBtn = findViewById(R.id.customBtn);
            customBtn.setVisibility(View.VISIBLE);
            customBtn.setText(lc_title1);
            customBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty URL makes the button only close the popup. From a popup the URL
                    // goes straight to WebviewActivity; from settings it is stored on
                    // SettingsActivity rather than opened; otherwise MainActivity opens it.
                    if(!lc_url1.equals("")) {
                        if(cameFromPopup) {
                            ((WebviewActivity) WebviewActivity.appContext).handleUrl(lc_url1);
                        } else if(cameFromSettings) {
                            ((SettingsActivity) SettingsActivity.appContext).pendingUrl = lc_url1;
                        } else {
                            ((MainActivity) MainActivity.appContext).openUrl(lc_url1);
                        }
                    }
                    closePopup();
                }
            });

            if(!lc_title2.equals("")) {
                // The divider is shown only together with the second button.
                View bt_split = findViewById(R.id.bt_split);
                bt_split.setVisibility(View.VISIBLE);
                Button customBtn2 = findViewById(R.id.customBtn2);
                customBtn2.setVisibility(View.VISIBLE);
                customBtn2.setText(lc_title2);
                customBtn2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(!lc_url2.equals("")) {

                            if(cameFromPopup) {
                                ((WebviewActivity) WebviewActivity.appContext).handleUrl(lc_url2);
                            } else if(cameFromSettings) {
                                ((SettingsActivity) SettingsActivity.appContext).pendingUrl = lc_url2;
                            } else {
                                ((MainActivity) MainActivity.appContext).openUrl(lc_url2);
                            }

                        }
                        closePopup();
                    }
                });
            }
        }

        ImageView iconImage = findViewById(R.id.icon);

        float[] outerR = new float[]{5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f};
        RectF inset = new RectF(30f, 30f, 30f, 30f);
        float[] innerR = new float[]{5f, 5f, 5f, 5f, 5f, 5f, 5f, 5f};

        // With a 30-pixel inset on every side, RoundRectShape paints only a 30-pixel bg_white
        // frame with 5-pixel corner radii around the icon and leaves the centre unpainted.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
        shapeDrawable.getPaint().setColor(getResources().getColor(R.color.bg_white));
        shapeDrawable.getPaint().setAntiAlias(true);

        iconImage.setBackground(shapeDrawable);

        // "default" is treated as white so it takes the white branch below.
        if (navi_set.equals("default")) {
            navi_set = "#ffffff";
        }

        // On a light colour the text uses the default button text colour; the white case below
        // sets it again.
        Boolean isDark = ByappsUtils.isColorDark(navi_set);
        if(!isDark) {
            sendBtn.setTextColor(ByappsUtils.getColorCompat(activityContext, R.color.button_text_color_default));
        }

        // A non-white colour tints the button background, and an unparseable colour string is
        // caught so the button keeps its stock look. For white, the button instead gets
        // button_text_color_white text on a bg_dark tint, so it still stands out.
        if (!navi_set.equals("#ffffff")) {
            try {
                sendBtn.getBackground().setColorFilter(Color.parseColor(navi_set), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
            }
        } else {
            sendBtn.setTextColor(ByappsUtils.getColorCompat(activityContext, R.color.button_text_color_white));
            try {
                sendBtn.getBackground().setColorFilter(ByappsUtils.getColorCompat(activityContext, R.color.bg_dark), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
            }
        }

        userPwdInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on key-up only, so one Enter press submits once rather than on both down
                // and up; the event is then consumed.
                if ((keyCode == android.view.KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Checks the ID before the password, so with both empty only the ID toast shows;
     * whitespace-only input counts as filled.
     */
    private boolean isInputValid() {
        String userId = userIdInput.getText().toString();
        String pwdId = userPwdInput.getText().toString();

        if(userId.equals("")) {
            ToastUtil.show(activityContext, getString(R.string.toast_msg_id));
            return false;
        } else if(pwdId.equals("")) {
            ToastUtil.show(activityContext, getString(R.string.toast_msg_pw));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Single exit used by the close button, back, the link buttons and a successful login. It
     * dismisses the spinner if it is showing, clears pendingUrl and finishes with a fade-out
     * transition.
     */
    private void closePopup() {
        Log.d(logTag, "close_pop-s");

        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        pendingUrl = "";

        overridePendingTransition(R.anim.noani, R.anim.fade_out);
        finish();

        Log.d(logTag, "close_pop-2");
    }

    /**
     * Reads the fields again at send time. The callback expects a JSON object whose result field
     * is "Y" on success.
     */
    private void sendLoginInfo() {
        Log.d(logTag, "login send_info");

        String userId = userIdInput.getText().toString();
        String pwdId = userPwdInput.getText().toString();

        // A response that does not parse is shown as a failed login.
        ByappsUtils.userInfo.idLogin(userId, pwdId, new ValueCallback<String>() {
            public void onReceiveValue(String response) {
                Log.d(logTag, "send_info length:"+response.length());

                JSONObject jsonData;
                try {
                    jsonData = new JSONObject(response);
                    // A missing result field also throws JSONException and so ends in the same
                    // error message.
                    String result = jsonData.getString("result");

                    // On "Y" the settings screen that opened this one is finished too, so both
                    // close together.
                    if(result.equals("Y")) {
                        if(cameFromSettings) ((SettingsActivity)SettingsActivity.appContext).finish();
                        closePopup();
                    } else {
                        showMessage(activityContext, getString(R.string.toast_msg_login_error));
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(activityContext, getString(R.string.toast_msg_login_error));
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void attemptLogin() {
        // Validation runs first so an empty field shows only a toast, without the spinner. The
        // spinner then stays up until the callback dismisses it or the popup closes.
        if (!isInputValid())
            return;

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Both fields' window tokens are passed so the keyboard is hidden whichever field had
        // focus.
        imm.hideSoftInputFromWindow(userIdInput.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(userPwdInput.getWindowToken(), 0);

        progressDialog.show();

        sendLoginInfo();
    }

    /**
     * Builds a new CustomDialog each time, titled with the app name, with one OK button that
     * dismisses it.
     */
    public void showMessage(Context context, String message) {
        alertDialog = new CustomDialog(context, context.getString(R.string.app_name), message, "",
                Gravity.CENTER, context.getString(android.R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through closePopup, so it gets the same cleanup and fade-out as the close
        // button.
        closePopup();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the spinner when the activity leaves the foreground so it does not stay
        // attached to a window that is going away.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

}
