/*
 * Shows an HTML terms page loaded from the URL in the intent, in one of two modes chosen by the
 * SCREEN extra. The first-screen mode shows an agree button, blocks back, may require scrolling to
 * the end before agreeing, and may show a don't-show-again checkbox. The info-screen mode hides
 * the agree button and offers up navigation instead. The HAS_TERM_SHOWN and HAS_TERM_SCROLLED
 * preferences carry these choices between launches.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.ui.InitialScanAndLocationActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.SharedPreferenceStore;

public class TermsAndConditionActivity extends InitialScanAndLocationActivity {

    private static final String HTML_URL = "url";
    private static final String TITLE = "title";
    private static final String SCREEN = "screen";
    public static final int FROM_FIRST_SCREEN = 1;
    public static final int FROM_INFO_SCREEN = 2;
    public static final String HAS_TERM_SHOWN = "term_shown";
    public static final String HAS_TERM_SCROLLED = "has_scrolled";


    /**
     * All three extras must be supplied, because onCreate sets nothing up when any one of them is
     * missing. REORDER_TO_FRONT brings back an existing instance instead of stacking a new one.
     */
    public static void start(Context context, String HtmlAssetUrl, String title, int screen) {
        Intent starter = new Intent(context, TermsAndConditionActivity.class);
        starter.putExtra(HTML_URL, HtmlAssetUrl);
        starter.putExtra(TITLE, title);
        starter.putExtra(SCREEN, screen);
        starter.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        ScrollEndWebViewWithButton webView = findViewById(R.id.webView);
        Button agreeBtn = findViewById(R.id.actionBtn);
        CheckBox checkBox = this.findViewById(R.id.dontShowCheckbox);

        int scrollToEnd = getResources().getInteger(R.integer.term_first_screen_scroll_to_end_enable);
        int disabled = getResources().getInteger(R.integer.term_scroll_disabled);
        // True means the scroll gate should apply. It needs scrolling enabled in resources and a
        // stored HAS_TERM_SCROLLED value, which defaults to true when absent. After agreeing, true
        // is stored only in scroll-always mode, so first-time-only mode skips the gate on later
        // launches.
        boolean hasScrolled = scrollToEnd != disabled && SharedPreferenceStore.getValue(this, TermsAndConditionActivity.HAS_TERM_SCROLLED, true);


        // If any extra is missing, the layout appears without a loaded page or a wired button.
        if (getIntent().hasExtra(HTML_URL) && getIntent().hasExtra(SCREEN) && getIntent().hasExtra(TITLE)) {
            setToolbar();

            webView.loadUrl(getIntent().getStringExtra(HTML_URL));
            webView.setButton(agreeBtn);

            // The gate applies only in first-screen mode with one of the two scroll-required
            // settings. The button starts disabled and dimmed until ScrollEndWebViewWithButton
            // re-enables it at the bottom.
            if (getIntent().getIntExtra(SCREEN, FROM_INFO_SCREEN) == FROM_FIRST_SCREEN && hasScrolled &&
                    (scrollToEnd == getResources().getInteger(R.integer.term_scroll_first_time_only) ||
                            scrollToEnd == getResources().getInteger(R.integer.term_scroll_always))) {
                agreeBtn.setEnabled(false);
                agreeBtn.setAlpha(0.3f);
                Toast.makeText(this, getString(R.string.scroll_down_terms_condition), Toast.LENGTH_LONG).show();
            }

            // The checkbox appears only in first-screen mode with the always-checked-on config.
            // Each toggle stores its state under HAS_TERM_SHOWN.
            checkBox.setVisibility(((getIntent().getIntExtra(SCREEN, FROM_INFO_SCREEN) == FROM_FIRST_SCREEN)
                    && getResources().getInteger(R.integer.term_first_screen_config) ==
                    getResources().getInteger(R.integer.TERMS_USE_ON_FIRST_TIME_ALWAYS_CHECKED_ON)) ? View.VISIBLE : View.GONE);
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> SharedPreferenceStore.storeValue(TermsAndConditionActivity.this, TermsAndConditionActivity.HAS_TERM_SHOWN, b));

            agreeBtn.setVisibility(getIntent().getIntExtra(SCREEN, FROM_INFO_SCREEN) == FROM_INFO_SCREEN ? View.GONE : View.VISIBLE);
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled right after the tap so repeat taps cannot start the
                    // flow twice. In show-only config, HAS_TERM_SHOWN is recorded as true, and the
                    // scroll flag is stored to decide whether the next launch needs scrolling
                    // again.
                    goToAnotherScreenFlow(false, true);
                    agreeBtn.setEnabled(false);
                    if (getResources().getInteger(R.integer.term_first_screen_config) == getResources().getInteger(R.integer.TERMS_USE_ON_FIRST_TIME_SHOW_ONLY)) {
                        SharedPreferenceStore.storeValue(TermsAndConditionActivity.this, HAS_TERM_SHOWN, true);
                    }
                    TermsAndConditionActivity.this.finish();
                    SharedPreferenceStore.storeValue(TermsAndConditionActivity.this, HAS_TERM_SCROLLED, (scrollToEnd == getResources().getInteger(R.integer.term_scroll_always)));
                    TermsAndConditionActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        }
    }

    private void setToolbar() {
        if (getSupportActionBar() != null) {

            // Missing SCREEN defaults to FROM_INFO_SCREEN here and elsewhere, so the up arrow
            // appears unless first-screen mode was requested.
            if (getIntent().getIntExtra(SCREEN, FROM_INFO_SCREEN) == FROM_INFO_SCREEN) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            if (getIntent().hasExtra(TITLE)) {
                getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE));
            }
        }
    }

    @Override
    public void onBackPressed() {

        // In first-screen mode, back is swallowed so the terms can only be left by agreeing.
        if (getIntent().getIntExtra(SCREEN, FROM_INFO_SCREEN) == FROM_FIRST_SCREEN) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shown in info-screen mode closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
