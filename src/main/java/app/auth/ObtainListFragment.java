/*
 * Shows one tab of activity gift items for the current user. The query type comes from
 * newInstance's arguments. onCreateView sends an encrypted request with the user name, account and
 * that type. ObtainResponseHandler then posts a message to handler carrying either the parsed list
 * or the query type. The handler fills the RecyclerView through ObtainAdapter or shows a
 * tab-specific empty text.
 */
package app.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.ActiveApi;
import com.lanvizo.solrito.api.model.ActiveObtain;

import org.json.JSONException;
import org.json.JSONObject;

import app.lottery.ObtainAdapter;
import app.solrito.util.AppUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 會員中心 | 活動贈禮清單 Fragment
 */
public class ObtainListFragment extends Fragment {

    /**
     * Message codes shared with ObtainResponseHandler. On success obj holds an ActiveObtain; on
     * failure it holds the query type string.
     */
    static final int MSG_WHAT_SUCCESS = 0;

    static final int MSG_WHAT_FAILED = 1;

    /**
     * Passed as arg1 and arg2 of those messages; the handler never reads them.
     */
    public static final int DEFAULT_TYPE = 0;

    public TextView emptyText;

    public RecyclerView list;

    public String queryType;

    /**
     * Bound to the looper of the thread that constructs the fragment. Messages must arrive while
     * emptyText and list are bound.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_FAILED: {
                    String noListText = "";
                    String tabType = (String)msg.obj;
                    // Query types other than T1, T2 and T3 still make emptyText visible, but with
                    // blank text.
                    switch (tabType) {
                        case "T1":
                            noListText = "尚無可領取之商品";
                            break;

                        case "T2":
                            noListText = "近六個月內您無領取商品記錄";
                            break;

                        case "T3":
                            noListText = "無已過期之商品";
                            break;
                    }
                    emptyText.setText(noListText);
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;

                case MSG_WHAT_SUCCESS: {
                    ActiveObtain activeObtain = (ActiveObtain)msg.obj;
                    ObtainAdapter adapter = new ObtainAdapter(activeObtain);
                    list.setAdapter(adapter);
                    emptyText.setVisibility(View.GONE);
                }
                break;
            }
            // Returning false also runs the Handler's own handleMessage, which does nothing here.
            return false;
        }
    });

    public ObtainListFragment() {
        // Required empty public constructor
    }

    /**
     * 查詢活動贈禮資料
     * @param queryType 查詢類別
     * @return 帶有查詢類別參數的 Fragment
     */
    public static ObtainListFragment newInstance(String queryType) {
        // Arguments survive recreation, unlike fields, so onCreate reads queryType back from them.
        ObtainListFragment fragment = new ObtainListFragment();
        Bundle args = new Bundle();
        args.putString("queryType", queryType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            queryType = getArguments().getString("queryType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_obtain, container, false);

        // 查無清單顯示文字
        emptyText = fragment.findViewById(R.id.tv_no_list);

        // 清單
        list = fragment.findViewById(R.id.rv_obtain_not);

        list.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL,
                false));

        // A fresh request goes out each time the view is created, for example when returning to a
        // tab whose view was destroyed. A JSONException is only logged.
        String querycode = queryType;

        JSONObject json = new JSONObject();
        try {
            json.put("code", AppUtils.userName);
            json.put("account", AppUtils.account);
            json.put("querytype", querycode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = AppUtils.encrypt(json.toString());
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                content);

        ActiveApi activeApi = APIClient.getInstance().create(ActiveApi.class);

        activeApi.getObtainList(AppUtils.getBasicAuthHeader(),
                requestBody)
                .enqueue(new ObtainResponseHandler(this, querycode));

        return fragment;
    }
}
