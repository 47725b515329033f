package com.lorriria.gss.sicpaconnectproduct.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorriria.gss.sicpaconnectproduct.R;

/**
 * Full-screen error with a title, a description and a button that goes back to scanning.
 */
public class GenericErrorActivity extends AppCompatActivity {

    private static final String DESCRIPTION = "description";
    private static final String TITLE = "title";

    public static void start(Context context, String description, String title) {
        Intent intent = new Intent(context, GenericErrorActivity.class);
        intent.putExtra(DESCRIPTION, description);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_error);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(TITLE));
        ((TextView) findViewById(R.id.description)).setText(getIntent().getStringExtra(DESCRIPTION));
        findViewById(R.id.button).setOnClickListener(view -> finish());
    }
}
