/*
 * Shows a list of procedures with search, reordering and multi-select delete. fetchData loads the
 * list from BusinessRestApiClient when the network is up; otherwise it rebuilds the list from
 * GlobalSharedPrefs entries that hold procedures as JSON. The Edit button switches the adapter
 * between normal and edit mode, and leaving edit mode sends each row's new priority to the server.
 * A long click starts a selection action mode, and deleteProcedures sends the selected ids for
 * deletion. Replies come back through onSuccess, onFailure and onError, which share the
 * deleteProgress flag to tell a delete reply from an update reply.
 */
package com.ralravo.android.application.ui.procedures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.business.rest.api.BusinessRestApiClient;
import com.ralravo.android.application.ui.attachments.ToolbarActionModeCallback;
import com.ralravo.android.application.ui.interfaces.ResponseHandler;
import com.ralravo.android.application.ui.procedures.dragdrop.ItemMoveCallback;
import com.ralravo.android.application.ui.procedures.dragdrop.StartDragListener;
import com.ralravo.android.application.ui.procedures.modify.ProcedureModifyData;
import com.ralravo.android.application.ui.procedures.modify.ProcedureModifyRes;
import com.ralravo.android.application.ui.procedures.search.ProcedureSearchResponse;
import com.ralravo.android.application.ui.widgets.CircularProgressWheel;
import com.ralravo.android.application.ui.widgets.GlobalSharedPrefs;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.rest.RestApiResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements ResponseHandler so it can pass itself as the callback to every BusinessRestApiClient
 * call here. Implements StartDragListener so the adapter can start a row drag through touchHelper.
 */
public class ProcedureActivity extends AppCompatActivity implements ResponseHandler, StartDragListener {

