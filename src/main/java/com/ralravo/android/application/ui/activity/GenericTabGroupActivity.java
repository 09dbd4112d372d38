/*
 * Each dashboard tab's group starts one root child screen for its module, chosen by
 * getScreenClass. It starts a fresh root child when the tab is reordered back to the front.
 * rootJustStarted links onCreate, onPause and onReOrder, so the reorder that arrives with the
 * group's own creation does not start a second root. Results from activities the children started
 * come to the group and are passed on to the current child. The exit dialog leaves the vPub for
 * the business tab screen.
 */
package com.ralravo.android.application.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralravo.android.application.R;
import com.ralravo.android.application.channel.ChannelContext;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.gaf.config.ModuleActivityConfig;
import com.ralravo.android.core.ui.RalravoActivity;
import com.ralravo.android.core.ui.RalravoActivityGroup;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.Module;

import java.util.Random;

/**
 * Dashboard tab content for one module ("MODULE_ID"): hosts the module's screen as its root child
 * (BlankActivity while the module is locked) and hands results on to the child shown.
 */
public class GenericTabGroupActivity extends RalravoActivityGroup {

	/** The root child onCreate started, not yet reordered or left: the tab change that created the group keeps it. */
	private boolean rootJustStarted;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startRootChild();
		rootJustStarted = true;
	}

	/** Leaving the tab ends the keep, also for the first tab, which no tab change created. */
	@Override
	protected void onPause() {
		super.onPause();
		rootJustStarted = false;
	}

	@Override
	public void onReOrder() {
		// The first reorder after creation only clears the flag, keeping the child that was just
		// started.
		if (rootJustStarted) {
			rootJustStarted = false;
			return;
		}
		super.onReOrder();
		// Each later return to the tab shows the action bar again and starts a new root child. So
		// a module that was locked shows its real screen once it is authorized.
		if (DashboardActivity.getINSTANCE() != null) {
			DashboardActivity.getINSTANCE().getActionBar().show();
		}
		startRootChild();
	}

	private void startRootChild() {
		String moduleId = getIntent().getStringExtra("MODULE_ID");
		Module module = DatabaseContext.getInstance().getDaoSession().getModuleDao().load(moduleId);
		// A module missing from the database, or one that is not authorized, gets BlankActivity
		// with its locked row.
		Class<?> child = module == null || ApplicationContext.getInstance().isUnAuthorizedModule(moduleId)
				? BlankActivity.class : getScreenClass(module);
		// A random suffix gives each start a new id, so the activity manager creates a fresh child
		// instead of reusing the one under an old id.
		startChildActivity(child.getName() + new Random().nextInt(),
				new Intent(this, child).putExtra("MODULE_ID", moduleId));
	}

	/** The screen that shows a module: the named-module map first, then the module's type. */
	public static Class<?> getScreenClass(Module module) {
		// The module id maps to a name, and the name to a configured class. Only a RalravoActivity
		// subclass is accepted; otherwise the checks below decide.
		Class<?> mapped = ModuleActivityConfig.getModuleActivityClassMap()
				.get(ApplicationContext.getInstance().getIdNameMap().get(module.getId()));
		if (mapped != null && RalravoActivity.class.isAssignableFrom(mapped))
			return mapped;
		String type = module.getType();
		// Order matters: children win over web content, and web content wins over the type. For
		// example, a CATALOG module with children gets ModuleListActivity.
		if (module.getChildren().size() > 0)
			return ModuleListActivity.class;
		// ICAL and RSS content goes to WebContentActivity, and any other web content opens in the
		// plain web screen.
		if (module.getWeb() != null)
			return "ICAL".equals(module.getWeb().getContentType()) || "RSS".equals(module.getWeb().getContentType())
					? WebContentActivity.class : RalravoWebActivityBase.class;
		// CATALOG and CONTACTS need their configuration; without it they fall through to the list
		// at the end.
		if (type.equals("CATALOG") && module.getCatalog() != null)
			return CatalogsActivity.class;
		if (type.equals("LOCATIONS"))
			return StoreFinderActivity.class;
		if (type.equals("FORM"))
			return FormActivity.class;
		if (type.equals("ARS"))
			return ATOMActivity.class;
		if (type.equals("DOCUMENT") || type.equals("DOCUMENT_CONDITIONAL"))
			return DocumentGroupActivity.class;
		if (type.equals("CONTACTS") && module.getContact() != null)
			return ContactsSearchActivity.class;
		if (type.equals("BUSINESS_UNIT"))
			return BusinessUnitsActivity.class;
		if (type.equals("IMAGE_SLIDER"))
			return ImageSliderActivity.class;
		if (type.equals("CUSTOM")) {
			// Only the first page's template counts, compared ignoring case. A module with no
			// pages uses the empty template and gets HtmlActivity.
			String template = module.getPages().size() > 0 ? module.getPages().get(0).getTemplate() : "";
			return "NAVIGATION_SLIDER".equalsIgnoreCase(template) ? HomeActivity.class
					: "IMAGE_LIST".equalsIgnoreCase(template) ? SocialMediaActivity.class : HtmlActivity.class;
		}
		// Any other type shows the plain list with the module's items.
		return ModuleListActivity.class;
	}

	/** Results of activities started by the group's children go to the child shown. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a child extending RalravoActivityBase receives the result; for any other child it
		// is dropped.
		Activity child = getLocalActivityManager().getCurrentActivity();
		if (child instanceof RalravoActivityBase)
			((RalravoActivityBase) child).onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void createDialog(final Context context) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
		alertDlg.setMessage("Are you sure you want to exit from vPub?");
		alertDlg.setCancelable(false);
		alertDlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(context, BusinessTabActivity.class);
				intent.putExtra("Selection", "1");
				intent.putExtra("fromvPub", true);
				// The new task clears the back stack, so Back from the business tab screen does
				// not lead into the vPub. The channels are reset before leaving.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ChannelContext.getInstance().setChannels(null);
				startActivity(intent);
				finish();
				// There is no enter animation, and the group slides out to the left.
				overridePendingTransition(0, R.anim.anim_slide_out_left);
			}
		});
		alertDlg.setNegativeButton("No", null);
		alertDlg.create().show();
	}
}
