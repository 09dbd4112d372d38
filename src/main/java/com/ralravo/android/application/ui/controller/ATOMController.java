/*
 * Shows the ATOM records of one module as a tree of rows that expand in place. initialize loads
 * the module named by the MODULE_ID intent extra and restores that module's saved search text. The
 * search field's editor action stores the new text and calls fetchData, which starts an
 * asynchronous REST fetch when the device is online and no Google login is running. initializePage
 * builds the rows from the local database, not from fetched data, and both setAtoms and
 * rebindFieldsToUI end there. Category rows query their children on each click and nest them up to
 * five levels deep, while leaf rows open a details action.
 */
package com.ralravo.android.application.ui.controller;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravo.android.application.AppSettings;
import com.ralravo.android.application.R;
import com.ralravo.android.application.atom.AtomContext;
import com.ralravo.android.application.atom.rest.api.ATOMRestApiClient;
import com.ralravo.android.application.gaf.ApplicationContext;
import com.ralravo.android.application.ui.OffLineUtils;
import com.ralravo.android.application.ui.action.LaunchATOMDetailsActivityAction;
import com.ralravo.android.application.ui.activity.DashboardActivity;
import com.ralravo.android.application.ui.asynccallhandler.FetchAtomsAsyncCallHandler;
import com.ralravo.android.application.ui.googlelogin.GoogleLoginContext;
import com.ralravo.android.application.ui.widgets.AddToPLDialog;
import com.ralravo.android.application.ui.widgets.ImageLoader;
import com.ralravo.android.consumeraccount.ConsumerAccountContext;
import com.ralravo.android.core.CoreSettings;
import com.ralravo.android.core.ui.controller.IController;
import com.ralravo.android.location.LocationSessionUtils;
import com.ralravo.android.services.business.api.InitializationApi;
import com.sybetix.android.database.DatabaseContext;
import com.sybetix.android.database.model.ARS;
import com.sybetix.android.database.model.ATOM;
import com.sybetix.android.database.model.ATOMDao;

import java.util.List;

public class ATOMController extends RalravoControllerBase {

	/**
	 * Text view for the no-records message, looked up once in initialize. onWindowFocusChanged
	 * shows or hides it, and initializePage only hides it.
	 */
	private View noItemView;

	/**
	 * Holds this same instance, set in initialize, so the anonymous listeners can reach the
	 * activity and the module and can pass the controller to the details action.
	 */
	private IController controller;
	/**
	 * One loader per controller, created in initialize and shared by the icon rows at every level
	 * of the tree.
	 */
	private ImageLoader imageLoader;

	private EditText searchText;
	/**
	 * Current query, restored per module from AtomContext and passed as it is, even when empty, to
	 * fetchAtomsAsync.
	 */
	private String searchValue;
	/**
	 * Playlist button, set to GONE in initialize, initializePage and onWindowFocusChanged.
	 */
	private ImageView addToPlayBtn;

