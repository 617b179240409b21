/*
 * Sets up the shared screen for the app's activities: it picks a layout, wires the toolbar and an
 * optional navigation drawer, and, when the application uses the login app, a drawer header
 * showing the current account. On creation it registers itself as a user-data listener and starts
 * a background sign-in check. The result of that check is stored in signedIn and, for drawer
 * activities, triggers a background load of user data into the header views. The onSignedIn and
 * onSignedOut callbacks update the same flag and header views. Subclasses override
 * useNavigationDrawer and isDisplayHomeAsUp to choose the layout and the toolbar behaviour.
 */
package net.talbebex.mobile.lib.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import net.talbebex.mobile.lib.R;
import net.talbebex.mobile.lib.about.AboutActivity;
import net.talbebex.mobile.lib.async.BaseAsyncTask;
import net.talbebex.mobile.lib.notification.NotificationManager;
import net.talbebex.mobile.lib.notification.SnackbarType;
import net.talbebex.mobile.lib.userdata.LoginAppNotInstalledException;
import net.talbebex.mobile.lib.userdata.UserData;
import net.talbebex.mobile.lib.userdata.UserDataListener;
import net.talbebex.mobile.lib.userdata.UserNotSignedInException;
import net.talbebex.mobile.lib.userdata.UserdataServiceImpl;

public abstract class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        UserDataListener {

    /**
     * Request code passed to the userdata service when sign-in starts from the drawer's login
     * item.
     */
    public static final int LOGIN_BUTTON_REQUEST_CODE = 204;

    /**
     * Static, so one cached application serves every instance; it is filled lazily by
     * getBaseApplication or replaced through setBaseApplication.
     */
    private static BaseApplication mApplication = null;

    private DrawerLayout drawer;
    private NavigationView navView;
    private Toolbar toolbar;
    private FloatingActionButton floatingActionButton;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Header views are assigned only in renderNavHeader, so they stay null unless both the drawer
     * and the login app are in use.
     */
    private View navHeaderClickTarget;
    private ImageView userAvatar;
    private TextView userDisplayname;
    private TextView userEmail;
    private ToggleButton userToggleButton;

    /**
     * Last known sign-in state; it decides whether the header toggle reveals the login item or the
     * logout item.
     */
    private boolean signedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This flag decides the layout and whether the header, the listener registration and the
        // sign-in check are set up at all.
        boolean useLoginApp = getBaseApplication().useLoginApp();

