/*
 * Shows the device contacts that have a display name in a list, lets the user select some or all
 * of them, and starts a carrier sync for them. A CursorLoader with id 1 delivers the cursor to
 * showContacts, which builds the adapter, swaps the loading layout for the contact list, adds a
 * count footer and wires the swipe listener, buttons and drawer; most other methods need that to
 * have happened first. Row taps either open a contact dialog or, in selection mode, toggle a
 * record while selectedCount and updateButtons keep count. Syncs start SyncContactsService by
 * intent; one receiver listens for four sync broadcasts, and applyPendingSync applies pendingSync
 * to the adapter under refreshLock.
 */
package com.samsung.sidi.carriermatch.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.samsung.sidi.carriermatch.CarrierMatch;
import com.samsung.sidi.carriermatch.R;
import com.samsung.sidi.carriermatch.adapters.ContactListAdapter;
import com.samsung.sidi.carriermatch.adapters.NavItem;
import com.samsung.sidi.carriermatch.adapters.NavigationAdapter;
import com.samsung.sidi.carriermatch.bootstrap.CarrierUtils;
import com.samsung.sidi.carriermatch.bootstrap.PreferenceHelper;
import com.samsung.sidi.carriermatch.bootstrap.SyncSettings;
import com.samsung.sidi.carriermatch.callintercepter.OutgoingCallIntercepter;
import com.samsung.sidi.carriermatch.datasync.SyncContactsService;
import com.samsung.sidi.carriermatch.datasync.SyncResult;
import com.samsung.sidi.carriermatch.helpwizard.HelpWizardPagerHelp;
import com.samsung.sidi.carriermatch.model.CarrierInfo;
import com.samsung.sidi.carriermatch.model.CarrierType;
import com.samsung.sidi.carriermatch.model.ContactRecord;
import com.samsung.sidi.carriermatch.providers.ContentProviderContactInfo;
import com.samsung.sidi.carriermatch.providers.ProjectionType;
import com.samsung.sidi.carriermatch.social.ShareActivity;
import com.samsung.sidi.carriermatch.statistics.CarrierUsageStats;
import com.samsung.sidi.carriermatch.view.SwipeActionTouchListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Lists all contacts to the user. User can select individual contacts or all
 * to sync.
 * 
 */
public class ContactList extends ListActivity implements LoaderManager.LoaderCallbacks {

	/**
	 * Static and replaced on every load; getContactAdapter hands it to other classes, and it is
	 * null until the first load finishes.
	 */
	static ContactListAdapter contactAdapter;

	/**
	 * Set by updateButtons: true when every row is selected.
	 */
	boolean allSelected = false;

	/**
	 * Static so that the static disableSharePopup can write it; set in onCreate, so it is null
	 * until an instance has been created.
	 */
	private static SharedPreferences prefs;

	/**
	 * When true, a row tap toggles that record's selection instead of opening the contact dialog;
	 * resetListState turns it off.
	 */
	private boolean selectionMode = false;

	/**
	 * onResume restarts loader 1 when this is set, then clears it.
	 */
	public static boolean reloadOnResume = false;

	/**
	 * The contact list on screen, kept when it is created; SyncContactsService reads its contacts.
	 */
	private static ContactList instance;

	/**
	 * Created in setupListView; while null, setSelectionMode unchecks everything instead of
	 * entering selection mode.
	 */
	private SwipeActionTouchListener touchSelector = null;

	/**
	 * Guards applyPendingSync; the lock is waited on for at most 5 seconds.
	 */
	private final ReentrantLock refreshLock = new ReentrantLock();
	/**
	 * Sync result waiting to be applied; applyPendingSync always resets it to null.
	 */
	SyncResult pendingSync;

	// Navigation drawer
	private DrawerLayout drawerLayout;
	/**
	 * This field and the next are created in setupDrawer and stay null until the first load.
	 */
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Both are started back to back on a row's ViewFlipper whenever its face changes.
	 */
	private Animation growAnimation;
	private Animation shrinkAnimation;
	/**
	 * Holds the total-count text; updateTotalCount dereferences it, so it needs showContacts to
	 * have run.
	 */
	private View footerView;

	private SearchView searchView;

