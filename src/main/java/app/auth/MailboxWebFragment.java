/*
 * Starts the web view at a URL given once in the "TabFragmentUrl" argument, which is removed after
 * reading; otherwise it starts at the web domain's mailbox page.
 */
package app.auth;

import com.lanvizo.solrito.api.APIClient;

public class MailboxWebFragment extends WebHomeFragment {

    @Override
    public final String getStartUrl() {
        String index = null;
        if(getArguments()!=null){
            index =(String)getArguments().getSerializable("TabFragmentUrl");
            getArguments().remove("TabFragmentUrl");
        }

        if(index != null){
            return index;

        }else{
            return APIClient.WEBIVEW_DOMAIN + "mailbox";
        }
    }
}
