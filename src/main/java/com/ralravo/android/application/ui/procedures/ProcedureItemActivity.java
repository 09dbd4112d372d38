/*
 * Shows one procedure's name with a back arrow and a save button. The id and name come from the
 * intent extras. Saving serializes ProcedureContext's selected procedure to JSON with Gson, under
 * a key built from that name and id, and then sets needRefresh so the list is fetched again on
 * return.
 */
package com.ralravo.android.application.ui.procedures;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.google.gson.Gson;

/**
 * One procedure, picked in ProcedureActivity; it can be kept for offline use under the
 * "mProcedureItemSaveKey/<name>_<id>" preference that ProcedureActivity lists when offline.
 */
public class ProcedureItemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_procedure_item);
        // A missing id extra defaults to 0 and a missing name to null, which gives the key
        // "mProcedureItemSaveKey/null_0".
        final int id = getIntent().getIntExtra("selectedProceduresId", 0);
        final String name = getIntent().getStringExtra("selectedProceduresName");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.app_title);
        ((TextView) findViewById(R.id.tvProcedureName)).setText(name);
        // The menu button of the shared toolbar is hidden on this screen.
        findViewById(R.id.openMenu).setVisibility(View.GONE);
        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnSaveProcedure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A procedure named "Intake" with id 7 gives the key
                // "mProcedureItemSaveKey/Intake_7". The saved JSON comes from ProcedureContext,
                // not from the extras, so the selection must be set before this screen opens.
                new GlobalSharedPrefs(ProcedureItemActivity.this).setData("mProcedureItemSaveKey/" + name + "_" + id,
                        new Gson().toJson(ProcedureContext.getInstance().getSelectedProcedure()));
                // Tells the list to reload when the user goes back.
                ProcedureContext.getInstance().needRefresh = true;
                Toast.makeText(ProcedureItemActivity.this, R.string.procedure_saved, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
