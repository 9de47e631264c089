/*
 * Shows a card's point balance and its bonus history. The Card arrives as a Parcelable extra
 * written by start(), and its texts fill the three summary views at once. Unless the card's
 * channel is -1, onCreate posts an encoded JSON payload to UsersApi.getBonusLog. On the 200
 * branch, the callback decodes the string items into a JSON array, rebuilds the shared bonusLogs
 * list, and notifies BonusLogAdapter, which binds each BonusLog through a BonusLogViewHolder. A
 * progress dialog is shown just before the request and dismissed in both callbacks.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.model.BonusLog;
import com.lanvizo.okpay.model.Card;
import com.lanvizo.okpay.utils.OkpayUtils;

import d4.t_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class PointActivity extends BaseActivity {

    private static final String className = PointActivity.class.getName();
    /**
     * Stays null if the "name_card" extra is missing; onCreate then returns after setting the
     * layout, leaving every view field unset and sending no request.
     */
    private Card card = null;
    private TextView validPointText;
    private TextView expiringDateText;
    private TextView expiringPointText;
    private BonusLogAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter, read directly by getItemCount and onBindViewHolder. It starts
     * empty and non-null, so the list shows zero rows until a response fills it.
     */
    private ArrayList<BonusLog> bonusLogs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_point);
        super.onCreate(savedInstanceState);

        // The key must match the one start() writes.
        card = getIntent().getParcelableExtra("name_card");
        if (card == null) {
            return;
        }

        // Only channel 2 replaces the title; other channels keep whatever text titleText already
        // has.
        if (card.getChannel() == 2) {
            titleText.setText(R.string.ok_point);
        }

        validPointText = (TextView) findViewById(R.id.valid_point);
        expiringDateText = (TextView) findViewById(R.id.expiring_date);
        expiringPointText = (TextView) findViewById(R.id.expiring_point);

        validPointText.setText(card.getBonusText());
        // The card's expiration text is substituted into the expired_format_text format string.
        expiringDateText.setText(getString(R.string.expired_format_text, card.getExpirationText()));
        expiringPointText.setText(card.getExpiringBonusText());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        adapter = new BonusLogAdapter();
        recyclerView.setAdapter(adapter);

        // A channel of -1 skips the request entirely, so the history list stays empty.
        if (card.getChannel() != -1) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("channel_member_id", OkpayUtils.mAccount);
                payload.put("code", OkpayUtils.mCode);
                payload.put("channel", card.getChannel());
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            showProgressDialog();
            String auth = OkpayUtils.getAuthHeader();
            // The payload is serialized and then passed through encodeParameters, while the auth
            // header travels as a separate argument.
            String data = OkpayUtils.encodeParameters(payload.toString());
            UsersApi usersApi = APIClient.getInstance().b(UsersApi.class);
            usersApi.getBonusLog(auth, data).n(new d<BasicModel>() {
                @Override
                public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                    // The dialog is dismissed first on every response, whatever its outcome.
                    dismissProgressDialog();
                    BasicModel basicModel = response.b;
                    if (response.a.d_3 == 200) {
                        // Only string items are decoded. Any other type leaves the previous list
                        // and its rows untouched.
                        if (basicModel.items != null && basicModel.items instanceof String) {
                            String decoded = OkpayUtils.decodeApiresult((String) basicModel.items);
                            try {
                                // If the decoded text is not a JSON array, the constructor throws
                                // before clear(), so the old rows survive.
                                JSONArray items = new JSONArray(decoded);
                                // Clearing before the refill makes a repeated response replace the
                                // rows rather than append to them.
                                bonusLogs.clear();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.optJSONObject(i);
                                    BonusLog log = new BonusLog(item);
                                    bonusLogs.add(log);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Every other value shows a toast built from the response.
                        OkpayUtils.showApiResponseErrorToast(PointActivity.this, response);
                    }
                }

                @Override
                public void onFailure(b_2<BasicModel> call, Throwable t) {
                    t_2.b().e();
                    // On a transport failure the dialog is closed and a network alert is shown;
                    // the list is left as it was.
                    dismissProgressDialog();
                    OkpayUtils.showNetworkErrorAlert(PointActivity.this);
                }
            });
        }
    }

    /**
     * Entry point that packs the card under the same key onCreate reads.
     */
    public static final void start(Activity activity, Card card) {
        Intent intent = new Intent(activity, PointActivity.class);
        intent.putExtra("name_card", card);
        activity.startActivity(intent);
    }

    /**
     * Inner class, so it reads the activity's bonusLogs directly; the row count always equals that
     * list's size.
     */
    private final class BonusLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements View.OnClickListener {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bonus_log, parent, false);
            // One listener, the adapter itself, is shared by every inflated row.
            view.setOnClickListener(this);

            return new BonusLogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BonusLogViewHolder viewHolder = (BonusLogViewHolder) holder;
            // bind writes to the holder it is given, which here is the same object it is called
            // on.
            viewHolder.bind(viewHolder, bonusLogs.get(position));
        }

        @Override
        public int getItemCount() {
            return bonusLogs.size();
        }

        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            if (holder != null) {
                holder.getLayoutPosition();
            }
        }
    }

    /**
     * Finds the three TextViews once per inflated row, so rebinding a recycled row does no further
     * view lookups.
     */
    private final class BonusLogViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;
        private final TextView titleText;
        private final TextView valueText;

        public BonusLogViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.date);
            titleText = (TextView) itemView.findViewById(R.id.title);
            valueText = (TextView) itemView.findViewById(R.id.value);
        }

        void bind(BonusLogViewHolder holder, BonusLog item) {
            holder.dateText.setText(item.getDateText());
            holder.titleText.setText(item.getReason());
            // The bonus text needs the activity passed in, unlike the date and reason.
            holder.valueText.setText(item.getBonusText(PointActivity.this));
        }
    }
}
