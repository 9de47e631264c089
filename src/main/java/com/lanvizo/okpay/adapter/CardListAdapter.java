/*
 * RecyclerView adapter for a single-choice list of bank cards. Each bind writes the card's short
 * label, a detail button that opens MyCardDetailActivity, and a selection listener that the row's
 * CardViewHolder calls on click. A click updates selectedPosition and selectedHash and redraws
 * every row. The bind of the selected row sets selectedHash again, so the two fields stay in step.
 * The context must be an Activity, and cards must be set before the list is shown.
 */
package com.lanvizo.okpay.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.MyCardDetailActivity;
import com.lanvizo.okpay.OnPositionSelectListener;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.model.CardList;

import java.util.List;

public final class CardListAdapter extends RecyclerView.Adapter {

    public Context context;

    public List<CardList> cards;
    public String selectedHash;
    private final int placeholderCount = 0;
    /**
     * Overwritten with selectedPosition each time a card's detail page is opened.
     */
    public int previousPosition = 100;

    /**
     * Defaults to 0, so the first card shows as selected until a row is clicked.
     */
    public int selectedPosition;

    public CardListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.change_card_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int postion) {
        CardViewHolder cardHolder = (CardViewHolder) holder;
        final CardList card = cards.get(postion);

        // With a nickname the label is up to 8 nickname characters, a slash, then up to 4 name
        // characters: "MyFavoriteCard" and "BankABC" give "MyFavori/Bank". Without a nickname only
        // the name, cut to 4 characters, is shown.
        if (card.getCardNickName().length() > 0) {
            String cardAllName = "";
                if (card.getCardNickName().length() >= 8) {
                    cardAllName += card.getCardNickName().substring(0, 8);
                } else {
                    cardAllName += card.getCardNickName();
                }

            if (card.getCardName().length() >= 4) {
                cardAllName += "/" + card.getCardName().substring(0, 4);
            } else {
                cardAllName += "/" + card.getCardName();
            }

            cardHolder.nameText.setText(cardAllName);
        } else {
            if (card.getCardName().length() >= 4) {
                cardHolder.nameText.setText(card.getCardName().substring(0, 4));
            } else {
                cardHolder.nameText.setText(card.getCardName());
            }

        }

        cardHolder.detailImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                previousPosition = selectedPosition;

                // 设置Intent对象
                Intent intent = new Intent(context, MyCardDetailActivity.class);
                //建立Bundle對象
                Bundle bundle = new Bundle();

                // 放入参数
                bundle.putString("bankName", card.getCardName());
                // The extras copy this card's fields, and cardbacknum carries the bind position.
                // The cast below requires an Activity, which receives the result under request
                // code 0.
                bundle.putString("CardNickname", card.getCardNickName());
                bundle.putString("CardNum", card.getCardNo());
                bundle.putString("Cardhash", card.getCardHash());
                bundle.putString("CardType", card.getCardType());
                bundle.putInt("cardbacknum", postion);
                //在intent中增加bundle
                intent.putExtras(bundle);

                // 启动Activity
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });

        // A new listener is made on each bind, so it captures this row's card.
        // notifyDataSetChanged rebinds every row, which clears the old highlight and draws the new
        // one.
        OnPositionSelectListener listener = new OnPositionSelectListener() {
            @Override
            public void onPositionSelected(int position) {

                selectedHash = card.getCardHash();
                selectedPosition = position;
                notifyDataSetChanged();
            }
        };

        cardHolder.listener = listener;
        // Both branches set the colors and the check icon because holders are recycled. The
        // selected row also rewrites selectedHash, which keeps it matched to selectedPosition
        // after the data changes.
        if (selectedPosition == postion) {
            cardHolder.itemView.setBackgroundColor(Color.parseColor("#F8F8FA"));
            cardHolder.nameText.setTextColor(Color.parseColor("#e50112"));
            cardHolder.logoImage.setImageResource(R.drawable.ico_check);
            selectedHash = card.getCardHash();
        } else {
            cardHolder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            cardHolder.nameText.setTextColor(Color.parseColor("#000000"));
            cardHolder.logoImage.setImageResource(R.drawable.ico_uncheck);
        }
    }

    @Override
    public final int getItemCount() {
        return cards.size();
    }


}
