/*
 * Turns the gift-list response into a message for ObtainListFragment's handler. On a 200 whose
 * items is a string, the data is decrypted and parsed with Gson. A status_code of "0000" tags each
 * item with the query type and posts success. Any other parsed outcome posts failure with the
 * query type, so the fragment can show the matching empty text. Non-200 responses and network
 * failures go to AppUtils dialogs instead.
 */
package app.auth;

import android.os.Message;

import com.lanvizo.solrito.api.model.ActiveObtain;
import com.lanvizo.solrito.api.model.ActiveObtainItem;
import com.lanvizo.solrito.api.model.BasicModel;

import app.solrito.util.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ObtainResponseHandler implements Callback<BasicModel> {

    public final ObtainListFragment owner;

    public final String obtainType;

    public ObtainResponseHandler(ObtainListFragment owner, String obtainType) {
        this.owner = owner;

        this.obtainType = obtainType;
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        AppUtils.showNoNetworkDialog(owner.getContext());
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        if (response.code() == 200) {
            BasicModel model = response.body();
            Object itemsObj = model.items;
            // The instanceof test also rejects null. If items is not a string, nothing is posted
            // and the list stays as it was.
            if (itemsObj != null && itemsObj instanceof String) {
                String dataString = itemsObj.toString();
                String decryptData = AppUtils.decrypt(dataString);
                ActiveObtain activeObtain =
                        new com.google.gson.Gson().fromJson(decryptData, ActiveObtain.class);
                Message msg;
                if (activeObtain != null && activeObtain.status_code.equals("0000")) {
                    // Each item receives the query type in ObtainType before the list is handed to
                    // the fragment.
                    for (ActiveObtainItem item : activeObtain.List) {
                        item.ObtainType = obtainType;
                    }

                    msg = owner.handler.obtainMessage(
                            ObtainListFragment.MSG_WHAT_SUCCESS,
                            ObtainListFragment.DEFAULT_TYPE,
                            ObtainListFragment.DEFAULT_TYPE,
                            activeObtain);
                }
                else {
                    // 查無資料時帶入查詢類別以顯示對應文字
                    msg = owner.handler.obtainMessage(
                            ObtainListFragment.MSG_WHAT_FAILED,
                            ObtainListFragment.DEFAULT_TYPE,
                            ObtainListFragment.DEFAULT_TYPE,
                            obtainType);
                }
                msg.sendToTarget();
            }
        }
        else {
            AppUtils.showResponseMessage(owner.getContext(), response);
        }
    }
}
