/*
 * Gives subclasses typed access to the app object by casting BaseFragment's base application to
 * ErisApplication.
 */
package net.talbebex.mobile.eris.fragment;

import net.talbebex.mobile.eris.ErisApplication;
import net.talbebex.mobile.lib.base.BaseFragment;

public class ErisBaseFragment extends BaseFragment {

    public ErisBaseFragment() {
    }

    public ErisApplication getErisApplication() {
        return (ErisApplication) getBaseApplication();
    }
}
