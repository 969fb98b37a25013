/*
 * Binds Fees entries into a RecyclerView of fee cards for a given class level. A card is shown
 * when the fee's class level equals class_level or is blank; any other non-blank level hides that
 * card and updates a message TextView owned by the caller. Each bind sets row visibility from
 * three strings: the date paid, where "empty" marks an unpaid fee, the fee method, and the payment
 * status. The pay button sends the fee, its position and the button itself to the
 * FeesAdapterListener.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Model.Fees;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.List;

public class FeesAdapter extends RecyclerView.Adapter<FeesAdapter.FeesAdapterViewHolder> {

    private Context mContext;
    FeesAdapterListener listener;
    private List<Fees> feesList;
    View view;
    /**
     * A caller-owned message view, hidden or shown and given text from onBindViewHolder.
     */
    TextView textView;
    RecyclerView recyclerView;
    /**
     * appSession is refreshed on every bind and read to pick the message text by user status.
     */
    AppSession appSession;
    /**
     * The class level whose fees are shown; fees with another non-blank level are hidden.
     */
    String class_level;

    public FeesAdapter(Context mContext, List<Fees> feesList, TextView textView,
            RecyclerView recyclerView, FeesAdapterListener listener, String class_level){
        this.mContext = mContext;
        this.feesList = feesList;
        this.textView = textView;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.class_level = class_level;
    }

    @NonNull
    @Override
    public FeesAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the item root's layout_* attributes are not applied; the
        // view field keeps only the last inflated item.
        view = LayoutInflater.from(mContext).inflate(R.layout.fees_layout, null);
        return new FeesAdapterViewHolder(view);
    }

    /**
     * Every visibility is set in both directions, so a reused holder carries nothing over from the
     * fee it showed before.
     */
    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull FeesAdapterViewHolder holder, int i) {
        appSession = AppSession.getInstance(mContext);

        // The paid-details rows are hidden for an unpaid fee and shown again for a paid one, so a
        // reused row holder does not keep them hidden for a later paid fee.
        if(feesList.get(i).getDate_paid().equals("empty")){
            holder.datepaid.setVisibility(View.GONE);
            holder.method_of_payment.setVisibility(View.GONE);
            holder.amountpaid.setVisibility(View.GONE);
            holder.remainingbalance.setVisibility(View.GONE);
            holder.payment_status.setVisibility(View.GONE);
        }else{
            holder.datepaid.setVisibility(View.VISIBLE);
            holder.method_of_payment.setVisibility(View.VISIBLE);
            holder.amountpaid.setVisibility(View.VISIBLE);
            holder.remainingbalance.setVisibility(View.VISIBLE);
            holder.payment_status.setVisibility(View.VISIBLE);
        }

        // A "onetime" fee hides the payment-interval row, and any other method shows it.
        if(feesList.get(i).getFeemethod().equals("onetime")){
            holder.interval_of_occurrence.setVisibility(View.GONE);
        }else{
            holder.interval_of_occurrence.setVisibility(View.VISIBLE);
        }

        // The fee-method row is always hidden, though its text is still set below.
        holder.feemethod.setVisibility(View.GONE);

        // Any status other than exactly "Full Payment" is shown in orange and shows the pay
        // button; a fully paid fee hides it.
        if(feesList.get(i).getPaymentstatus().equals("Full Payment")){
            holder.payment_status.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.gradient_start_color));
            // This runs after the paid-details block, so for a fully paid fee the
            // remaining-balance row stays hidden even though that block had just shown it.
            holder.remainingbalance.setVisibility(View.GONE);
            holder.pay_fees_btn.setVisibility(View.GONE);
        }else{
            holder.payment_status.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.orange));
            holder.remainingbalance.setTextColor(holder.itemView.getContext().getResources().getColor(R.color.orange));
            holder.pay_fees_btn.setVisibility(View.VISIBLE);
        }

        // Amounts are prefixed with the currency symbol and no separator; for example the symbol
        // "$" and amount "200" display as "Fee Amount: $200".
        if(feesList.get(i).getClasslevel().equals(class_level)) {
            holder.fees_card_cardview.setVisibility(View.VISIBLE);
            holder.fee_title.setText(String.format("Fee Title: %s", feesList.get(i).getFeetitle()));
            holder.feeamount.setText(String.format("Fee Amount: %s%s", feesList.get(i).getCurrencysymbol(), feesList.get(i).getFeeamount()));
            holder.payment_status.setText(String.format("Payment Status: %s", feesList.get(i).getPaymentstatus()));
            holder.due_date.setText(String.format("Due date: %s", feesList.get(i).getDuedate()));
            holder.interval_of_occurrence.setText(String.format("Interval of payment: %s", feesList.get(i).getIntervalofrecurrence()));
            holder.penalty_fee.setText(String.format("Penalty Fee: %s%s", feesList.get(i).getCurrencysymbol(), feesList.get(i).getPenaltyfee()));
            holder.datepaid.setText(String.format("Date Paid: %s", feesList.get(i).getDate_paid()));
            holder.feemethod.setText(String.format("Fee Method: %s", feesList.get(i).getFeemethod()));
            holder.method_of_payment.setText(String.format("Payment Method: %s", feesList.get(i).getMethod_of_payment()));
            holder.amountpaid.setText(String.format("Amount Paid: %s%s", feesList.get(i).getCurrencysymbol(), feesList.get(i).getAmountpaid()));
            holder.remainingbalance.setText(String.format("Remaining Balance: %s", feesList.get(i).getRemainingbalance()));
        }else if(!feesList.get(i).getClasslevel().trim().isEmpty() && feesList.get(i).getClasslevel() != null){
            holder.fees_card_cardview.setVisibility(View.GONE);
            if(feesList.size() > 0){
                textView.setVisibility(View.GONE);
            }else {
                textView.setVisibility(View.VISIBLE);
            }
            if(appSession.getUser().getStatus().equals("student")){
                textView.setText(holder.itemView.getContext().getResources().getString(R.string.no_fees_yet));
            }else{
                textView.setText(holder.itemView.getContext().getResources().getString(R.string.no_fees_yet_found));
            }
        }
        else{
            // A fee with a blank class level is shown with the same texts as a matching one.
            holder.fees_card_cardview.setVisibility(View.VISIBLE);
            holder.fee_title.setText(String.format("Fee Title: %s", feesList.get(i).getFeetitle()));
            holder.feeamount.setText(String.format("Fee Amount: %s%s", feesList.get(i).getCurrencysymbol(), feesList.get(i).getFeeamount()));
            holder.payment_status.setText(String.format("Payment Status: %s", feesList.get(i).getPaymentstatus()));
            holder.due_date.setText(String.format("Due date: %s", feesList.get(i).getDuedate()));
            holder.interval_of_occurrence.setText(String.format("Interval of payment: %s", feesList.get(i).getIntervalofrecurrence()));
            holder.penalty_fee.setText(String.format("Penalty Fee: %s%s", feesList.get(i).getCurrencysymbol(), feesList.get(i).getPenaltyfee()));
            holder.datepaid.setText(String.format("Date Paid: %s", feesList.get(i).getDate_paid()));
            holder.feemethod.setText(String.format("Fee Method: %s", feesList.get(i).getFeemethod()));
            holder.method_of_payment.setText(String.format("Payment Method: %s", feesList.get(i).getMethod_of_payment()));
            holder.amountpaid.setText(String.format("Amount Paid: %s%s", feesList.get(i).getCurrencysymbol(), feesList.get(i).getAmountpaid()));
            holder.remainingbalance.setText(String.format("Remaining Balance: %s", feesList.get(i).getRemainingbalance()));
        }


        // The listener gets the holder's button so the caller can act on it directly; i is the
        // position captured at bind time.
        holder.pay_fees_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFeeSelected(feesList.get(i), i, holder.pay_fees_btn);

            }
        });


    }

    @Override
    public int getItemCount() {
        return feesList.size();
    }

    /**
     * Implemented by the caller to handle a pay-button press for one fee.
     */
    public interface FeesAdapterListener{
        void onFeeSelected(Fees fees, int position, Button view);
    }

    /**
     * Views are looked up once per holder and reused for every fee row the holder later binds.
     */
    class FeesAdapterViewHolder extends RecyclerView.ViewHolder{
        TextView fee_title, feeamount, payment_status, due_date, interval_of_occurrence, penalty_fee, datepaid, feemethod, method_of_payment, amountpaid, remainingbalance;
        Button pay_fees_btn;
        CardView fees_card_cardview;

        public FeesAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            fee_title = itemView.findViewById(R.id.fee_title);
            feeamount = itemView.findViewById(R.id.feeamount);
            payment_status = itemView.findViewById(R.id.payment_status);
            due_date = itemView.findViewById(R.id.due_date);
            interval_of_occurrence = itemView.findViewById(R.id.interval_of_occurrence);
            penalty_fee = itemView.findViewById(R.id.penalty_fee);
            datepaid = itemView.findViewById(R.id.datepaid);
            feemethod = itemView.findViewById(R.id.feemethod);
            method_of_payment = itemView.findViewById(R.id.method_of_payment);
            amountpaid = itemView.findViewById(R.id.amountpaid);
            remainingbalance = itemView.findViewById(R.id.remainingbalance);
            pay_fees_btn = itemView.findViewById(R.id.pay_fees_btn);
            fees_card_cardview = itemView.findViewById(R.id.fees_card_cardview);
        }
    }
}
