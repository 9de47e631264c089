/*
 * Starts its web view at the offer page of the web domain.
 */
package app.auth;

import com.lanvizo.solrito.api.APIClient;

public class OfferWebFragment extends WebHomeFragment {

    @Override
    public final String getStartUrl() {
        return APIClient.WEBIVEW_DOMAIN + "offer";
    }
}
