/*
 * Shows a list of cards as selectable rows and tracks one chosen card. Each bind builds a short
 * label, installs a click callback on the holder, and paints the row as selected or not. A click
 * stores the position in selectedPosition and redraws every row. Binding the selected row then
 * refreshes selectedCardHash and selectedCardName, so callers read the choice from these public
 * fields.
 */
package com.lanvizo.okpay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.model.CardList;

import java.util.ArrayList;
import java.util.List;

public final class CardListAdapter2 extends RecyclerView.Adapter {
    private List<CardList> cards = new ArrayList<>();
    public String selectedCardName;
    public String selectedCardHash;
    /**
     * Defaults to 0, so the first card shows as selected and fills the selected fields when it is
     * first bound, before any click.
     */
    public int selectedPosition;
    private Context context;

    /**
     * The given list is kept as is, not copied; later changes to it show only after a notify call.
     */
    public CardListAdapter2(List<CardList> items, Context ctx) {
        cards = items;
        context = ctx;
    }

    @Override
    public final int getItemCount() {
        return cards.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View locationView = LayoutInflater.from(context).inflate(R.layout.okmall_item_card, parent, false);
        return new CardViewHolder2(locationView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int cardPosition) {
        final CardViewHolder2 cardHolder = (CardViewHolder2) holder;
        final CardList card = cards.get(cardPosition);
        // The label is the nickname cut to 8 characters, a slash, then the card name cut to 4;
        // with an empty nickname only the cut name is shown. For example, nickname "MyTravelCard"
        // and name "VISA Gold" give "MyTravel/VISA".
        if (card.getCardNickName().length() > 0) {
            if (card.getCardNickName().length() >= 8) {
                if (card.getCardName().length() >= 4) {
                    cardHolder.nameView.setText("" + card.getCardNickName().substring(0, 8) + "/" + card.getCardName().substring(0, 4) + "");
                } else {
                    cardHolder.nameView.setText("" + card.getCardNickName().substring(0, 8) + "/" + card.getCardName() + "");
                }
            } else {
                if (card.getCardName().length() >= 4) {
                    cardHolder.nameView.setText("" + card.getCardNickName() + "/" + card.getCardName().substring(0, 4) + "");
                } else {
                    cardHolder.nameView.setText("" + card.getCardNickName() + "/" + card.getCardName() + "");
                }
            }
        } else {
            if (card.getCardName().length() >= 4) {
                cardHolder.nameView.setText(card.getCardName().substring(0, 4));
            } else {
                cardHolder.nameView.setText(card.getCardName());
            }
        }


        // Replaced on every bind because holders are reused; it captures this row's card, so the
        // stored hash belongs to the row that was tapped.
        cardHolder.listener = (cardPosition2) -> {
            selectedCardHash = card.getCardHash();
            selectedCardName = cardHolder.nameView.getText().toString();
            selectedPosition = cardPosition2;
            // Redraws all rows, so the old selection is painted unselected and the new one gets
            // the highlight and refreshes the selected fields.
            notifyDataSetChanged();
        };


        // Compared with the bind position, so a selectedPosition outside the list leaves no row
        // highlighted.
        if (selectedPosition == cardPosition) {
            cardHolder.itemView.setBackgroundColor(Color.parseColor("#F8F8FA"));
            cardHolder.nameView.setTextColor(Color.parseColor("#e50112"));
            cardHolder.checkIcon.setImageResource(R.drawable.ico_check);
            selectedCardHash = card.getCardHash();
            selectedCardName = cardHolder.nameView.getText().toString();
        } else {
            cardHolder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            cardHolder.nameView.setTextColor(Color.parseColor("#000000"));
            cardHolder.checkIcon.setImageResource(R.drawable.ico_uncheck);
        }
    }
}