    private static final String TAG = ProcedureActivity.class.getSimpleName();
    /**
     * Non-null while the selection action mode is open. finish() alone does not reset it; only
     * setNullToActionMode sets it back to null.
     */
    private ActionMode mActionMode;
    private RecyclerView proceduresList;
    private EditText search;
    private ProceduresAdapter adapter;
    /**
     * Ids picked for deletion by deleteProcedures, replaced with an empty list after a delete
     * reply succeeds.
     */
    private List<Integer> deletedIds;
    /**
     * True from deleteProcedures until its reply arrives. Delete and update replies are both
     * ProcedureModifyRes, so onSuccess uses this flag to tell them apart. onFailure and onError
     * reset it.
     */
    private boolean deleteProgress;
    private CircularProgressWheel progressBar;
    private Animation fade;
    private GlobalSharedPrefs prefs;
    private LinearLayout searchLayout, noItemsText;
    /**
     * Its label holds the edit state: "Edit" means normal mode and "Save" means edit mode. The
     * click handler reads the label back to decide what to do.
     */
    private Button editProcedure;
    /**
     * Built in onCreate around the adapter; requestDrag relies on it being set.
     */
    private ItemTouchHelper touchHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.screen_procedures);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        final TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setSingleLine(true);
        toolbarTitle.setSelected(true);
        // Adding "" turns the CharSequence resource into a plain String.
        toolbarTitle.setText( ""+getResources().getText(R.string.app_title));
        TextView textFilter = (TextView) findViewById(R.id.toolbar_text);
        textFilter.setVisibility(View.GONE);
        noItemsText = (LinearLayout) findViewById(R.id.llNoItemsFound);

        setProgressBarIndeterminateVisibility(true);

        ImageView back = (ImageView) findViewById(R.id.backArrow);
        back.setVisibility(View.VISIBLE);
        editProcedure = (Button) findViewById(R.id.btnEditProcedure);


        editProcedure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends any open selection first, so selection mode and edit mode are never active
                // together.
                if (mActionMode != null) {
                    mActionMode.finish();
                    adapter.removeSelection();
                }

                if (AppSettings.getInstance().isNetworkAvailable(ProcedureActivity.this)) {
                    // Label "Edit" means entering edit mode. The search field is hidden and every
                    // row is redrawn so the adapter can show its edit state.
                    if (editProcedure.getText().toString().toLowerCase().contains("edit")) {
                        search.setVisibility(View.GONE);
                        adapter.isOnEditMode(true);
                        editProcedure.setText("Save");
                        adapter.notifyDataSetChanged();

                    } else if (editProcedure.getText().toString().toLowerCase().contains("save")) {
                        adapter.isOnEditMode(false);
                        editProcedure.setText("Edit");
                        search.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        updateProcedures();
                    }

                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Edit functionality is not supported in offline", Snackbar.LENGTH_LONG)
                            .setDuration(3000);
                    snackbar.show();

                }

                // Runs after the branch above. When offline and the label still reads "Save", it
                // leaves edit mode locally without sending anything. When online, the label is
                // already "Edit" by now, so this does not trigger.
                if (!AppSettings.getInstance().isNetworkAvailable(ProcedureActivity.this)&& editProcedure.getText().toString().toLowerCase().contains("save")) {
                    adapter.isOnEditMode(false);
                    search.setVisibility(View.VISIBLE);
                    editProcedure.setText("Edit");
                    adapter.notifyDataSetChanged();
                }

            }
        });
        proceduresList = (RecyclerView) findViewById(R.id.rvProcedures);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        proceduresList.setHasFixedSize(true);

        // use a linear layout manager
        proceduresList.setLayoutManager(new LinearLayoutManager(this));
        proceduresList.setItemAnimator(new DefaultItemAnimator());
        adapter = new ProceduresAdapter(this, this);

        // ItemMoveCallback passes drag moves to the adapter. Drags start only when the adapter
        // calls requestDrag.
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(proceduresList);

        // specify an adapter
        proceduresList.setAdapter(adapter);

        fade = AnimationUtils.loadAnimation(this, R.anim.fade);
        prefs = new GlobalSharedPrefs(this);
        progressBar = (CircularProgressWheel) findViewById(R.id.progress_wheel);
        searchLayout = (LinearLayout) findViewById(R.id.layoutProcedureSearch);
        search = (EditText) findViewById(R.id.etSearchProcedures);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action triggers a query. Returning true consumes it;
                // any other action returns false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mActionMode != null) {
                        mActionMode.finish();
                        adapter.removeSelection();
                    }
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Offline search only shows a toast. Unlike fetchData, it does not fall back
                    // to saved items.
                    if (!AppSettings.getInstance().isNetworkAvailable(ProcedureActivity.this)) {
                        Toast.makeText(ProcedureActivity.this, R.string.noNetworkMessageText,
                                Toast.LENGTH_SHORT).show();
                    } else {

                        fetchData();
                    }
                    return true;


                }
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // First load, online or from saved data.
        fetchData();
    }

    @Override
    public void onSuccess(RestApiResult restApiResult, JsonObject obj) {
        proceduresList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (restApiResult != null) {
            // A search reply replaces the whole list and toggles the empty view.
            if (restApiResult instanceof ProcedureSearchResponse) {
                List<ProcedureObject> data = ((ProcedureSearchResponse) restApiResult).getProcedures();
                adapter.setProceduresList(data);
                noItems(data);

            } else if (restApiResult instanceof ProcedureModifyRes) {
                //update procedure

                if (deleteProgress) {
                    // A delete reply carries the server's remaining procedures, which replace the
                    // adapter list.
                    List<ProcedureObject> data = ((ProcedureModifyRes) restApiResult).getData();
                    adapter.setProceduresList(data);
                    noItems(data);

                    deleteProgress = false;
                    deletedIds = new ArrayList<Integer>();
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }

                    Snackbar.make(findViewById(android.R.id.content), "Deleted Successfully!", Snackbar.LENGTH_LONG)
                            .setDuration(3000).show();
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Updated Successfully!", Snackbar.LENGTH_LONG)
                            .setDuration(3000).show();
                }
            }
        }
    }

    /**
     * Shows the empty view when data is null or has no items, and shows the list otherwise.
     */
    private void noItems(List<ProcedureObject> data) {
        if (data != null && data.size() > 0) {
            noItemsText.setVisibility(View.GONE);
            proceduresList.setVisibility(View.VISIBLE);
        } else {
            proceduresList.setVisibility(View.GONE);
            noItemsText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        proceduresList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        deleteProgress = false;
    }

    @Override
    public void onError(ResponseBody response, JSONObject body) {
        proceduresList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        deleteProgress = false;
        try {
            // A body without "status" or "responseMessage" throws JSONException; a general
            // message is shown then.
            String error = (body.getJSONObject("status")).getString("responseMessage");
            Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                    .setDuration(3000).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Snackbar.make(findViewById(android.R.id.content), "The server reply could not be read.", Snackbar.LENGTH_LONG)
                    .setDuration(3000).show();
        }
    }

    /**
     * While the action mode is open, a tap toggles selection (online only) and does not open
     * anything. Otherwise the tapped procedure is stored in the ProcedureContext singleton and
     * ProcedureItemActivity opens with its id and name as extras.
     */
    public void onCustomIconClick(int position) {
        if (mActionMode != null) {
            if (AppSettings.getInstance().isNetworkAvailable(ProcedureActivity.this)) {
                onListItemSelect(position);
            } else {
                Snackbar.make(findViewById(android.R.id.content), "No Connection", Snackbar.LENGTH_LONG)
                        .setDuration(3000).show();
            }

            return;
        }
        ProcedureContext.getInstance().setSelectedProcedure(adapter.onProcedureListClick(position));
        Intent i = new Intent(ProcedureActivity.this, ProcedureItemActivity.class);
        i.putExtra("selectedProceduresId", adapter.onProcedureListClick(position).getId());
        i.putExtra("selectedProceduresName", adapter.onProcedureListClick(position).getName());
        startActivity(i);

    }

    /**
     * A long click begins or extends a selection, but only while the network is available.
     */
    public void onCustomIconLongClick(int position) {
        if (AppSettings.getInstance().isNetworkAvailable(ProcedureActivity.this)) {
            onListItemSelect(position);
        } else {
            Snackbar.make(findViewById(android.R.id.content), "No Connection", Snackbar.LENGTH_LONG)
                    .setDuration(3000).show();

        }
    }

    /**
     * Rows where getHasDataAccess is false cannot be selected. For example, selecting the first
     * row moves the count from 0 to 1, starts the action mode and titles it "1 selected".
     * Deselecting the last selected row drops the count to 0 and finishes the mode.
     */
    private void onListItemSelect(int position) {
        ProcedureObject item = adapter.getAllProcedures().get(position);
        if (item.getHasDataAccess()) {
            adapter.toggleSelection(position);
            boolean hasCheckedItems = adapter.getSelectedCount() > 0;

            if (hasCheckedItems && mActionMode == null) {
                // Only starts a mode while mActionMode is null, so selections after the first
                // reuse the open mode.
                mActionMode = startSupportActionMode(new ToolbarActionModeCallback(
                        this, adapter, adapter.getAllProcedures()));
            }

            else if (!hasCheckedItems && mActionMode != null)
                mActionMode.finish();



            if (mActionMode != null) {
                mActionMode.setTitle(adapter.getSelectedCount()+ " selected");
            }
        }
    }

    /**
     * Lets the action mode's owner drop the reference once the mode ends, so the next selection
     * opens a new mode.
     */
    public void setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null;
        }
    }



    /**
     * Online, the list is hidden behind the progress wheel and the current search text is sent;
     * the reply arrives in onSuccess. Offline, the search text is ignored and the list is rebuilt
     * from saved entries.
     */
    private void fetchData() {

        if (AppSettings.getInstance().isNetworkAvailable(ProcedureActivity.this)) {
            proceduresList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            new BusinessRestApiClient().fetchProcedures(LocationSessionUtils.getConsumerLocationInfo(), this, search.getText().toString());
        } else {

            if (adapter != null) {

                if (adapter.getAllProcedures() != null && adapter.getAllProcedures().size() > 0) {
                    // Empties the list returned by getAllProcedures before the saved entries are
                    // loaded.
                    adapter.getAllProcedures().clear();
                    adapter.notifyDataSetChanged();
                }
            }

            proceduresList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            Set<String> allKeys = prefs.getAllKeys();
            List<ProcedureObject> savedPros = new ArrayList<>();

            for (String key : allKeys) {

                // Each value under a key with this prefix is parsed by Gson as one
                // ProcedureObject. The order follows the key set's iteration, not any saved order.
                if (key.startsWith("mProcedureItemSaveKey/")) {
                    Gson gson = new Gson();
                    ProcedureObject obj = gson.fromJson(prefs.getData(key), ProcedureObject.class);

                    savedPros.add(obj);
                }
            }
            // When nothing is saved, the list stays empty and only a message is shown; noItems is
            // not called on this path.
            if (savedPros.size() > 0) {
                adapter.setProceduresList(savedPros);
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), "No downloaded procedure items available!", Snackbar.LENGTH_LONG)
                        .setDuration(3000);
                snackbar.show();
            }
        }
    }

    /**
     * Turns the adapter's selection into a delete request. The keys of the selected array are
     * compared with procedure ids below, and only keys whose value is true count. Example:
     * selected {7:true, 12:true, 40:false} are stored in key order 7, 12, 40. Walking backward
     * skips 40 and then adds 12 and 7, so deletedIds becomes [12, 7].
     */
    public void deleteProcedures() {

        SparseBooleanArray selected = adapter.getSelectedIds();
        deletedIds = new ArrayList<Integer>();

        deleteProgress = true;

        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                deletedIds.add(selected.keyAt(i));
            }
        }

        proceduresList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        if (deletedIds.size() > 0) {
            List<ProcedureModifyData> newItems = new ArrayList<>();

            if (deletedIds.size() > 0) {

                // The key set is read once and reused for every selected id.
                Set<String> allKeys = prefs.getAllKeys();
                for (int i = 0; i < deletedIds.size(); i++) {

                    for (ProcedureObject obj : adapter.getAllProcedures()) {
                        if (obj.getId().equals(deletedIds.get(i))) {

                            // Removes the saved copy of this procedure, stored under prefix + name
                            // + "_" + id. The loop below also removes every key that starts with
                            // "mProcedureItemSaveKey_" plus the name.
                            prefs.clearData("mProcedureItemSaveKey/" + obj.getName() + "_" + obj.getId());

                            for (String key : allKeys) {

                                if (key.startsWith("mProcedureItemSaveKey_" + obj.getName() + "_")) {
                                    prefs.clearData(key);
                                }
                            }
                        }
                    }

                    // Adds one delete item per selected id, whether or not a matching row was
                    // found in the adapter.
                    ProcedureModifyData itm = new ProcedureModifyData();
                    itm.setAction("delete");
                    itm.setId(deletedIds.get(i));
                    newItems.add(itm);
                }

                progressBar.setVisibility(View.VISIBLE);
                // The reply reaches onSuccess while deleteProgress is still true.
                new BusinessRestApiClient().modifyProcedures(LocationSessionUtils.getConsumerLocationInfo(), this, newItems);
            }
        }
    }

    /**
     * Sends every row in its current on-screen order with a 1-based priority. Example: rows [A id
     * 5, B id 9] become (id 5, priority 1) and (id 9, priority 2).
     */
    private void updateProcedures() {
        proceduresList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        List<ProcedureObject> editedData = adapter.getAllProcedures();

        List<ProcedureModifyData> newItems = new ArrayList<>();

        int priority = 0;
        for (int i = 0; i < editedData.size(); i++) {
            ProcedureModifyData itm = new ProcedureModifyData();

            priority++;
            itm.setPriority(priority);
            itm.setAction("update");
            itm.setId(editedData.get(i).getId());
            newItems.add(itm);
        }

        progressBar.setVisibility(View.VISIBLE);
        new BusinessRestApiClient().modifyProcedures(LocationSessionUtils.getConsumerLocationInfo(), this, newItems);
    }

    /**
     * Removes selected rows by position, working from the highest position to the lowest. This way
     * an earlier removal never shifts a position still to be removed. Example: positions 1 and 3
     * are removed as 3, then 1.
     */
    private void clearDeletedRows() {

        SparseBooleanArray selectedPositions = adapter.getSelectedPositions();
        for (int i = (selectedPositions.size() - 1); i >= 0; i--) {
            if (selectedPositions.valueAt(i)) {

                // keyAt returns an int, so this calls List.remove(int) and removes by index, not
                // by value.
                adapter.getAllProcedures().remove(selectedPositions.keyAt(i));
                adapter.notifyDataSetChanged();
            }
        }

        proceduresList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        deletedIds = new ArrayList<Integer>();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // ProcedureContext.needRefresh asks this screen to reload when it comes back to the front.
        // The flag is cleared after the reload has been started.
        if (ProcedureContext.getInstance().needRefresh) {

            fetchData();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
                ProcedureContext.getInstance().needRefresh = false;
            }

            ProcedureContext.getInstance().needRefresh = false;
        }
    }


    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {

        touchHelper.startDrag(viewHolder);
    }
}
