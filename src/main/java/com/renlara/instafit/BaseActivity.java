/*
 * Builds the common frame that every screen subclass sits in. onCreate applies the language,
 * inflates the base layout, puts the subclass's content layout into the content frame, wires the
 * drawer, its toggle and the navigation items, and shows a banner when enabled. Subclasses supply
 * the screen name and may override the content layout, the banner switch and the hooks for drawer
 * items and drawer opening. Panels are swapped in their containers through replaceFragment and
 * popFragment. onResume and onPause keep AppState.resumed in step with the foreground state, and
 * each resume logs a screen view.
 */
package com.renlara.instafit;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.noel.mobie.winkedt.R;
import com.renlara.base.MyApplication;

import unnamed.Analytics;
import unnamed.AppState;
import unnamed.BannerListener;
import unnamed.BannerManager;
import unnamed.LanguageManager;

/**
 * The screens' frame: the drawer with the modes and the language, the action bar with its drawer
 * toggle and the save item, the bottom banner, and the fragment helpers of the panels (no back
 * stack: the same fragment instances are shown again and again).
 */
public abstract class BaseActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    private ViewGroup bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView, so that the views inflated next take
        // their strings from the chosen locale.
        MyApplication.getInstance().applyLanguage(this);
        setContentView(R.layout.activity_base);
        // With attachToRoot set to true, the subclass layout is added straight into the content
        // frame.
        getLayoutInflater().inflate(getContentLayout(), (ViewGroup) findViewById(R.id.content_frame), true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Forwards to the overridable hook, so a subclass learns that the drawer opened
                // without replacing the toggle.
                BaseActivity.this.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button, which the toggle draws as the drawer indicator.
        // onOptionsItemSelected passes presses of that button to the toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawers();
                if (item.getItemId() == R.id.nav_language) {
                    LanguageManager.showLanguageDialog(BaseActivity.this);
                    // Returning false leaves the language item unchecked, so the mode that was
                    // checked stays highlighted. Every other item is checked and passed to
                    // onUnhandledNavItem.
                    return false;
                }
                onUnhandledNavItem(item.getItemId());
                return true;
            }
        });

        bannerContainer = (ViewGroup) findViewById(R.id.banner_container);
        if (isBannerEnabled()) {
            new BannerManager().show(this, "YOUR_BANNER_AD_UNIT_ID", bannerContainer, new BannerListener() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onClicked() {
                    // Only clicks are logged, under the current screen name. The loaded callback
                    // does nothing.
                    Analytics.logEvent(getScreenName(), "Banner");
                }
            });
        }
    }

    /**
     * The layout shown under the action bar; the photo editor by default.
     */
    protected int getContentLayout() {
        return R.layout.activity_photo;
    }

    protected abstract String getScreenName();

    protected boolean isBannerEnabled() {
        return true;
    }

    /**
     * Called for the drawer items that this class does not handle itself (the modes).
     */
    protected void onUnhandledNavItem(int id) {
    }

    protected void setCheckedNavItem(int id) {
        navigationView.setCheckedItem(id);
    }

    public void onDrawerOpened(View drawerView) {
    }

    /**
     * Called before every edit.
     */
    public void prepareEdit() {
    }

    /**
     * A panel covers the whole screen below the canvas: the drawer and the banner stay away.
     */
    protected void enterFullScreenPanel() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        bannerContainer.setVisibility(View.GONE);
    }

    protected void exitFullScreenPanel() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        bannerContainer.setVisibility(View.VISIBLE);
    }

    protected void setFragment(int containerId, Fragment fragment, String tag) {
        replaceFragment(containerId, fragment, tag);
    }

    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        // commitAllowingStateLoss lets the swap run even after the state has been saved, at the
        // cost that the swap may be lost on restore. No back-stack entry is added, so Back does
        // not undo the swap.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /**
     * Removes and returns the container's fragment; null when it is empty or its tag is not the
     * given one (any tag for null).
     */
    protected Fragment popFragment(int containerId, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(containerId);
        // Example: if the tag is "filter" and the container holds a fragment tagged "text",
        // nothing is removed and null is returned.
        if (fragment == null || (tag != null && !tag.equals(fragment.getTag()))) {
            return null;
        }
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer state once the restored state is in place.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a press of the home button by opening or closing the drawer. Other
        // items fall through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does Back go to
        // the default handling.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.resumed = true;
        Analytics.logEvent("Screen", getScreenName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppState.resumed = false;
    }
}
