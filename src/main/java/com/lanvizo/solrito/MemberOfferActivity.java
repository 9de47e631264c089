/*
 * Shows the member's exclusive messages as a divided vertical list and opens one when it is
 * tapped. onCreate builds the RecyclerView and gives the adapter the activity's offers list and
 * this activity as click handler. It then shows progress and requests the list with
 * MemberOfferListCallback. applyOffers refills that same list in place and notifies the adapter,
 * and updateEmptyState shows the empty message whenever the list has no items.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.lanvizo.okpay.OfferNotificationActivity;
import com.lanvizo.solrito.api.MemberOfferApiTool;
import com.lanvizo.solrito.api.model.MemberOffer;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.MemberOfferListCallback;

import app.lottery.MemberOfferAdapter;

import ui.EmptyViewHelper;

public class MemberOfferActivity extends BaseToolbarActivity {
    /**
     * A null or empty result keeps the current offers and only refreshes the empty view. Otherwise
     * the old entries are replaced, keeping the result's order.
     */
    public static void applyOffers(MemberOfferActivity activity, List m_list) {
        if (m_list != null && m_list.size() > 0) {
            activity.offers.clear();
            for (MemberOffer offer :
                    (List<MemberOffer>) m_list) {
                activity.offers.add(offer);
            }
            activity.adapter.notifyDataSetChanged();
            activity.updateEmptyState();
        } else {
            activity.updateEmptyState();
        }
    }

    public RecyclerView recyclerView;
    public MemberOfferAdapter adapter;
    public ArrayList offers = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and titleView is used only after that call
        // returns.
        setContentView(R.layout.activity_member_offer);
        super.onCreate(savedInstanceState);
        titleView.setText("專屬訊息");
        recyclerView = findViewById(R.id.lsv_MemberOffer);

        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearlayoutmanager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(this.getResources().getDrawable(R.drawable.vertical_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new MemberOfferAdapter(this);
        adapter.itemClickListener = this;
        // The adapter shares this list object, so the in-place changes made by applyOffers reach
        // it without a new assignment.
        adapter.offers = offers;
        this.recyclerView.setAdapter(adapter);
        showProgress();
        MemberOfferApiTool.getMemberOfferListData(this, new MemberOfferListCallback(this));
    }

    @Override
    public void onClick(View view) {
        // Every click other than the back button is treated as an offer row, and the row's collect
        // id text is sent on as a String extra.
        super.onClick(view);
        if (view.getId() == R.id.ibtn_back) {
        } else {
            TextView txtOfferTitle =
                    view.findViewById(R.id.textOfferTitle);
            TextView txtCollectid =
                    view.findViewById(R.id.textCollectid);
            final Intent intent = new Intent(this, OfferNotificationActivity.class);
            intent.putExtra("com.lanvizo.solrito.COLLECTID", "" + txtCollectid.getText());
            startActivity(intent);
        }
    }

    public final void updateEmptyState() {
        EmptyViewHelper.showEmptyMessage(this.getWindow().getDecorView(), "目前尚無任何專屬訊息");
        // Example: zero offers shows the message view, while one or more hides it.
        if (offers.size() <= 0) {
            EmptyViewHelper.emptyView.setVisibility(View.VISIBLE);
        } else {
            EmptyViewHelper.emptyView.setVisibility(View.GONE);
        }
    }
}