	@Override
	public void initialize(Activity activity, Bundle savedInstanceState) {
		super.initialize(activity, savedInstanceState);
		// getExtras() has no null check, so the launching intent must carry extras. The module
		// loaded by this key is the one every later query and click uses.
		String ars_id = activity.getIntent().getExtras().getString("MODULE_ID");
		module = DatabaseContext.getInstance().getDaoSession()
				.getModuleDao().load(ars_id);
		controller = this;
		noItemView = getNoItemView();
		imageLoader = new ImageLoader(getActivity());
		searchText = (EditText) activity.findViewById(R.id.searchArsB);
		
		// Search text is kept per module id in AtomContext, so coming back to the same module
		// shows its last query.
		searchValue = AtomContext.getInstance().getSearchText(module.getId());
		searchText.setText(searchValue);
		searchText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Offline input is not stored; only a message is shown and searchValue
						// keeps its previous value.
						if (AppSettings.getInstance().isNetworkAvailable(
								controller.getActivity())) {
							searchValue = searchText.getText()
									.toString();
							// Saved before fetching, so rebindFieldsToUI and later screens for
							// this module see the new text whatever the fetch returns.
							AtomContext.getInstance().setSearchText(
									module.getId(),
									searchValue);
							// Both branches fetch. An empty query still triggers a fetch, with
							// searchValue sent as an empty string.
							if (searchValue.length() > 0)
								{
									fetchData();
									AtomContext.getInstance().setSearchText(
									module.getId(),
									searchValue);
								}
							else {
								fetchData();
							}
						} else {
							OffLineUtils
									.showOfflineMessage(controller.getActivity());
						}
						// Returning false leaves the editor action unconsumed, so the framework's
						// default handling of the action still runs after this.
						return false;
					}
				});
		
		addToPlayBtn = (ImageView)activity.findViewById(R.id.btnAddToPlaylist);
		addToPlayBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Reloads the module by id before reading it, so the flag reflects the current database row,
	 * and the field is replaced with the fresh object. Returns false when the module or its ARS is
	 * null.
	 */
	private boolean isPlayListEnabled() {
		if (module != null) {
			module = DatabaseContext.getInstance().getDaoSession()
					.getModuleDao().load(module.getId());
			ARS ars = module.getARS();
			if (ars != null) {
				return ars.getPlaylistEnabled();
			}
		}
		return false;
	}

	private View getNoItemView(){
		return getActivity().findViewById(R.id.txtNoItemsFound);
	}
	/**
	 * Returned as Object; the row-building code casts it back to the database Module type.
	 */
	@Override
	public Object getModule() {
		return module;
	}

	@Override
	public void fetchData() {
		// No fetch starts while offline or while a Google login is in progress. Nothing is queued,
		// so a skipped fetch only happens if a caller calls again.
		if (CoreSettings.isNetworkAvailable(getActivity())
				&& !GoogleLoginContext.getInstance().isLoginInProgress()) {
			ATOMRestApiClient restapi = new ATOMRestApiClient();
			// The handler gets this controller. The request carries the consumer's location info,
			// the module and the current query.
			restapi.fetchAtomsAsync(new FetchAtomsAsyncCallHandler(this),
					LocationSessionUtils.getConsumerLocationInfo(), module, searchValue);

		}
	}

	/**
	 * Permission results are ignored by this controller.
	 */
	@Override
	public void handlePermission(int requestCode, String[] permissions,
			int[] grantResults) {
	}

	/**
	 * The list argument is not read; the page is rebuilt from the database query in
	 * initializePage.
	 */
	public void setAtoms(List<ATOM> items) {
		initializePage();
	}

	@Override
	public void engage() {
		// Engaging goes ahead when there is no module, or when ApplicationContext does not mark
		// this module's id as unauthorized. Otherwise even the base engage is skipped.
		if (module == null
				|| !ApplicationContext.getInstance().isUnAuthorizedModule(
						module.getId())) {
			super.engage();
			// actionBar1 comes from the base class, and the title is set only when it exists.
			if (actionBar1 != null) {
				actionBar1.setTitle(module.getTitle());
			}
		}
	}

	@Override
	public void rebindFieldsToUI() {
		if (module == null
				|| !ApplicationContext.getInstance().isUnAuthorizedModule(
						module.getId())) {
			super.rebindFieldsToUI();
			// Only a non-empty value is written back, so an empty stored query leaves the field as
			// it is.
			if (searchValue != null && !searchValue.isEmpty()) {
				searchText.setText(searchValue);
			}
			// Rebuilding starts from a fresh query, so any rows the user had expanded come back
			// collapsed.
			initializePage();
		}
	}

	// Builds the top-level rows; category rows expand up to five nested levels.
	// An arrow tagged "0" is collapsed, "1" is expanded.
	private void initializePage() {

		// Old rows are removed first, so repeated calls replace the list instead of appending
		// duplicates.
		LinearLayout parentLayout = (LinearLayout) getActivity().findViewById(
				R.id.llMainList);
		parentLayout.removeAllViews();
		ATOMDao sDao = DatabaseContext.getInstance().getDaoSession()
				.getATOMDao();
		// Top-level records are those whose AtommoduleId is this module's id, oldest CreatedOn
		// first. Child levels filter on AtomId instead.
		List<ATOM> items = sDao.queryBuilder()
				.where(ATOMDao.Properties.AtommoduleId.eq(module.getId()))
				.orderAsc(ATOMDao.Properties.CreatedOn).list();
		// With no records the old rows are already cleared and the method returns, leaving the
		// no-items view as it was.
		if (items.size() == 0) {
			addToPlayBtn.setVisibility(View.GONE);
			return;
		} else {
			noItemView.setVisibility(View.GONE);
			
			if (isPlayListEnabled()) {
				addToPlayBtn.setVisibility(View.GONE);
			}else
				addToPlayBtn.setVisibility(View.GONE);
			
			for (int i = 0; i < items.size(); i++) {
				final ATOM atom = items.get(i);
				// Top-level rows inflate ars_b_row_first. Every deeper level inflates
				// ars_b_row_second and uses its ...Two view ids.
				final LinearLayout vLayout1 = (LinearLayout) getActivity()
						.getLayoutInflater().inflate(
								R.layout.ars_b_row_first, null);
				TextView pubTitle = (TextView) vLayout1
						.findViewById(R.id.tvTitleRowOne);
				pubTitle.setText(atom.getTitle());

				ImageView imgicon = (ImageView) vLayout1
						.findViewById(R.id.ivIconOne);
				// Icons appear only when the module's ARS has iconEnabled true, and a null flag
				// counts as off. getARS() is dereferenced directly, so the module must have an ARS
				// here. A visible icon with no image content loads nothing.
				com.sybetix.android.database.model.Module mModule = (com.sybetix.android.database.model.Module) controller
						.getModule();
				if (mModule != null
						&& mModule.getARS().getIconEnabled() != null
						&& mModule.getARS().getIconEnabled()) {
					imgicon.setVisibility(View.VISIBLE);
					if (atom.getImageContent() != null) {
						long mediaToken = atom.getImageContent()
								.getId();
						int version = atom.getImageContent()
								.getVersion();

						// The image URL is built from the content id used as a media token. The
						// content version and the consumer session token go to the loader with it.
						this.imageLoader.displayImage(getActivity(),
								imgicon, InitializationApi.getInstance()
										.getMediaImageUrlFromToken(
												mediaToken),
								version,
								ConsumerAccountContext.getInstance()
										.getSessionToken());
					}
				} else {
					imgicon.setVisibility(View.GONE);
				}

				View devider = vLayout1.findViewById(R.id.listDevider);
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so BODY_TEXT_COLOR must be a form such as #RRGGBB.
				devider.setBackgroundColor(Color.parseColor(CoreSettings.BODY_TEXT_COLOR));
				TextView pubDesc = (TextView) vLayout1
						.findViewById(R.id.tvSummaryRowOne);
				pubDesc.setText(atom.getSummary());
				final ImageView btnArrow = (ImageView) vLayout1.findViewById(R.id.btnExpandRow);
				btnArrow.setColorFilter(Color.parseColor(CoreSettings.BODY_TEXT_COLOR), PorterDuff.Mode.SRC_ATOP);
				// Only category rows show the arrow; clicking a leaf row opens its details
				// instead.
				if (atom.getIsCategory()) {
					btnArrow.setVisibility(View.VISIBLE);
					 
				} 
				else
					btnArrow.setVisibility(View.GONE);
				
				vLayout1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The network check runs first, so an offline click neither expands nor
						// opens details, even though expanding reads only local data.
						if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
							OffLineUtils.showOfflineMessage(getActivity());
						} else {

						if (atom.getIsCategory())
						{
							ATOMDao sDao = DatabaseContext.getInstance().getDaoSession()
									.getATOMDao();
							// A category's children are the records whose AtomId equals the
							// parent's id. They are queried on every click, so each expansion
							// shows the current database contents.
							List<ATOM> items2lvl = sDao.queryBuilder().where(ATOMDao.Properties.AtomId.eq(atom.getId())).orderAsc(ATOMDao.Properties.CreatedOn)
									.list();
							// The arrow must already carry a tag before the first click, because
							// getTag() returning null would throw here. The value "0" expands, and
							// any other value, such as "1", collapses.
							if (btnArrow.getTag().equals("0")) 
							{
								for (int i1 = 0; i1 < items2lvl.size(); i1++) 
								{
									// Each child row gets its own vertical wrapper with a left
									// margin, added inside the parent row. Because the wrappers
									// nest, every level is indented one margin further than its
									// parent.
									LinearLayout.LayoutParams lprams = new  LinearLayout.LayoutParams(
											    LinearLayout.LayoutParams.FILL_PARENT, 
											    LinearLayout.LayoutParams.WRAP_CONTENT);
										// With 10 dp on a 480 dpi screen, dpToPixel gives 480 /
										// 160 * 10 = 30.0, rounded to a 30 px margin.
										lprams.setMargins(Math.round(dpToPixel(10)), 0, 0, 0);
									LinearLayout llayout  = new LinearLayout(getActivity());
									llayout.setOrientation(LinearLayout.VERTICAL);
									// The wrapper id is the child's index in the query result, so
									// the same ids repeat under different parents and at different
									// levels.
									llayout.setId(i1);
									llayout.setLayoutParams(lprams);
									final ATOM atom2 = items2lvl.get(i1);
									final LinearLayout vLayout2 = (LinearLayout) getActivity()
											.getLayoutInflater().inflate(
													R.layout.ars_b_row_second, null);
									TextView pubTitle2 = (TextView) vLayout2
											.findViewById(R.id.tvTitleRowTwo);
									pubTitle2.setText(atom2.getTitle());
									TextView pubSummary = (TextView) vLayout2
											.findViewById(R.id.tvSummaryRowTwo);
									pubSummary.setText(atom2.getSummary());
									ImageView imgicon2 = (ImageView) vLayout2
											.findViewById(R.id.ivIconTwo);
									com.sybetix.android.database.model.Module mModule = (com.sybetix.android.database.model.Module) controller
											.getModule();
									if (mModule != null
											&& mModule.getARS().getIconEnabled() != null
											&& mModule.getARS().getIconEnabled()) {
										imgicon2.setVisibility(View.VISIBLE);
										if (atom2.getImageContent() != null) {
											long mediaToken = atom2.getImageContent()
													.getId();
											int version = atom2.getImageContent()
													.getVersion();

											imageLoader.displayImage(getActivity(),
													imgicon2, InitializationApi.getInstance()
															.getMediaImageUrlFromToken(
																	mediaToken),
													version,
													ConsumerAccountContext.getInstance()
															.getSessionToken());
										}
									} else {
										imgicon2.setVisibility(View.GONE);
									}
									View devider2 = vLayout2.findViewById(R.id.listDeviderTwo);
											devider2.setBackgroundColor(Color.parseColor(CoreSettings.BODY_TEXT_COLOR));
									
									final ImageView btnExpandRowTwo = (ImageView) vLayout2.findViewById(R.id.btnExpandRowTwo);
									llayout.addView(vLayout2);
									vLayout1.addView(llayout);
									// The icon and tag change inside the loop. A category with no
									// children therefore stays on "0", and a click only repeats
									// the empty query.
									btnArrow.setImageResource(R.drawable.ic_exp);
									btnArrow.setTag("1");
									btnExpandRowTwo.setColorFilter(Color.parseColor(CoreSettings.BODY_TEXT_COLOR), PorterDuff.Mode.SRC_ATOP);
									if (atom2.getIsCategory()) {
										btnExpandRowTwo.setVisibility(View.VISIBLE);
									} else
										btnExpandRowTwo.setVisibility(View.INVISIBLE);
									
									vLayout2.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
												OffLineUtils.showOfflineMessage(getActivity());
											} else {

											if (atom2.getIsCategory())
											{
										// The third level repeats the second-level pattern one
										// step down, keyed on atom2's id and toggled by the
										// second-level arrow's tag.
										List<ATOM> items3lvl = DatabaseContext.getInstance().getDaoSession()
												.getATOMDao().queryBuilder().where(ATOMDao.Properties.AtomId.eq(atom2.getId())).orderAsc(ATOMDao.Properties.CreatedOn)
														.list();
												
												if (btnExpandRowTwo.getTag().equals("0")) 
												{
													for (int i2 = 0; i2 < items3lvl.size(); i2++) 
													{
														LinearLayout.LayoutParams lprams = new  LinearLayout.LayoutParams(
															    LinearLayout.LayoutParams.FILL_PARENT, 
															    LinearLayout.LayoutParams.WRAP_CONTENT);
														lprams.setMargins(Math.round(dpToPixel(10)), 0, 0, 0);
														LinearLayout llayout2  = new LinearLayout(getActivity());
														llayout2.setId(i2);
														llayout2.setOrientation(LinearLayout.VERTICAL);
														llayout2.setLayoutParams(lprams);
														final ATOM atom3 = items3lvl.get(i2);
														// The final row view is captured by its own click
														// listener, which adds or removes the fourth-level
														// wrappers inside it.
														final LinearLayout vLayout3 = (LinearLayout) getActivity()
																.getLayoutInflater().inflate(
																		R.layout.ars_b_row_second, null);
														TextView pubTitle3 = (TextView) vLayout3
																.findViewById(R.id.tvTitleRowTwo);
														pubTitle3.setText(atom3.getTitle());
														TextView pubSummary3 = (TextView) vLayout3
																.findViewById(R.id.tvSummaryRowTwo);
														pubSummary3.setText(atom3.getSummary());
														ImageView imgicon3 = (ImageView) vLayout3
																.findViewById(R.id.ivIconTwo);
														com.sybetix.android.database.model.Module mModule = (com.sybetix.android.database.model.Module) controller
																.getModule();
														if (mModule != null
																&& mModule.getARS().getIconEnabled() != null
																&& mModule.getARS().getIconEnabled()) {
															imgicon3.setVisibility(View.VISIBLE);
															if (atom3.getImageContent() != null) {
																long mediaToken = atom3.getImageContent()
																		.getId();
																int version = atom3.getImageContent()
																		.getVersion();

																imageLoader.displayImage(getActivity(),
																		imgicon3, InitializationApi.getInstance()
																				.getMediaImageUrlFromToken(
																						mediaToken),
																		version,
																		ConsumerAccountContext.getInstance()
																				.getSessionToken());
															}
														} else {
															imgicon3.setVisibility(View.GONE);
														}
														View devider3 = vLayout3.findViewById(R.id.listDeviderTwo);
														devider3.setBackgroundColor(Color.parseColor(CoreSettings.BODY_TEXT_COLOR));
														final ImageView btnExpandRowTwo3 = (ImageView) vLayout3.findViewById(R.id.btnExpandRowTwo);
														llayout2.addView(vLayout3);
														vLayout2.addView(llayout2);
														btnExpandRowTwo.setImageResource(R.drawable.ic_exp);
														btnExpandRowTwo.setTag("1");
														btnExpandRowTwo3.setColorFilter(Color.parseColor(CoreSettings.BODY_TEXT_COLOR), PorterDuff.Mode.SRC_ATOP);
														if (atom3.getIsCategory()) {
															btnExpandRowTwo3.setVisibility(View.VISIBLE);
														} else
															btnExpandRowTwo3.setVisibility(View.INVISIBLE);
														
														vLayout3.setOnClickListener(new View.OnClickListener() {

																@Override
																public void onClick(View v) {
																	if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
																		OffLineUtils.showOfflineMessage(getActivity());
																	} else {
																	if (atom3.getIsCategory())
																	{
															// Fourth-level children are those whose AtomId is
															// atom3's id, again queried fresh on each click.
															List<ATOM> items4lvl = DatabaseContext.getInstance().getDaoSession()
															.getATOMDao().queryBuilder().where(ATOMDao.Properties.AtomId.eq(atom3.getId())).orderAsc(ATOMDao.Properties.CreatedOn)
																		.list();

													if (btnExpandRowTwo3.getTag().equals("0")) 
													{
														for (int i3 = 0; i3 < items4lvl.size(); i3++) 
														{
															LinearLayout.LayoutParams lprams = new  LinearLayout.LayoutParams(
																    LinearLayout.LayoutParams.FILL_PARENT, 
																    LinearLayout.LayoutParams.WRAP_CONTENT);
															lprams.setMargins(Math.round(dpToPixel(10)), 0, 0, 0);
															LinearLayout llayout3  = new LinearLayout(getActivity());
															llayout3.setId(i3);
															llayout3.setOrientation(LinearLayout.VERTICAL);
															llayout3.setLayoutParams(lprams);
															final ATOM atom4 = items4lvl.get(i3);
															final LinearLayout vLayout4 = (LinearLayout) getActivity()
																	.getLayoutInflater().inflate(
																			R.layout.ars_b_row_second, null);
															TextView pubTitle4 = (TextView) vLayout4
																	.findViewById(R.id.tvTitleRowTwo);
															pubTitle4.setText(atom4.getTitle());
															TextView pubSummary4 = (TextView) vLayout4
																	.findViewById(R.id.tvSummaryRowTwo);
															pubSummary4.setText(atom4.getSummary());
															ImageView imgicon4 = (ImageView) vLayout4
																	.findViewById(R.id.ivIconTwo);
															com.sybetix.android.database.model.Module mModule = (com.sybetix.android.database.model.Module) controller
																	.getModule();
															if (mModule != null
																	&& mModule.getARS().getIconEnabled() != null
																	&& mModule.getARS().getIconEnabled()) {
																imgicon4.setVisibility(View.VISIBLE);
																if (atom4.getImageContent() != null) {
																	long mediaToken = atom4.getImageContent()
																			.getId();
																	int version = atom4.getImageContent()
																			.getVersion();

																	imageLoader.displayImage(getActivity(),
																			imgicon4, InitializationApi.getInstance()
																					.getMediaImageUrlFromToken(
																							mediaToken),
																			version,
																			ConsumerAccountContext.getInstance()
																					.getSessionToken());
																}
															} else {
																imgicon4.setVisibility(View.GONE);
															}
															View devider4 = vLayout4.findViewById(R.id.listDeviderTwo);
															devider4.setBackgroundColor(Color.parseColor(CoreSettings.BODY_TEXT_COLOR));
															final ImageView btnExpandRowTwo4 = (ImageView) vLayout4.findViewById(R.id.btnExpandRowTwo);
															llayout3.addView(vLayout4);
															vLayout3.addView(llayout3);
															btnExpandRowTwo3.setImageResource(R.drawable.ic_exp);
															btnExpandRowTwo3.setTag("1");
															btnExpandRowTwo4.setColorFilter(Color.parseColor(CoreSettings.BODY_TEXT_COLOR), PorterDuff.Mode.SRC_ATOP);
															if (atom4.getIsCategory())
																btnExpandRowTwo4.setVisibility(View.VISIBLE);
															else
																btnExpandRowTwo4.setVisibility(View.INVISIBLE);
															
															vLayout4.setOnClickListener(new View.OnClickListener() {
																
																@Override
																public void onClick(View v) {
																	
																	if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
																		OffLineUtils.showOfflineMessage(getActivity());
																	} else {
																
																		if (atom4.getIsCategory()) {
																			// Fifth-level rows are built the same way but stop
																			// the nesting. Their row click always opens details,
																			// whether or not they are categories.
																			List<ATOM> items5lvl = DatabaseContext.getInstance().getDaoSession()
																					.getATOMDao().queryBuilder().where(ATOMDao.Properties.AtomId.eq(atom4.getId()))
																					.orderAsc(ATOMDao.Properties.CreatedOn)
																					.list();

																			if (btnExpandRowTwo4.getTag().equals("0"))
																			{
																				for (int i4 = 0; i4 < items5lvl.size(); i4++) 
																				{
																					LinearLayout.LayoutParams lprams = new  LinearLayout.LayoutParams(
																							LinearLayout.LayoutParams.FILL_PARENT, 
																							LinearLayout.LayoutParams.WRAP_CONTENT);
																					lprams.setMargins(Math.round(dpToPixel(10)), 0, 0, 0);
																					LinearLayout llayout4  = new LinearLayout(getActivity());
																					llayout4.setId(i4);
																					llayout4.setOrientation(LinearLayout.VERTICAL);
																					llayout4.setLayoutParams(lprams);
																					final ATOM atom5 = items5lvl.get(i4);
																					LinearLayout vLayout5 = (LinearLayout) getActivity()
																							.getLayoutInflater().inflate(
																									R.layout.ars_b_row_second, null);
																					TextView pubTitle5 = (TextView) vLayout5
																							.findViewById(R.id.tvTitleRowTwo);
																					pubTitle5.setText(atom5.getTitle());
																					TextView pubSummary5 = (TextView) vLayout5
																							.findViewById(R.id.tvSummaryRowTwo);
																					pubSummary5.setText(atom5.getSummary());
																					ImageView imgicon5 = (ImageView) vLayout5
																							.findViewById(R.id.ivIconTwo);
																					com.sybetix.android.database.model.Module mModule = (com.sybetix.android.database.model.Module) controller
																							.getModule();
																					if (mModule != null
																							&& mModule.getARS().getIconEnabled() != null
																							&& mModule.getARS().getIconEnabled()) {
																						imgicon5.setVisibility(View.VISIBLE);
																						if (atom5.getImageContent() != null) {
																							long mediaToken = atom5.getImageContent()
																									.getId();
																							int version = atom5.getImageContent()
																									.getVersion();

																							imageLoader.displayImage(getActivity(),
																									imgicon5, InitializationApi.getInstance()
																											.getMediaImageUrlFromToken(
																													mediaToken),
																									version,
																									ConsumerAccountContext.getInstance()
																											.getSessionToken());
																						}
																					} else {
																						imgicon5.setVisibility(View.GONE);
																					}
																					View devider5 = vLayout5.findViewById(R.id.listDeviderTwo);
																					devider5.setBackgroundColor(Color.parseColor(CoreSettings.BODY_TEXT_COLOR));
																					ImageView btnExpandRowTwo5 = (ImageView) vLayout5.findViewById(R.id.btnExpandRowTwo);
																					llayout4.addView(vLayout5);
																					vLayout4.addView(llayout4);
																					btnExpandRowTwo4.setImageResource(R.drawable.ic_exp);
																					btnExpandRowTwo4.setTag("1");
																					btnExpandRowTwo5.setColorFilter(Color.parseColor(CoreSettings.BODY_TEXT_COLOR), PorterDuff.Mode.SRC_ATOP);
																					if (atom5.getIsCategory()) {
																						btnExpandRowTwo5.setVisibility(View.VISIBLE);
																					} else
																						btnExpandRowTwo5.setVisibility(View.INVISIBLE);
																					 
																					// An attached listener makes the arrow itself take
																					// the click, so a tap on a fifth-level arrow does
																					// nothing and does not reach the row's listener.
																					btnExpandRowTwo5.setOnClickListener(new View.OnClickListener() {
																						
																						@Override
																						public void onClick(View v) {
																						
																						}
																					});
																					vLayout5.setOnClickListener(new View.OnClickListener() {
																						
																						@Override
																						public void onClick(View v) {
																							if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
																								OffLineUtils.showOfflineMessage(getActivity());
																							} else {
																								// Details open with the module's id and this
																								// record's id, with the controller passed along as
																								// the caller.
																								new LaunchATOMDetailsActivityAction(((com.sybetix.android.database.model.Module) getModule()).getId(), atom5.getId()).run(getActivity(),
																										controller);
																							
																						}
																						}
																					});
																				}
																			} else {
																				btnExpandRowTwo4.setImageResource(R.drawable.ic_colps);
																				btnExpandRowTwo4.setTag("0");
																				// Starts at getChildCount(), an index past the end
																				// where getChildAt returns null and instanceof is
																				// false. It then walks downward, so each removal
																				// does not shift the indexes still to be visited.
																				// Removing a wrapper also removes every deeper
																				// expansion nested in it.
																				for (int i4 = vLayout4.getChildCount(); i4 >= 0; i4--) {
																					if (vLayout4.getChildAt(i4) instanceof LinearLayout) {
																						vLayout4.removeViewAt(i4);
																					}
																				}
																			}
																		} else
																		{
																			if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
																				OffLineUtils.showOfflineMessage(getActivity());
																			} else {
																			new LaunchATOMDetailsActivityAction(((com.sybetix.android.database.model.Module) getModule()).getId(), atom4.getId()).run(getActivity(),
																					controller);
																		}
																		}
																	}
																}
															});
														}
													} else {
														// Collapsing flips the icon and resets the tag to
														// "0" before removing the wrappers, so the next
														// click expands again.
														btnExpandRowTwo3.setImageResource(R.drawable.ic_colps);
														btnExpandRowTwo3.setTag("0");
														for (int i3 = vLayout3.getChildCount(); i3 >= 0; i3--) {
															if (vLayout3.getChildAt(i3) instanceof LinearLayout) {
																vLayout3.removeViewAt(i3);
															}
														}
													}
													 
											}
													else
													{
		if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
			OffLineUtils.showOfflineMessage(getActivity());
		} else {
														// A third-level leaf opens its own details with the
														// same module id as every other level.
														new LaunchATOMDetailsActivityAction(((com.sybetix.android.database.model.Module) getModule()).getId(), atom3.getId()).run(getActivity(),
																controller);
													
												}
													}
																	}
																}
														});
													}
												} else {
													btnExpandRowTwo.setImageResource(R.drawable.ic_colps);
													btnExpandRowTwo.setTag("0");
													// Same downward removal as the deeper levels,
													// applied to the wrappers inside the second-level
													// row.
													for (int i2 = vLayout2.getChildCount(); i2 >= 0; i2--) {
														if (vLayout2.getChildAt(i2) instanceof LinearLayout) {
															vLayout2.removeViewAt(i2);
														}
													}
												}
											}
											else
											{
												if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
													OffLineUtils.showOfflineMessage(getActivity());
												} else {
												// A second-level leaf opens details for atom2.
												new LaunchATOMDetailsActivityAction(((com.sybetix.android.database.model.Module) getModule()).getId(), atom2.getId()).run(getActivity(),
														controller);
												
										}
											}
										}
										}
									});

								}
							} else {
								btnArrow.setImageResource(R.drawable.ic_colps);
								btnArrow.setTag("0");
								// Collapsing a top-level row drops its whole subtree at once.
								// Reopening it rebuilds only the first child level, with every
								// child arrow in the state the inflated layout gives it.
								for (int i1 = vLayout1.getChildCount(); i1 >= 0; i1--) {
									if (vLayout1.getChildAt(i1) instanceof LinearLayout) {
										vLayout1.removeViewAt(i1);
									}
								}
							}
						}
						else 
						{
							if (!AppSettings.getInstance().isNetworkAvailable(getActivity())) {
								OffLineUtils.showOfflineMessage(getActivity());
							} else {
							// A top-level leaf opens details for its own record.
							new LaunchATOMDetailsActivityAction(((com.sybetix.android.database.model.Module) getModule()).getId(), atom.getId()).run(getActivity(),
									controller);
							}
						}
						
										
					} }
		});
				parentLayout.addView(vLayout1);
				
			}
				}
	}
	
	/**
	 * Opens the add-to-playlist dialog for this module's id on the dashboard instance, labelled
	 * with the "ARS" type. Nothing happens when no module is loaded.
	 */
	public void addToPlaylist() {
		if (module != null) {
			AddToPLDialog d = new AddToPLDialog(module.getId(),
					DashboardActivity.getINSTANCE(), "ARS");
			d.show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The base handler runs first, and the list checks follow only when focus is gained.
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ATOMDao sDao = DatabaseContext.getInstance().getDaoSession()
					.getATOMDao();
			List<ATOM> items = sDao.queryBuilder()
					.where(ATOMDao.Properties.AtommoduleId.eq(module.getId()))
					.orderAsc(ATOMDao.Properties.CreatedOn).list();
			// Repeats the top-level query from initializePage but uses only its size, so the
			// no-items view follows the database each time the window regains focus.
			if (items.size() == 0) {
				noItemView.setVisibility(View.VISIBLE);
				addToPlayBtn.setVisibility(View.GONE);
				return;
			} else {
				noItemView.setVisibility(View.GONE);
				
				if (isPlayListEnabled()) {
					addToPlayBtn.setVisibility(View.GONE);
				}else
					addToPlayBtn.setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	public void disengage() {
		super.disengage();
	}

	/**
	 * Scales dp by densityDpi over DENSITY_DEFAULT, which is 160. At 240 dpi, 10 dp becomes 240 /
	 * 160 * 10 = 15.0 px. The result stays a float, and callers round it themselves.
	 */
	public float dpToPixel(float dp) {
		return getActivity().getResources().getDisplayMetrics().densityDpi
				/ (float) DisplayMetrics.DENSITY_DEFAULT * dp;
	}
}