	/**
	 * False while loading or reloading; row clicks and the drawer's Sync now item do nothing until
	 * resetListState sets it.
	 */
	boolean listReady = false;
	/**
	 * Read from the "firstTime" preference, which defaults to true.
	 */
	private boolean firstRun = true;
	/**
	 * The loader's latest cursor, closed in onDestroy.
	 */
	private Cursor cursor = null;

	/**
	 * Number of selected records; setContactSelected changes it only when a record's state
	 * actually flips, and setAllChecked and refreshList reset it.
	 */
	int selectedCount = 0;

	/**
	 * The same list object that showContacts hands to the adapter.
	 */
	private ArrayList contacts = null;

	private BroadcastReceiver syncReceiver;

	/**
	 * Empty means no active search; onPrepareOptionsMenu and onBackPressed check it.
	 */
	String searchQuery = "";
	/**
	 * While true the action bar shows a back arrow, the search action is hidden and Back closes
	 * the drawer.
	 */
	boolean showingBackArrow = false;

	private SearchView.OnQueryTextListener queryListener = new ContactQueryTextListener(
			this);

	private AdapterView.OnItemLongClickListener longClickListener = new ContactLongClickListener(
			this);

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader created in onCreateLoader yields a Cursor, so the cast holds.
		showContacts(loader, (Cursor) data);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Loads contact list
	 */
	@Override
	protected void
			onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored before anything else, so getInstance returns this activity from the moment it is
		// created.
		instance = this;
		prefs = PreferenceHelper.getDefaultSharedPreferences(this);
		firstRun = PreferenceHelper.getBoolean(prefs, "firstTime", true);

		// Placeholder layout; showContacts replaces it with contact_list once the cursor arrives.
		setContentView(R.layout.loading);

		growAnimation = AnimationUtils.loadAnimation(this,
				R.anim.grow_from_middle); // Need to initialize these animations
		shrinkAnimation = AnimationUtils.loadAnimation(this,
				R.anim.shrink_to_middle);

		setupActionBar();

