/*
 * Turns the create-order reply into an auto-submitting HTML form and loads it into the activity's
 * WebView. On HTTP 200 it writes a form named ECPayAIO that posts to the model's postURL. It adds
 * one hidden input per declared field of the body, found by reflection, and ends with a script
 * that submits the form as soon as the page loads. Any other status shows a fixed toast and a
 * network failure shows the no-network dialog. Each path dismisses the progress first.
 */
package app.callbacks;

import android.text.TextUtils;
import android.widget.Toast;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.OkMallToEcPayActivity;
import com.lanvizo.solrito.model.OkMallCreateEcPayOrderModel;

import java.lang.reflect.Field;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class OkMallEcPayCallback implements Callback<OkMallCreateEcPayOrderModel> {

    public final OkMallToEcPayActivity activity;

    public OkMallEcPayCallback(OkMallToEcPayActivity okMallToEcPayActivity) {
        this.activity = okMallToEcPayActivity;
    }

    @Override
    public final void onFailure(Call<OkMallCreateEcPayOrderModel> api, Throwable th) {
        OkMallToEcPayActivity okMallToEcPayActivity = this.activity;
        okMallToEcPayActivity.dismissProgress();
        AppUtils.showNoNetworkDialog(okMallToEcPayActivity);
    }

    @Override
    public final void onResponse(Call<OkMallCreateEcPayOrderModel> api, Response<OkMallCreateEcPayOrderModel> apiResponse) {
        if (apiResponse.code() == 200) {
            this.activity.dismissProgress();
            OkMallCreateEcPayOrderModel okMallCreateEcPayOrderModel = apiResponse.body();
            StringBuilder sb = new StringBuilder();
            sb.append("<html><body>");
            sb.append(System.getProperty("line.separator"));
            sb.append("<form name='ECPayAIO'  id='ECPayAIO' action='" + okMallCreateEcPayOrderModel.postURL + "' method='POST'>");
            sb.append(System.getProperty("line.separator"));
            // The Java runtime does not promise getDeclaredFields returns fields in source order,
            // so the order of the inputs, and which ones fit under the cap, follow that returned
            // order.
            Field[] declaredFields = okMallCreateEcPayOrderModel.getClass().getDeclaredFields();
            int i = 0;
            for (Field field : declaredFields) {
                field.setAccessible(true);
                String name = field.getName();
                // postURL becomes the form action, not an input. Every other field counts toward a
                // cap of 16, and the 17th ends the loop. For example, with 20 such fields only the
                // first 16 returned are written.
                if (!name.equals("postURL")) {
                    i++;
                    if (i > 16) {
                        break;
                    }
                    Object value = null;
                    try {
                        value = field.get(okMallCreateEcPayOrderModel);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("<input type='hidden' name='");
                    StringBuilder sb3 = new StringBuilder();
                    // Input names are field names with the first letter upper-cased; a field named
                    // totalAmount becomes TotalAmount.
                    sb3.append(name.substring(0, 1).toUpperCase());
                    sb3.append(name.substring(1));
                    sb2.append(sb3.toString());
                    sb2.append("' value='");
                    // Values are HTML-encoded so quotes and angle brackets stay inside the
                    // single-quoted attribute. A null value, or one that could not be read, gives
                    // an empty value.
                    sb.append(sb2.toString() + (value == null ? "" : TextUtils.htmlEncode(String.valueOf(value))) + "'>");
                    sb.append(System.getProperty("line.separator"));
                }
            }
            sb.append("</form>");
            sb.append(System.getProperty("line.separator"));
            sb.append("<script> var theForm = document.forms['ECPayAIO'];  if (!theForm) { theForm = document.ECPayAIO; } theForm.submit(); </script>");
            sb.append(System.getProperty("line.separator"));
            sb.append("<html><body>");
            sb.append(System.getProperty("line.separator"));
            this.activity.dismissProgress();
            // With a null base URL the markup loads directly, and its script then submits the form
            // inside the WebView.
            this.activity.ecPayWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
            return;
        }
        this.activity.dismissProgress();
        Toast.makeText(this.activity, "網路請求異常", Toast.LENGTH_LONG).show();
    }
}
