/*
 * Lets the user pick an area on a wheel and then searches for nearby stores by zip code. On
 * confirm it reads the picker's zip, shows the host's progress indicator, and asks the
 * StoreMapFragment held in areaCallback to fetch stores for that zip. Both buttons close the
 * dialog.
 */
package app.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.widget.WheelAreaPicker;

import app.callbacks.BaseProgressActivity;

public class WheelAreaDialog extends DialogFragment implements View.OnClickListener {

    public WheelAreaPicker areaPicker;

    /**
     * Must be a StoreMapFragment whose activity is a BaseProgressActivity, because confirm casts
     * to both.
     */
    public WheelAreaCallback areaCallback;

    public TextView cancelButton;

    public TextView confirmButton;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View wheelAreaView = getActivity().getLayoutInflater().inflate(R.layout.fragment_wheelpicker_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(wheelAreaView);

        areaPicker = wheelAreaView.findViewById(R.id.wheelpicker);

        cancelButton = wheelAreaView.findViewById(R.id.tv_wheelpicker_cancel);

        confirmButton = wheelAreaView.findViewById(R.id.tv_wheelpicker_confirm);

        cancelButton.setOnClickListener(this);

        confirmButton.setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)) {
            areaPicker.getArea();
            areaPicker.getCity();
            String zip = areaPicker.getZip();
            StoreMapFragment storeMapFragment = (StoreMapFragment)areaCallback;
            ((BaseProgressActivity)storeMapFragment.getActivity()).showProgress();
            // Passes 0.0 for both coordinates together with the selected zip.
            storeMapFragment.fetchNearbyStores(0.0, 0.0, zip);
        }
        this.dismiss();
    }

    /**
     * Declares no methods; the dialog reaches the fragment through a cast instead.
     */
    public interface WheelAreaCallback {

    }
}
