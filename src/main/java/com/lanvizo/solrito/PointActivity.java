/*
 * Shows a card's points, taking the valid balance, the expiring amount and its date from the card
 * passed under "name_card". Below them is a list of bonus log entries. onCreate fills the header
 * and sets up the RecyclerView with BonusLogAdapter, which is backed by bonusLogs. Unless the
 * channel is -1, it also sends an encrypted bonus log request handled by PointBonusCallback. The
 * adapter reads bonusLogs directly, so the list only changes when that field is filled and the
 * adapter is notified.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.BaseToolbarActivity;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.model.BonusLog;
import com.lanvizo.solrito.model.Card;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PointActivity extends BaseToolbarActivity {

  public static final int defaultId = 0;

  public Card card = null;
  public BonusLogAdapter adapter;
  public TextView validPoint;
  public TextView expiringDate;
  public TextView expiringPoint;
  public RecyclerView recyclerView;
  /**
   * Starts empty, so the adapter reports zero rows until entries are added.
   */
  public ArrayList<BonusLog> bonusLogs = new ArrayList<>();

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_point);
    super.onCreate(savedInstanceState);

    card = getIntent().getParcelableExtra("name_card");
    // Without a card nothing is bound, and the view fields and the adapter stay null.
    if (card == null)
      return;

    // Only channel 2 overrides the title; every other channel keeps the title set by the base
    // class.
    if (card.getChannel() == 2) {
      titleView.setText(R.string.ok_point);
    }

    validPoint = findViewById(R.id.valid_point);
    expiringDate = findViewById(R.id.expiring_date);
    expiringPoint = findViewById(R.id.expiring_point);

    validPoint.setText(card.getBonusText());
    expiringDate.setText(getString(R.string.expired_format_text, card.getExpirationText()));
    expiringPoint.setText(card.getExpiringBonusText());

    recyclerView = findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new BonusLogAdapter();
    recyclerView.setAdapter(adapter);

    // Channel -1 keeps the header and the empty list but sends no request.
    if (card.getChannel() == -1)
      return;

    JSONObject request = new JSONObject();
    try {
      // The account is sent under "channel_member_id", alongside the user name and the card's
      // channel.
      request.put("channel_member_id", AppUtils.account);
      request.put("code", AppUtils.userName);
      request.put("channel", card.getChannel());
    } catch (JSONException e) {
      e.printStackTrace();
      return;
    }

    showProgress();
    String authHeader = AppUtils.getBasicAuthHeader();
    String encryptedRequest = AppUtils.encrypt(request.toString());
    UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
    usersApi.getBonusLog(authHeader, encryptedRequest).enqueue(new PointBonusCallback(this));
  }

  /**
   * Uses one view type, so every row is a BonusLogHolder bound from bonusLogs at the same
   * position.
   */
  public final class BonusLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    @Override
    public final int getItemCount() {
      return bonusLogs.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
      // The cast holds because onCreateViewHolder creates only BonusLogHolder instances.
      BonusLogHolder holder = (BonusLogHolder)vh;
      BonusLog bonusLog = bonusLogs.get(position);
      holder.dateView.setText(bonusLog.getDateText());
      holder.titleView.setText(bonusLog.getReason());
      holder.valueView.setText(bonusLog.getBonusText(PointActivity.this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      // Inflating with the parent and attach set to false applies the parent's layout params while
      // leaving the attaching to the RecyclerView.
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bonus_log, viewGroup, false);
      // One adapter instance is the click listener for every row.
      view.setOnClickListener(this);
      return new BonusLogHolder(view);
    }

    @Override
    public final void onClick(View view) {
      // findContainingViewHolder gives null when the tapped view is not inside one of this list's
      // rows.
      RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
      if (holder != null) {
        int position = holder.getLayoutPosition();
      }
    }
  }

  /**
   * Looks up the date, title and value views once per row view, so binding does not search the
   * view tree again.
   */
  public final class BonusLogHolder extends RecyclerView.ViewHolder {
    public final TextView dateView;
    public final TextView titleView;
    public final TextView valueView;

    public BonusLogHolder(View view) {
      super(view);
      this.dateView = view.findViewById(R.id.date);
      this.titleView = view.findViewById(R.id.title);
      this.valueView = view.findViewById(R.id.value);
    }
  }
}
