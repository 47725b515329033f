package com.lorriria.gss.sicpaconnectproduct.ui.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.Report;
import com.lorriria.gss.sicpaconnectproduct.model.ReportField;
import com.lorriria.gss.sicpaconnectproduct.model.ReportSection;
import com.lorriria.gss.sicpaconnectproduct.utils.DateUtil;

import java.io.File;

/**
 * A report from the history, read-only: its date, then each saved section with its fields (text, picture or
 * location).
 */
public class ReportedProductDetailsActivity extends AppCompatActivity {

    private static final String REPORT = "report";

    public static void start(Context context, Report report) {
        context.startActivity(new Intent(context, ReportedProductDetailsActivity.class).putExtra(REPORT, report));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reported_product_details);
        setTitle(R.string.report_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Report report = getIntent().getParcelableExtra(REPORT);
        ((TextView) findViewById(R.id.datetime)).setText(DateUtil.getDateTime(report.getEpochTime()));
        ViewGroup messages = findViewById(R.id.report_messages);
        for (ReportSection section : report.getReportingRequest().getSections()) {
            TextView title = (TextView) getLayoutInflater().inflate(R.layout.form_section, messages, false);
            title.setText(section.getTitle());
            messages.addView(title);
            for (ReportField field : section.getFields()) {
                messages.addView(fieldView(field, messages));
            }
        }
    }

    private View fieldView(ReportField field, ViewGroup parent) {
        if ("LOCATION".equals(field.getType())) {
            View view = getLayoutInflater().inflate(R.layout.report_layout_map, parent, false);
            ((TextView) view.findViewById(R.id.map)).setText(field.getValue());
            return view;
        }
        boolean photo = "PHOTOPICKER".equals(field.getType());
        View view = getLayoutInflater().inflate(photo ? R.layout.report_layout_imageview : R.layout.report_layout_edittext, parent, false);
        ((TextView) view.findViewById(R.id.titleDynamic)).setText(field.getLabel());
        if (!photo) {
            ((TextView) view.findViewById(R.id.edit_text)).setText(field.getValue());
        } else if (!TextUtils.isEmpty(field.getValue()) && new File(field.getValue()).exists()) {
            ((ImageView) view.findViewById(R.id.imageView)).setImageDrawable(Drawable.createFromPath(field.getValue()));
        } else {
            view.findViewById(R.id.imageView).setVisibility(View.GONE);
            view.findViewById(R.id.edit_text).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