        // Drawer with login uses main_drawer, drawer without login uses main_drawer_no_login, and
        // no drawer uses main.
        if (useNavigationDrawer() && useLoginApp) {
            setContentView(R.layout.main_drawer);
        } else if (useNavigationDrawer()) {
            setContentView(R.layout.main_drawer_no_login);
        } else {
            setContentView(R.layout.main);
        }

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_main);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar exists here because the toolbar was just installed as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(isDisplayHomeAsUp());

        if (useNavigationDrawer()) {
            drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            // Two listeners are added: the toggle animates the toolbar indicator, and
            // DrawerCloseListener resets the account switch whenever the drawer closes.
            drawer.addDrawerListener(toggle);
            drawer.addDrawerListener(new DrawerCloseListener());
            // Aligns the toolbar indicator with the drawer's current open or closed state.
            toggle.syncState();

            navView = (NavigationView) findViewById(R.id.nav_view);
            navView.setNavigationItemSelectedListener(this);

            if (useLoginApp) {
                renderNavHeader();
            }
        }

        // The listener is registered before the check starts; onDestroy undoes this registration.
        if (useLoginApp) {
            getBaseApplication().getUserdataService().addUserDataListener(this);
            new CheckSignInStateTask(getBaseApplication()).execute();
        }
    }

    /**
     * Wires the first header view: checking the toggle swaps the main menu group for the login
     * group, and tapping anywhere on the header flips the toggle, which fires the same listener.
     */
    private void renderNavHeader() {
        final View headerView = navView.getHeaderView(0);

        userAvatar = (ImageView) headerView.findViewById(R.id.drawer_avatar);
        userDisplayname = (TextView) headerView.findViewById(R.id.drawer_name);
        userEmail = (TextView) headerView.findViewById(R.id.drawer_mail);
        userToggleButton = (ToggleButton) headerView.findViewById(R.id.drawer_user_toggle);

        userToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    displayLoginGroup(true);
                    final MenuItem loginItem = navView.getMenu().findItem(R.id.drawer_login);
                    final MenuItem logoutItem = navView.getMenu().findItem(R.id.drawer_logout);
                    // With signedIn true, the login item is hidden and the logout item is shown;
                    // with false, it is the other way round.
                    loginItem.setVisible(!signedIn);
                    logoutItem.setVisible(signedIn);
                } else {
                    displayLoginGroup(false);
                }
            }
        });

        navHeaderClickTarget = headerView.findViewById(R.id.nav_header_click_target);

        navHeaderClickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userToggleButton.setChecked(!userToggleButton.isChecked());
            }
        });
    }

    /**
     * The two groups are kept mutually exclusive, so exactly one of them is visible after each
     * call.
     */
    private void displayLoginGroup(boolean isSignInDisplayed) {
        navView.getMenu().setGroupVisible(R.id.drawer_menu_main_group, !isSignInDisplayed);
        navView.getMenu().setGroupVisible(R.id.drawer_login_group, isSignInDisplayed);
    }

    @Override
    protected void onDestroy() {
        getBaseApplication().getUserdataService().removeUserDataListener(this);

        super.onDestroy();
    }

    /**
     * Defaults to true; BaseLoginActivity returns false to get the plain layout.
     */
    public boolean useNavigationDrawer() {
        return true;
    }

    /**
     * Delegates to the userdata service, passing this activity, the coordinator layout, the
     * notification manager, the caller's request code and the application's environment.
     */
    public void promptToSignIn(int requestCode) {
        BaseApplication baseApplication = getBaseApplication();
        NotificationManager notificationManager = baseApplication.getNotificationManager();
        baseApplication.getUserdataService().promptToSignIn(this, coordinatorLayout, notificationManager,
            requestCode, baseApplication.getEnvironment());
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    public DrawerLayout getDrawerLayout() {
        return drawer;
    }

    public NavigationView getNavigationView() {
        return navView;
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * With a drawer, Back first closes an open drawer, and only the next press reaches the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        if (useNavigationDrawer()) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every drawer item closes the drawer and reports true; without a drawer, false tells the
     * framework the item was not handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (useNavigationDrawer()) {
            int id = item.getItemId();

            if (id == R.id.action_about) {
                Intent aboutActivity = new Intent(this, AboutActivity.class);
                startActivity(aboutActivity);
            } else if (id == R.id.drawer_login) {
                handleSignIn();
            } else if (id == R.id.drawer_logout) {
                handleSignOut();
            }

            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the login request code are handled here: OK notifies the service on a
        // background thread, and CANCELED finishes this activity, so backing out of login leaves
        // the screen. Other results just go on to super.
        if (requestCode == UserdataServiceImpl.LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            Log.d(getClass().getName(), "LoginActivity returned with positive result");

            new BaseAsyncTask<Void, Void, Void>(getBaseApplication()) {
                @Override
                protected Void doInBackground(Void... params) {
                    application.getUserdataService().notifySignInSuccessful();

                    return null;
                }
            }.execute();
        } else if (requestCode == UserdataServiceImpl.LOGIN_REQUEST_CODE && resultCode == RESULT_CANCELED) {
            Log.d(getClass().getName(), "LoginActivity returned with negative result");

            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Caches the first activity's application in the static field, so later instances reuse it.
     */
    public BaseApplication getBaseApplication() {
        if (mApplication == null) {
            mApplication = (BaseApplication) getApplication();
        }

        return mApplication;
    }

    public static void setBaseApplication(BaseApplication mBaseApplication) {
        BaseActivity.mApplication = mBaseApplication;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        // The Up arrow behaves like Back, so it also closes an open drawer first.
        if (id == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            // The About item starts AboutActivity but still falls through to super, so the
            // returned value is whatever super reports.
            if (id == R.id.action_about) {
                Intent aboutActivity = new Intent(this, AboutActivity.class);
                startActivity(aboutActivity);
            }

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu is inflated only without a drawer, because drawer screens offer About
        // through the drawer. Returning true keeps the options menu displayed.
        if (!useNavigationDrawer()) {
            getMenuInflater().inflate(R.menu.base_menu, menu);
        }

        return true;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isFragmentActive(Fragment fragment) {
        // A fragment counts as active only when it is added, not hidden and not being removed.
        return fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving();
    }

    public boolean isFragmentActive(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        // An unknown tag yields null, which is reported as inactive.
        return fragment != null && isFragmentActive(fragment);
    }

    public void closeKeyboard() {
        // Hides the soft keyboard using the decor view's window token, and does nothing if the
        // window or decor view is missing.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow((getWindow().getDecorView().getWindowToken()), 0);
        }
    }

    public boolean isDisplayHomeAsUp() {
        return false;
    }

    /**
     * The request code is ignored here, and user data is loaded only when a drawer header exists
     * to show it.
     */
    @Override
    public void onSignedIn(int requestCode) {
        signedIn = true;
        Log.d(getClass().getName(), "User was signed in, loading user data...");

        if (useNavigationDrawer()) {
            loadUserData();
        }
    }

    /**
     * Image bytes replace the avatar only when present and non-empty; otherwise the previous
     * avatar stays. Null data shows a warning snackbar and resets the header to a generic
     * signed-in state.
     */
    private void displayUserData(UserData userData) {
        if (userData != null) {
            Log.d(getClass().getName(), "Displaying user data...");

            if (userData.getImage() != null && userData.getImage().length > 0) {
                // BitmapFactory returns null for bytes it cannot decode, which leaves the avatar
                // view without an image.
                userAvatar.setImageBitmap(BitmapFactory.decodeByteArray(userData.getImage(), 0, userData.getImage().length));
            }

            userDisplayname.setText(userData.getDisplayName());
            userEmail.setText(userData.getEmail());
        } else {
            Log.d(getClass().getName(), "Wanted to display user data, but no data was given.");
            getBaseApplication().getNotificationManager().showSnackbar(getCoordinatorLayout(), getString(R.string.signed_in_but_unable_load_userdata), Snackbar.LENGTH_LONG, SnackbarType.WARN);
            setUiToFailedLoadUserData();
        }
    }

    @Override
    public void onSignedOut() {
        signedIn = false;
        Log.d(getClass().getName(), "User was signed out, removing user data...");

        if (useNavigationDrawer()) {
            // View updates are posted with runOnUiThread so they run on the UI thread whatever
            // thread delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeUserData();
                    // After the header is cleared, sign-in is started again straight away.
                    handleSignIn();
                }
            });
        }
    }

    /**
     * Differs from removeUserData only in the display name, which reads "signed in" instead of
     * "not signed in".
     */
    private void setUiToFailedLoadUserData() {
        userAvatar.setImageResource(R.drawable.avatar_anonymous);
        userDisplayname.setText(R.string.signed_in);
        userEmail.setText("");
    }

    private void removeUserData() {
        userAvatar.setImageResource(R.drawable.avatar_anonymous);
        userDisplayname.setText(R.string.not_signed_in);
        userEmail.setText("");
    }

    /**
     * Fetches user data in the background. If the login app is missing, sign-in is started; if the
     * user is not signed in, a prompt with request code 0 is shown. Both cases return null, so
     * displayUserData then shows its warning.
     */
    private void loadUserData() {
        new BaseAsyncTask<Void, Void, UserData>(getBaseApplication()) {
            @Override
            protected UserData doInBackground(Void... params) {
                Log.d(getClass().getName(), "Loading user data...");

                try {
                    return application.getUserdataService().getUserData(application);
                } catch (LoginAppNotInstalledException e) {
                    handleSignIn();
                } catch (UserNotSignedInException e) {
                    promptToSignIn(0);
                }

                return null;
            }

            @Override
            protected void onAfterExecute(UserData userData) {
                displayUserData(userData);
            }
        }.execute();
    }

    protected void handleSignIn() {
        BaseApplication baseApplication = getBaseApplication();
        NotificationManager notificationManager = baseApplication.getNotificationManager();
        baseApplication.getUserdataService().handleSignIn(this, coordinatorLayout, notificationManager,
            LOGIN_BUTTON_REQUEST_CODE, baseApplication.getEnvironment());
    }

    /**
     * Before the background sign-out, the drawer is closed and the header tap is disabled so the
     * account switch cannot be reopened; the tap is enabled again afterwards.
     */
    private void handleSignOut() {
        new BaseAsyncTask<Void, Void, Void>(getBaseApplication()) {
            @Override
            protected void onBeforeExecute() {
                drawer.closeDrawer(GravityCompat.START);
                navHeaderClickTarget.setEnabled(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                application.getUserdataService().signOut(application);

                return null;
            }

            @Override
            protected void onAfterExecute(Void aVoid) {
                navHeaderClickTarget.setEnabled(true);
            }
        }.execute();
    }

    /**
     * Queries the sign-in state off the UI thread, then stores it in the outer activity's flag and
     * loads user data for drawer screens.
     */
    private class CheckSignInStateTask extends BaseAsyncTask<Void, Void, Boolean> {

        protected CheckSignInStateTask(BaseApplication application) {
            super(application);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.d(getClass().getName(), "Checking user sign-in state...");

            return application.getUserdataService().isSignedIn(application);
        }

        @Override
        protected void onAfterExecute(Boolean signedIn) {
            BaseActivity.this.signedIn = signedIn;

            if (signedIn && useNavigationDrawer()) {
                loadUserData();
            }
        }
    }

    /**
     * Only onDrawerClosed acts, resetting the account switch so the drawer reopens on the main
     * menu.
     */
    private class DrawerCloseListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // not used
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // not used
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            //reset account switch
            if (userToggleButton != null && userToggleButton.isChecked()) {
                displayLoginGroup(false);
                userToggleButton.setChecked(false);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // not used
        }
    }
}
