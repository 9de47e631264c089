/*
 * Shows one advertisement banner image and, when it is tapped, opens a screen chosen by the ad's
 * click type. The AD arrives as a serializable argument under the param1 key and is read in
 * onCreate. onCreateView then loads its BannerUrl with Glide, so the argument must be set before
 * the view is created. onClick builds an Intent for types A, B or C and starts it. Any other type
 * builds no intent, so the tap does nothing.
 */
package app.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanvizo.solrito.ActiveContentActivity;
import com.lanvizo.solrito.ActiveProblemAndLotteryActivity;
import com.lanvizo.solrito.MainActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.AD;

import com.bumptech.glide.Glide;

public class BannerFragment extends Fragment implements View.OnClickListener {

    public AD ad;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.iv_activityBanner) {
            Intent intent = null;
            // Matching uses the upper-cased type, so "a" and "A" take the same branch.
            switch (ad.ClickType.toUpperCase()) {
                case "A":
                    intent = new Intent(getContext(), ActiveContentActivity.class);
                    // The ad's invoice counts, active id and click action are packed into one
                    // ContentData extra for the content screen.
                    ActiveContentActivity.ContentData contentData = new ActiveContentActivity.ContentData(
                            ad.invoice_reg_count,
                            ad.invoice_win_count,
                            ad.ActiveID,
                            ad.ClickAction
                    );
                    intent.putExtra("AC_CONTENT_DATA", contentData);
                    break;
                case "B":
                    intent = new Intent(getContext(), MainActivity.class);
                    // MainActivity receives tab position 0 under TabFragment and the ad's click
                    // action as the URL under TabFragmentUrl.
                    int tabPos = 0;
                    intent.putExtra("TabFragment", tabPos);
                    intent.putExtra("TabFragmentUrl", ad.ClickAction);
                    break;
                case "C":
                    String problem = ad.ClickAction;
                    intent = new Intent(getContext(), ActiveProblemAndLotteryActivity.class);
                    // A null click action is sent as an empty string, so the BannerTypeEqualC
                    // extra is always present.
                    if (problem == null) {
                        problem = "";
                    }
                    intent.putExtra("BannerTypeEqualC", problem);
                    break;
                default:
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    private static final String ARG_PARAM1 = "param1";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, ad stays null.
            ad = (AD) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_banner, container, false);
        rootView.findViewById(R.id.iv_activityBanner).setOnClickListener(this);
        ImageView activityBanner = (ImageView) rootView.findViewById(R.id.iv_activityBanner);
        // Uses the ad read in onCreate.
        Glide.with(activityBanner).load(ad.BannerUrl).into(activityBanner);
        return rootView;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
