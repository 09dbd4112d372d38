/*
 * Exercises ProceduresAdapter through a real ProcedureActivity that talks to a StubServer on port
 * 8765 over HTTP. Each test points the app's server config at that server, builds the activity,
 * and waits until the progress wheel hides before it reads the adapter. The test drags a row in
 * edit mode and saves it. It then rebuilds the activity to prove the server kept the order, then
 * checks that one selection is tracked both by procedure id and by row position.
 */
package com.ralravo.android.application.ui.procedures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import com.ralravo.android.application.BaseAppInitializer;
import com.ralravo.android.application.R;
import com.ralravo.android.application.ui.activity.VPubTestSupport;
import com.sybetix.android.krbtechtools.AppInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProceduresAdapterTest {

	private ProcedureActivity activity;
	private ProceduresAdapter adapter;

	/** Lets the background work of each test end within it. */
	@After
	public void endBackgroundWork() throws InterruptedException {
		// Runs after every test so requests the activity started cannot finish inside the next
		// test.
		VPubTestSupport.endBackgroundWork();
	}

	@Before
	public void setUp() {
		// The protocol and port must be set before initServerConfig, which builds the server
		// address from these static fields.
		BaseAppInitializer.SERVER_URL_PROTOCOL = "http";
		BaseAppInitializer.SERVER_URL_PORT = stubserver.StubServer.start(8765);
		new AppInitializer().initServerConfig();
		activity = Robolectric.buildActivity(ProcedureActivity.class).setup().get();
		adapter = (ProceduresAdapter) ((RecyclerView) activity.findViewById(R.id.rvProcedures)).getAdapter();
		// The adapter is empty until the first reply arrives, so setUp waits here before any test
		// reads it.
		awaitReply();
	}

	private void awaitReply() {
		// At most 200 rounds of a 50 ms looper advance plus a 50 ms real sleep, about 20 s. The
		// first two rounds always run, so a wheel that has not shown yet is not taken as a
		// finished load; after that the loop ends as soon as the wheel is hidden.
		for (int i = 0; i < 200 && (i < 2 || activity.findViewById(R.id.progress_wheel).getVisibility() == View.VISIBLE); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(50); } catch (InterruptedException e) { return; }
		}
	}

	/**
	 * Reads the adapter's procedures in display order as a list of ids.
	 */
	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ProcedureObject procedure : adapter.getAllProcedures()) ids.add(procedure.getId());
		return ids;
	}

	@Test
	public void dragOrderIsSavedAndSelectionIsKeptByProcedureId() {
		assertEquals(List.of(1, 2, 3, 4, 5), ids());

		// drag the first row below the third, then save: the server keeps the new order
		activity.findViewById(R.id.btnEditProcedure).performClick();
		// Moving position 0 to 2 takes procedure 1 out of [1, 2, 3, 4, 5] and puts it after 3,
		// giving [2, 3, 1, 4, 5].
		adapter.onRowMoved(0, 2);
		assertEquals(List.of(2, 3, 1, 4, 5), ids());
		activity.findViewById(R.id.btnEditProcedure).performClick();
		awaitReply();
		// A fresh activity and adapter load the order from the server, so the same list here shows
		// the save was kept and not just the old adapter state.
		activity = Robolectric.buildActivity(ProcedureActivity.class).setup().get();
		adapter = (ProceduresAdapter) ((RecyclerView) activity.findViewById(R.id.rvProcedures)).getAdapter();
		awaitReply();
		assertEquals(List.of(2, 3, 1, 4, 5), ids());

		// the row at position 3 is procedure 4: deletion reads ids, clearing rows reads positions
		activity.onCustomIconLongClick(3);
		// Both maps are filled from one long-click, so id 4 and position 3 must point to the same
		// row.
		assertTrue(adapter.getSelectedIds().get(4));
		assertTrue(adapter.getSelectedPositions().get(3));
		assertEquals(1, adapter.getSelectedCount());
	}
}
