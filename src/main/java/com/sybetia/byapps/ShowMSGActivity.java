package com.sybetia.byapps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * The in-app popup of a push message (FunPushManager.sendNotification, popup "Y"): the message and
 * its image; "확인" opens the message's URL in MainActivity the way the notification does.
 */
public class ShowMSGActivity extends AppCompatActivity {

    /** Extra names of the URL and the image; PushPopupActivity is started with lower-case ones. */
    protected String urlKey = "openUrl";
    protected String imgKey = "imgUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_popup);
        ((TextView) findViewById(R.id.popupMsg)).setText(ByappsUtils.htmlToSpanned(extra("msg")));
        ImageView image = findViewById(R.id.popupImage);
        // The image is shown only when an image URL was passed; extra turns a missing extra into
        // "".
        if (!extra(imgKey).equals("")) {
            image.setVisibility(View.VISIBLE);
            Glide.with(this).load(extra(imgKey)).into(image);
        }
        findViewById(R.id.popupClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.popupOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowMSGActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // The URL is passed on as "openurl", whichever urlKey this screen read it under.
                intent.putExtra("openurl", extra(urlKey));
                intent.putExtra("openType", extra("openType"));
                intent.putExtra("pushCheckIdx", extra("pushCheckIdx"));
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Returns "" instead of null for a missing extra, so callers can use equals without a null
     * check.
     */
    protected String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }
}
