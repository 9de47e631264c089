/*
 * Receives the profile fetch started in HomeFragment.loadProfile. onChoose parses the JSON into
 * the fragment's profile and onReset keeps the current one; both push it to the page and dismiss
 * the progress.
 */
package app.auth;

import app.callbacks.BaseProgressActivity;

import com.google.gson.Gson;
import com.lanvizo.solrito.api.model.Profile;

public final class ProfileLoadCallback implements ResultHandler {
    public final HomeFragment fragment;

    public ProfileLoadCallback(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onChoose(String profileJson) {
        Gson parser = new Gson();
        try {
            // On a parse failure the earlier profile stays and is still pushed.
            this.fragment.profile = parser.fromJson(profileJson, Profile.class);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.fragment.syncUserInfoToPage();
        ((BaseProgressActivity) this.fragment.requireContext()).dismissProgress();
    }

    @Override
    public final void onReset() {
        this.fragment.syncUserInfoToPage();
        ((BaseProgressActivity) this.fragment.requireContext()).dismissProgress();
    }
}
