package com.lanvizo.solrito;

import android.os.Bundle;
import android.widget.TextView;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.CardNicknameEditListener;
import app.callbacks.DeleteCardListener;
import app.callbacks.NicknameCharFilter;
import app.callbacks.SurrogateCharFilter;

/**
 * One wallet card's details, opened from the card pager or the card list with the card in the
 * extras. The nickname can be edited (CardNicknameEditListener) and the card deleted
 * (DeleteCardListener, which closes this screen with RESULT_OK).
 */
public class MyCardDetailActivity extends BaseToolbarActivity {
    public TextView tvNickname;
    public String cardHash;
    public String bankName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_card_detail);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        bankName = bundle.getString("bankName");
        cardHash = bundle.getString("Cardhash");
        tvNickname = findViewById(R.id.tv_cardNickname);
        tvNickname.setText(bundle.getString("CardNickname"));
        ((TextView) findViewById(R.id.tv_cardBankName)).setText(bankName);
        ((TextView) findViewById(R.id.tv_cardNumber)).setText(bundle.getString("CardNum"));
        findViewById(R.id.tv_editNickname).setOnClickListener(new CardNicknameEditListener(this, new NicknameCharFilter(), new SurrogateCharFilter()));
        findViewById(R.id.btn_deleteCard).setOnClickListener(new DeleteCardListener(this));
    }
}