		listReady = false;
		// Id 1 is the only id that onCreateLoader and showContacts handle.
		getLoaderManager().initLoader(1, null, this);

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerSyncReceivers();

	}

	public static ContactList getInstance() {
		return instance;
	}

	public ArrayList getContacts() {
		return contacts;
	}

	/**
	 * Returns the singleton ContactListAdapter
	 * 
	 * @return
	 */
	public static ContactListAdapter getContactAdapter() {
		return contactAdapter;
	}

	/**
	 * Creates the loader for contacts that have a display name
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Id 1 queries the contacts URI, excluding rows whose display_name is null or empty, with
		// no sort order, so the provider's default order applies; any other id yields null.
		switch (id) {
		case 1:
			return new CursorLoader(
					this,
					ContentProviderContactInfo.loadContactsFullUri,
					ContentProviderContactInfo.contactColumns,
					"((display_name NOTNULL) AND (display_name != '' ))",
					null, // String[] selectionArgs,
					null // String sortOrder
					);
		default:
			return null;
		}
	}

	/**
	 * Runs from showContacts after contact_list is set, because the drawer views exist only in
	 * that layout; each reload builds a new adapter and toggle.
	 */
	public void setupDrawer() {

		drawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);
		drawerList = (ListView) findViewById(R.id.drawer_menu);

		// The items' order fixes the positions that selectDrawerItem switches on.
		drawerList.setAdapter(new NavigationAdapter(this,
				R.layout.custom_nav_drawer, createDrawerItems()));

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setHomeButtonEnabled(true);

		// handle clicks on the drawer menu items
		drawerList.setOnItemClickListener(new ContactListItemClickListener(this));
		drawerList.bringToFront();

		// The toggle replaces the Up caret with the menu icon and receives the drawer's open and
		// close events.
		drawerToggle = new ContactDrawerListener(this, this,
				drawerLayout, // nav menu toggle icon
				R.drawable.ic_menu, // nav drawer icon to replace 'Up' caret
				R.string.drawer_open, // "open drawer" description
				R.string.drawer_close // "close drawer" description
				);

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);

	}

	private void setupActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayUseLogoEnabled(false);
		bar.setCustomView(R.layout.actionbar_custom);
		bar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Positions 0 to 5 here are sync, carrier search, statistics, share, settings and help,
	 * matching the cases in selectDrawerItem.
	 */
	private ArrayList createDrawerItems() {
		ArrayList items = new ArrayList();

		items.add(new NavItem(R.drawable.ic_sync, R.string.menu_sync_now));
		items.add(new NavItem(R.drawable.ic_consult,
				R.string.menu_search_carrier));
		items.add(new NavItem(R.drawable.ic_chart, R.string.menu_statistics));
		items.add(new NavItem(R.drawable.ic_menu_share, R.string.menu_share));
		items.add(new NavItem(R.drawable.ic_settings,
				R.string.menu_settings));
		items.add(new NavItem(R.drawable.ic_help, R.string.menu_help));

		return items;
	}

	/**
	 * Runs the action for the tapped position, then marks that item checked, resets the icon to
	 * the menu icon and closes the drawer. Share opens only with a network connection and
	 * otherwise shows the no-network dialog.
	 */
	public void selectDrawerItem(int position) {
		// Check current item position clicked then add or remove items

		switch (position) {
		case 0:
			// Sync now
			if (listReady) {
				setSelectionMode(true);
				// syncAllContacts goes through startSync, which turns selection mode off again
				// before starting the service.
				syncAllContacts();
			}
			break;
		case 1:
			// Search Carrier
			Intent criteriaIntent = new Intent(this, CarrierSearch.class);
			startActivity(criteriaIntent);
			break;
		case 2:
			// Stats
			Intent statsIntent = new Intent(this, StatisticsActivity.class);
			startActivity(statsIntent);

			break;
		case 3:
			if (CarrierUtils.isNetworkConnected(this)) {
				// Share
				Intent shareIntent = new Intent(this, ShareActivity.class);
				startActivity(shareIntent);
			} else {
				CarrierUtils.showNoNetworkDialog(this);
			}
			break;
		case 4:
			// Settings
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		case 5:
			// Help
			Intent helpIntent = new Intent(this, HelpWizardPagerHelp.class);
			startActivity(helpIntent);
		default:
			break;
		}

		drawerList.setItemChecked(position, true);
		getActionBar().setIcon(R.drawable.ic_menu);
		drawerLayout.closeDrawer(drawerList);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// searchView is set in onCreateOptionsMenu, which runs before the menu is prepared.
		if (showingBackArrow) {
			getActionBar().setIcon(R.drawable.ic_arrow_back);
		} else {
			getActionBar().setIcon(R.drawable.ic_menu);
			// first item or not showing drawer arrow, if there is a search
			// query, keep search box opened if drawer is closed
			if (!TextUtils.isEmpty(searchQuery)) {
				searchView.setIconified(false);
			}
		}

		// Search is offered only while the drawer's back arrow is not shown.
		menu.findItem(R.id.action_search).setVisible(!showingBackArrow);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null) {
			drawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Displays contacts on screen using contact tile
	 * 
	 * @param loader
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public void showContacts(Loader loader, Cursor data) {

		// Cleared first so clicks are ignored until setupListView calls resetListState; a null
		// cursor returns early and leaves the list not ready.
		listReady = false;
		if (data == null) {
			return;
		}
		switch (loader.getId()) {
		case 1:
			// Kept so onDestroy can close it.
			cursor = data;
			ArrayList contactsFull = ContentProviderContactInfo
					.getNumberListFromCursor(
							cursor,
							ProjectionType.PROJECTION_TYPE_CONTACTS_FULL);
			contacts = contactsFull;

			contactAdapter = new ContactListAdapter(this, contactsFull);

			setListAdapter(contactAdapter);

			setContentView(R.layout.contact_list);

			// footer for full number of contacts
			footerView = getLayoutInflater().inflate(R.layout.footer_layout,
					getListView(), false);
			// Added as not selectable, so the footer never registers as a clickable or checkable
			// row.
			getListView().addFooterView(footerView, null, false);

			updateTotalCount(contactsFull.size());

			// Only on the first load ever: clears the firstTime flag, broadcasts the stored
			// autoSync interval and the use-preference change, then offers to sync all contacts.
			if (firstRun) {
				PreferenceHelper.putBoolean(prefs, "firstTime", false);
				firstRun = false;
				String interval = PreferenceHelper.getString(PreferenceHelper
						.getDefaultSharedPreferences(this), "autoSync",
						SyncSettings.defaultAutoSyncInterval);
				Intent alarmIntent = new Intent(
						"com.samsung.sidi.carriermatch.action.AUTO_SYNC_PREF_CHANGED");
				// Integer.valueOf throws NumberFormatException if the stored interval is not a
				// whole number.
				alarmIntent.putExtra("auto_sync_pref_value",
						Integer.valueOf(interval));
				CarrierMatch.getAppContext().sendBroadcast(alarmIntent);
				
				Intent serviceIntent = new Intent(
						"com.samsung.sidi.carriermatch.action.ACTION_USE_CM_PREF_CHANGED");
				CarrierMatch.getAppContext().sendBroadcast(serviceIntent);

				showSyncAllDialog();
			}

			// Setup the listview
			setupListView();
			((Button) findViewById(R.id.buttonSelectAll))
					.setOnClickListener(new ContactToggleClickListener(this));
			((Button) findViewById(R.id.buttonSync))
					.setOnClickListener(new ContactActionClickListener(this));
			setupDrawer();

			break;
		default:

			break;
		}

	}

	/**
	 * Prepares the list for use: the swipe listener gets the adapter and the current selection
	 * mode, rows allow multiple checks, long click is enabled, then the count, buttons and search
	 * view are refreshed.
	 */
	private void setupListView() {
		contactAdapter.notifyDataSetChanged();
		touchSelector = new SwipeActionTouchListener(this,
				getListView(), contactAdapter, selectionMode);
		getListView().setOnTouchListener(touchSelector);

		getListView().setItemsCanFocus(false);
		// Multiple choice lets setItemChecked keep many rows checked at once.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setTextFilterEnabled(true);

		getListView().setOnItemLongClickListener(longClickListener);

		resetListState();

		// show total displayed count
		updateTotalCount(contactAdapter.getCount());

		updateButtons();
		if (searchView != null) {
			searchView.setIconified(true);
		}

	}

	/**
	 * Undoes what startSync sets up: re-enables long click, marks the list ready, leaves selection
	 * mode and hides linearLayoutSearch.
	 */
	private void resetListState() {
		getListView().setLongClickable(true);
		listReady = true;
		selectionMode = false;
		setSearchVisible(false);
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	/**
	 *  resume the context on contact list
	 */
	protected void onResume() {
		// The share popup is considered only when useMatchUi is false, a popup is pending and the
		// suggest preference (default true) is on; the pending flag is cleared even if
		// showSharePopup decides usage is too low to show it.
		if (reloadOnResume) {
			getLoaderManager().restartLoader(1, null, this);
			reloadOnResume = false;
		}
		
		// Add popup to suggest sharing if conditions are met
		if (!OutgoingCallIntercepter.useMatchUi)
		{
			boolean pendingPopup = PreferenceHelper.getBoolean(prefs, "sharePopupPending", false);
			// check if a popup is pending
			if (pendingPopup)
			{
				// check if conditions are met
				boolean suggest = PreferenceHelper.getBoolean(prefs, "shareSuggestPopup", true);
				if (suggest) {
					// show suggest popup
					showSharePopup();
					PreferenceHelper.putBoolean(prefs, "sharePopupPending", false);
				}	
			}	
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
		// unregisterReceiver removes every filter registered for this receiver, covering all four
		// registrations.
		unregisterReceiver(syncReceiver);
	}

	@Override
	/**
	 *  click action for items on contact list
	 */
	public void onListItemClick(ListView list, View view, int position, long id) {
		// Outside selection mode the row is unchecked and the dialog opens, unless a swipe
		// animation is running, in which case the tap only unchecks and deselects the record. In
		// selection mode the record's selection flips and the buttons update. With selection mode
		// off and no swipe listener, nothing happens.
		if (!listReady) {
			return;
		}
		ContactRecord item = (ContactRecord) contactAdapter
				.getItem(position);
		if (!selectionMode && touchSelector != null) {
			if (!touchSelector.isAnimating()) {
				list.setItemChecked(position, false);
				showContactDialog(item);
			} else {
				// if animating, ignore click and uncheck item
				list.setItemChecked(position, false);
				setContactSelected(item, false);
			}
		} else if (selectionMode) {
			setContactSelected(item, !item.isSelected());
			ViewFlipper flipper = (ViewFlipper) view
					.findViewById(R.id.flip_view);

			flipper.startAnimation(growAnimation);
			flipper.startAnimation(shrinkAnimation);

			updateButtons();
		}
	}

	/**
	 * Changes selectedCount only on a real state change, so repeating a value never counts twice:
	 * with selectedCount 2, selecting an already selected record leaves it at 2, and deselecting
	 * it makes it 1.
	 */
	void setContactSelected(ContactRecord item,
			boolean selected) {
		// check if updating selectedCount needed
		if (selected) {
			if (!item.isSelected()) {
				item.setSelected(true);
				++selectedCount;
			}
		} else {
			if (item.isSelected()) {
				item.setSelected(false);

				--selectedCount;
			}

		}
	}

	/**
	 * This method overrides the method from Activity to add menu option
	 * 
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// inflate the contact list menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_list_menu, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
		}

		// The platform's search button id is resolved by name at runtime so its icon can be
		// replaced.
		int magId = getResources().getIdentifier("android:id/search_button",
				null, null);
		ImageView magImage = (ImageView) searchView.findViewById(magId);
		magImage.setImageResource(R.drawable.ic_action_search);

		searchView.setOnQueryTextListener(queryListener);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * This method overrides the method from Activity to determine what
	 * MenuItem has been selected.
	 * 
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle exists once showContacts has run.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back is handled in order: an open drawer closes; selection mode ends and clears all
		// selections; an active query collapses the search view; an expanded search view
		// collapses; only then does the default Back run.
		if (showingBackArrow) {
			drawerLayout.closeDrawers();
		} else {
			if (selectionMode || !TextUtils.isEmpty(searchQuery)) {
				if (selectionMode) {
					setSelectionMode(false);
					clearSelection();
				} else {
					// close search view if opened when pressing back;
					searchView.setIconified(true);
				}

			} else {
				if (searchView.isIconified()) {
					super.onBackPressed();
				} else {
					searchView.setIconified(true);
				}

			}

		}

	}

	/**
	 * With the swipe listener present, locks it while in selection mode and shows the action
	 * buttons only in that mode; without it, everything is unchecked.
	 */
	void setSelectionMode(boolean val) {
		if (touchSelector != null) {
			selectionMode = val;
			touchSelector.setLocked(selectionMode);
			int visibility = (val) ? View.VISIBLE : View.GONE;

			LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.linearLayoutButtons);
			buttonsLayout.setVisibility(visibility);
		} else {
			setAllChecked(false);
		}

	}

	/**
	 * getChildAt indexes only the rows on screen, not adapter positions, so indices past the
	 * visible rows return null and are skipped; every visible row gets the same treatment, so the
	 * offset does not matter. Selecting flips rows on face 0 to face 1 with the blue background;
	 * deselecting reverses that, and rows already on the target face are left alone.
	 */
	private void updateItemViews(boolean select) {
		for (int i = 0; i < contactAdapter.getCount(); i++) {
			View view = getListView().getChildAt(i);

			// view is null when scrolling and item is not in screen
			if (view == null) {
				continue;
			}
			ViewFlipper viewFlipper = (ViewFlipper) view
					.findViewById(R.id.flip_view);

			if (viewFlipper == null) {
				continue;
			}
			if (select) {
				if (viewFlipper.getDisplayedChild() == 0) {
					getListView().getChildAt(i).setBackgroundResource(
							R.color.blue_selection);

					viewFlipper.setDisplayedChild(1);
					viewFlipper.startAnimation(growAnimation);
					viewFlipper.startAnimation(shrinkAnimation);
				}

			} else {
				if (viewFlipper.getDisplayedChild() == 1) {
					getListView().getChildAt(i).setBackgroundResource(
							android.R.color.transparent);

					viewFlipper.setDisplayedChild(0);
					viewFlipper.startAnimation(growAnimation);
					viewFlipper.startAnimation(shrinkAnimation);
				}

			}
		}

	}

	/**
	 * SelectAll and UnselectAll
	 */
	final void setAllChecked(boolean val) {
		// Sets every list row and every record at once, so selectedCount is simply the total or
		// zero: with 40 contacts, selecting all makes it 40 and the button reads Unselect all.
		ListView list = getListView();
		for (int position = 0; position < contactAdapter.getCount(); position++) {
			list.setItemChecked(position, val);
			ContactRecord item = (ContactRecord) contactAdapter
					.getItem(position);
			item.setSelected(val);

		}
		if (val) {
			selectedCount = contactAdapter.getCount();
		} else {
			selectedCount = 0;

		}

		updateButtons();
		updateItemViews(val);
	}

	/**
	 * Shows the records' selection: selection mode on, each row checked as its record is.
	 */
	final void refreshList() {
		// Recomputes selectedCount from the records rather than trusting the counter: if 3 of 10
		// records report selected, it becomes 3 and the sync button is enabled.
		setSelectionMode(true);
		ListView list = getListView();
		selectedCount = 0;
		for (int position = 0; position < contactAdapter.getCount(); position++) {
			ContactRecord item = (ContactRecord) contactAdapter.getItem(position);
			list.setItemChecked(position, item.isSelected());
			if (item.isSelected()) {
				++selectedCount;
			}
		}
		updateButtons();
	}

	/**
	 * After unchecking through the adapter, it also clears each record in contacts directly.
	 */
	final void clearSelection() {
		setAllChecked(false);
		// Fix selection
		for (Iterator iter = getContacts().iterator(); iter.hasNext();) {
			ContactRecord contactRecord = (ContactRecord) iter
					.next();
			contactRecord.setSelected(false);
		}

	}

	/**
	 * Does batch sync of selected contacts
	 */
	final void syncSelectedContacts() {
		startSync(false);

	}

	final void syncAllContacts() {
		startSync(true);
	}

	/**
	 * Either way it leaves selection mode first. With no network, shows a dialog and clears the
	 * selection. Otherwise, if the adapter has any items, it shows linearLayoutSearch, blocks long
	 * clicks and starts SyncContactsService with the syncAll flag; an empty list starts nothing
	 * and changes no list state.
	 */
	private void startSync(boolean syncAll) {
		setSelectionMode(false);

		if (!CarrierUtils.isNetworkConnected(this)) {
			showNoNetworkDialog();
			clearSelection();
		} else {
			List<ContactRecord> items = contactAdapter
					.getItems();
			if (items.size() > 0) {

				setSearchVisible(true);
				getListView().setLongClickable(false);
				Intent intent = new Intent(CarrierMatch.getAppContext(),
						SyncContactsService.class);

				Bundle bundle = new Bundle();
				bundle.putBoolean(
						"extra_sync_all_contact_list",
						syncAll);

				intent.putExtras(bundle);
				intent.setAction("com.samsung.sidi.carriermatch.action.START_SYNC_BY_CONTACT_LIST");
				CarrierMatch.getAppContext().startService(intent);
			}
		}
	}

	/**
	 * Shows information about Sync to user
	 */
	private void showSyncAllDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.sync_all_message);
		// Yes and No go to separate listener classes.
		dialog.setPositiveButton(R.string.yes,
				new ContactDialogConfirmListener(this));
		dialog.setNegativeButton(R.string.no, new DialogDismissListener(this));
		dialog.setTitle(R.string.welcome_message_title);
		dialog.show();
	}

	/**
	 * The layout may lack this section while the loading layout is shown, so a missing view is
	 * ignored.
	 */
	private void setSearchVisible(boolean visible) {
		int visibility = View.GONE;
		if (visible) {
			visibility = View.VISIBLE;
		}

		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.linearLayoutSearch);

		if (searchLayout != null) {
			searchLayout.setVisibility(visibility);
		}
	}

	public void updateTotalCount(int count) {
		TextView totalText = (TextView) footerView
				.findViewById(R.id.totalContactsText);

		// The plural form and the number shown both come from count, so 1 gets the singular string
		// and 0 or 5 get the plural one.
		totalText.setText(getResources().getQuantityString(
				R.plurals.showing_contacts, count, count));
	}

	/**
	 * shows dialog to user when there is no network
	 */
	private void showNoNetworkDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the OK button closes it.
		builder.setTitle(R.string.no_network_popup_title)
				.setMessage(R.string.no_network_popup_message)
				.setCancelable(false)
				.setPositiveButton(R.string.no_network_popup_ok,
						new DialogCloseListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a dialog title with the contact's name, photo, carrier and number, and hands the
	 * tapped option to ContactListDialogListener along with the number, id, lookup key and record.
	 */
	private void
			showContactDialog(ContactRecord item)
	{
		int contactId = item.getContactId();
		String displayName = item.getDisplayName();
		String number = item.getPhoneNumber();
		int carrierCode = item.getCarrierCode();
		// The phone type is passed on by its enum ordinal.
		CarrierType carrierType = ContactRecord.toPhoneType(item.getPhoneType().ordinal());
		String lookupKey = item.getLookupKey();
		String photoUri = item.getPhotoThumbUri();

		
		View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		((TextView) view
				.findViewById(R.id.dialogContactName)).setText(displayName);

		
		ImageView carrierIcon = (ImageView) view
				.findViewById(R.id.image_carrier_info);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.dialogImageFromContact);
		TextView carrierText = (TextView) view
				.findViewById(R.id.dialogContactCarrier);

		CarrierInfo carrierInfo = new CarrierInfo(carrierCode, carrierType);
		int buttonIcon = CarrierInfo.getButtonIcon(carrierInfo);
		int carrierTextColor = CarrierInfo.getStatusColor(carrierInfo);

		// With no photo URI, the layout's default image stays.
		if (!TextUtils.isEmpty(photoUri)) {
			Uri parsed = Uri.parse(photoUri);
			imageView.setImageURI(parsed);
		}

		// -3 and 99 mark a carrier that could not be determined
		if (carrierCode == -3
				|| carrierCode == 99) {
			carrierText.setText(R.string.unknown_carrier);
		} else {
			carrierText.setText(CarrierInfo.getCarrierName(carrierInfo));
			carrierText.setTextColor(CarrierMatch.getAppContext()
					.getResources().getColor(carrierTextColor));
			// The icon is replaced only when the carrier has a real icon.
			if (buttonIcon != R.drawable.carrier_no_icon) {
				carrierIcon.setImageResource(buttonIcon);
			}
		}

		TextView numberText = (TextView) view
				.findViewById(R.id.contact_tile_number);
		numberText.setText(number);
		// The number takes the status color even when the carrier is unknown, while the carrier
		// name is colored only for known codes.
		numberText.setTextColor(CarrierMatch.getAppContext()
				.getResources().getColor(carrierTextColor));

		new AlertDialog.Builder(this).setCustomTitle(view)
				.setItems(
						R.array.on_click_options,
						new ContactListDialogListener(this,
								number, contactId, lookupKey, item)).create()
				.show();
	}

	/**
	 * Sync is enabled only when at least one row is selected, and the select-all button switches
	 * to Unselect all when every row is. An empty list gives 0 == 0, so it reads Unselect all
	 * while sync stays disabled.
	 */
	final void updateButtons() {

		int totalCount = contactAdapter.getCount();
		Button buttonSync = (Button) findViewById(R.id.buttonSync);
		if (selectedCount == 0) {

			buttonSync.setEnabled(false);
		} else {

			buttonSync.setEnabled(true);
		}

		Button buttonSelectAll = (Button) findViewById(R.id.buttonSelectAll);
		if (selectedCount == totalCount) {

			buttonSelectAll.setText(R.string.button_unselect_all);
			allSelected = true;
		} else {

			buttonSelectAll.setText(R.string.button_select_all);
			allSelected = false;
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Focus is read before dispatch so that a tap leaving an EditText can still be detected
		// afterwards.
		View view = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);

		if (view instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw touch to the field's parent coordinates: with the field at left 20
			// and screen x 120, a raw x of 50 gives 50 + 20 - 120 = -50, which is left of 20, so
			// the keyboard is hidden.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			if (ev.getAction() == MotionEvent.ACTION_DOWN
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return ret;
	}

	private void registerSyncReceivers() {
		// One receiver serves four actions: sync finished, sync finished from the contact list,
		// sync finished from the widget, and sync from the UI in progress.
		syncReceiver = new SyncResultReceiver(this);

		IntentFilter syncFinishedFilter = new IntentFilter(
				"com.samsung.sidi.carriermatch.action.FINISHED_SYNC");
		registerReceiver(syncReceiver, syncFinishedFilter);

		IntentFilter syncByListFinishedFilter = new IntentFilter(
				"com.samsung.sidi.carriermatch.action.FINISHED_SYNC_BY_CONTACT_LIST");
		registerReceiver(syncReceiver, syncByListFinishedFilter);

		IntentFilter widgetSyncFinishedFilter = new IntentFilter(
				"com.samsung.sidi.carriermatch.action.FINISHED_SYNC_BY_WIDGET");
		registerReceiver(syncReceiver, widgetSyncFinishedFilter);

		IntentFilter syncInProgress = new IntentFilter(
				"com.samsung.sidi.carriermatch.action.SYNC_FROM_UI_IN_PROGRESS");
		registerReceiver(syncReceiver, syncInProgress);
	}

	final void applyPendingSync(boolean showMessage) {
		try {
			// The result of tryLock is not checked, so after a 5 second timeout the body still
			// runs; the finally unlocks only if this thread holds the lock.
			refreshLock.tryLock(5000L,
					TimeUnit.MILLISECONDS);
			try {
				if (pendingSync != null) {
					// Carriers are updated only when the sync changed at least one number.
					if (pendingSync.getChangedCount() > 0) {
						// update the updated contacts in the list
						contactAdapter.updateCarriers(pendingSync
								.getChangedNumbers());
					}

					// display brief summary of results
					String msg = pendingSync.getMessage(
							CarrierMatch.getAppContext());
					if (showMessage && !TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_SHORT).show();
					}
				}

				// re-enable the buttons
				resetListState();
				// With showMessage set, the toast is shown and the selection is cleared; either
				// way the list becomes usable again.
				if (showMessage) {
					clearSelection();
				}
			} finally {
				// clean up and reset flag
				if (refreshLock.isHeldByCurrentThread()) {
					refreshLock.unlock();
				}
				pendingSync = null;
			}
		} catch (InterruptedException e) {
			// If interrupted while waiting, the list is made usable again but pendingSync is left
			// in place.
			CarrierUtils
					.logDebug("ContactList waited more than 5 sec to refresh! CANCEL!");
			resetListState();
		}

	}
	
	/**
	 * Shows the share suggestion only when the usage percentage counts as high; the message
	 * includes the percentage, and both buttons receive the checkbox so either can act on it.
	 */
	private void showSharePopup() {
		// Get percentage
		int percentage = CarrierUsageStats.calculateCmPercent();
		// Check whether the percentage qualifies for the popup
		if (CarrierUsageStats.isHighUsage(percentage)) {

			View popupView = android.view.View.inflate(this, R.layout.popup_share, null);
			TextView popupMsg = (TextView) popupView.findViewById(R.id.share_message);
			
			popupMsg.setText(getString(R.string.share_popup_msg, percentage));		
			CheckBox popupCheckBox = (CheckBox) popupView.findViewById(R.id.share_checkbox);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name).setCancelable(false)
					.setView(popupView)
					.setPositiveButton(R.string.yes, new CheckBoxConfirmClickListener(this, popupCheckBox))
					.setNegativeButton(R.string.no, new CheckBoxFacebookClickListener(this, popupCheckBox));
			AlertDialog dialog = builder.create();
			dialog.show();

		}
	}
	
	/**
	 * Only when the box is checked does it turn off shareSuggestPopup, which onResume reads, and
	 * broadcast the change; it relies on prefs, which onCreate sets.
	 */
	static void disableSharePopup(CheckBox popupCheckBox) {

		if (popupCheckBox.isChecked()) {
			// disable popup if option selected in dialog
			PreferenceHelper.putBoolean(prefs,
					"shareSuggestPopup", false);
			Intent shareIntent = new Intent(
					"com.samsung.sidi.carriermatch.action.SHARE_PREF_CHANGED");
			CarrierMatch.getAppContext().sendBroadcast(shareIntent);
		}

	}

}
