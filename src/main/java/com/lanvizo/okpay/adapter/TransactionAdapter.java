/*
 * Lists transaction records and opens a detail screen for the tapped one. Each bind fills in date,
 * store name, trade type and amount, then installs a click callback chosen by trade type. Records
 * whose type equals "扣款" show a red negative amount and open TransactionDetailActivity; all others
 * show a grey positive amount and open TransactionRefundActivity. Both screens get the record's
 * ServiceTradeNo and MerchantTradeNo as extras.
 */
package com.lanvizo.okpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.R;
import com.lanvizo.solrito.TransactionDetailActivity;
import com.lanvizo.solrito.TransactionRefundActivity;
import com.lanvizo.okpay.api.model.TransRecord;

import java.util.List;

public final class TransactionAdapter extends RecyclerView.Adapter {
    /**
     * Starts null and must be assigned before the adapter is attached, since getItemCount reads
     * its size directly.
     */
    public List<TransRecord> records;
    private Context context;

    public TransactionAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public final int getItemCount() {
        return records.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_record_list, parent, false);
        return new TransactionViewHolder(view);
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        TransactionViewHolder vh = (TransactionViewHolder) holder;
        final TransRecord record = records.get(position);
        vh.tradeTimeView.setText(record.getPaymentDate());
        vh.storeTypeView.setText(record.getStoreName());
        // Only an exact match takes this branch; any other value goes to the refund branch.
        if(record.getTradeType().equals("扣款")){
            vh.tradeTypeView.setText(record.getTradeType()+"【支付】");
            vh.amountView.setTextColor(Color.RED);
            vh.amountView.setText("-$"+record.getAmount());
            // The position argument is ignored because the callback captures this row's record; it
            // is replaced on each bind because holders are reused.
            vh.listener = (int i) ->{
                Intent intent = new Intent(context, TransactionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ServiceTradeNo", record.getServiceTradeNo());
                bundle.putString("MerchantTradeNo", record.getMerchantTradeNo());
                intent.putExtras(bundle);
                context.startActivity(intent);
            };
        }else{//退款
            vh.tradeTypeView.setText(record.getTradeType()+"【支付(退)】");
            vh.amountView.setTextColor(Color.parseColor("#787878"));
            vh.amountView.setText("+$"+record.getAmount());
            vh.listener = (int i) ->{
                Intent intent = new Intent(context, TransactionRefundActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ServiceTradeNo", record.getServiceTradeNo());
                bundle.putString("MerchantTradeNo", record.getMerchantTradeNo());
                intent.putExtras(bundle);
                context.startActivity(intent);
            };
        }
    }
}
