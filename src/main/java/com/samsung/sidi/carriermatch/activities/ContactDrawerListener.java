/*
 * Drawer toggle that copies the drawer state into ContactList.showingBackArrow. Each time that
 * flag changes, it asks the activity to rebuild its options menu, so the menu is redrawn only on a
 * real change.
 */
package com.samsung.sidi.carriermatch.activities;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Keeps the showingBackArrow flag and the options menu in step with the drawer.
 */
class ContactDrawerListener extends ActionBarDrawerToggle {

  final ContactList contactList;

  ContactDrawerListener(ContactList contactList, Activity activity, DrawerLayout drawerLayout, int drawerIcon,
      int openDesc, int closeDesc) {
    super(activity, drawerLayout, drawerIcon, openDesc, closeDesc);
    this.contactList = contactList;
  }

  @Override
  public void onDrawerClosed(View view) {
    contactList.showingBackArrow = false;
    contactList.invalidateOptionsMenu();
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    contactList.showingBackArrow = true;
    contactList.invalidateOptionsMenu();
  }

  @Override
  public void onDrawerSlide(View drawerView, float slideOffset) {
    // Calling super keeps the toggle's own indicator following the slide offset.
    super.onDrawerSlide(drawerView, slideOffset);

    // Any opening motion sets the flag as soon as the drawer leaves the closed position. The flag
    // check stops the menu from being rebuilt on every slide event.
    if (slideOffset > 0 && !contactList.showingBackArrow) {
      contactList.showingBackArrow = true;
      contactList.invalidateOptionsMenu();
    }

    // An offset of exactly 0 means fully closed, so the flag is cleared here even before
    // onDrawerClosed arrives.
    if (slideOffset == 0 && contactList.showingBackArrow) {
      contactList.showingBackArrow = false;
      contactList.invalidateOptionsMenu();
    }
  };

}
