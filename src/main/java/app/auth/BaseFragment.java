/*
 * Empty Fragment subclass that RegisterFragment extends, adding no behavior.
 */
package app.auth;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
