package com.sybetia.byapps;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.sybetia.byapps.binding.NoticeBinding;

/**
 * The app-permission notice shown once on first start (MainActivity.checkPushAgree). Confirm
 * stores pref notice_confirm, so it is not shown again, and returns RESULT_OK.
 */
public class NoticeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoticeBinding binding = NoticeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores today's date under notice_confirm. RESULT_OK tells the caller the notice
                // was accepted.
                PrefUtil.putStringPref(NoticeActivity.this, "notice_confirm", ByappsUtils.getTodayDate());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Because back does nothing, the caller never gets a result from a back press.
     */
    @Override
    public void onBackPressed() {
        // the notice is closed by its confirm button only
    }
}
