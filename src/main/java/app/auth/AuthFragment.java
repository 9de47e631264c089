/*
 * Base fragment that keeps its host activity in authActivity while attached and clears it on
 * detach. Any host that isn't a BaseProgressActivity makes onAttach throw a RuntimeException.
 */
package app.auth;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.callbacks.BaseProgressActivity;

public class AuthFragment extends Fragment {

    public BaseProgressActivity authActivity;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseProgressActivity) {
            authActivity = (BaseProgressActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BaseAuthActivity");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        authActivity = null;
    }


}
