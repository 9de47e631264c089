/*
 * Methods exposed to JavaScript in a WebView hosted by HomeFragment. Each call refreshes the
 * fragment's profile, starts another activity, or opens an external share target. Results from the
 * login and order activities return to the fragment under request codes 35002 and 35003.
 */
package app.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanvizo.solrito.LoginRegisterActivity;
import com.lanvizo.solrito.OkMallToEcPayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.auth.HomeFragment;

import app.solrito.util.AppUtils;

public final class FragmentJsBridge {
    public HomeFragment fragment ;
    public FragmentJsBridge(HomeFragment fragment)
    {
        this.fragment=fragment;
    }
    @android.webkit.JavascriptInterface
    public void LoginSolriTo() {

        // When loadAccount reports true, the profile is reloaded in place. Otherwise the login
        // screen is started for a result, which returns to the fragment under request code 35002.
        if(AppUtils.loadAccount(fragment.getContext())) {
            fragment.loadProfile();
        }else
        {
            Intent intent = new Intent(fragment.getActivity(), LoginRegisterActivity.class);
            fragment.startActivityForResult(intent,35002);
        }
    }
    @android.webkit.JavascriptInterface
    public void ReSetSolriToUserInfo() {
        fragment.loadProfile();
    }
    @android.webkit.JavascriptInterface
    public void OrderUseEcPay(String PaymentID,String OrderTransNo,String Amount) {
        // The three strings pass unchanged as extras under the EC_PAY_ keys, so the receiving
        // activity must read those same keys.
        Intent intent = new Intent(fragment.getActivity(), OkMallToEcPayActivity.class);
        intent.putExtra("EC_PAY_PaymentID", PaymentID);
        intent.putExtra("EC_PAY_OrderTransNo", OrderTransNo);
        intent.putExtra("EC_PAY_Amount", Amount);
        fragment.startActivityForResult(intent,35003);
    }
    @android.webkit.JavascriptInterface
    public void OrderUseOkPay(String PaymentID,String BankIds,String Amount) {
        // This overload passes an empty order number, so pages that omit the order number still
        // reach startOkPay.
        fragment.startOkPay(PaymentID, BankIds, Amount,"") ;
    }
    @android.webkit.JavascriptInterface
    public void OrderUseOkPay(String PaymentID,String BankIds,String Amount,String OrderTransNo) {
        fragment.startOkPay(PaymentID, BankIds, Amount,OrderTransNo) ;
    }


    @android.webkit.JavascriptInterface
    public void SharedToLine(String content) {
        StringBuilder stringBuilder=new StringBuilder ( "line://msg/" ) ;
        stringBuilder.append ( "text/" ) ;
        try {
            stringBuilder.append ( URLEncoder.encode(content,"UTF-8") ) ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse(stringBuilder.toString());
        try {
            // If no app handles the URI, startActivity throws and a long toast is shown instead.
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(fragment.getContext(),"\u6c92\u6709\u5b89\u88dd Line",Toast.LENGTH_LONG).show( ) ;
        }
    }
    @android.webkit.JavascriptInterface
    public void SharedToSms(String content) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", content);
        fragment.startActivity(sendIntent);
    }

}
