/*
 * Starts its web view at the web domain root, and fixes onResume to the parent's behavior.
 */
package app.auth;

import com.lanvizo.solrito.api.APIClient;

public class WebDomainFragment extends WebHomeFragment {

    @Override
    public final String getStartUrl() {
        return APIClient.WEBIVEW_DOMAIN;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
