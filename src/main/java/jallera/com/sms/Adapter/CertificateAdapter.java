/*
 * Lists certificate titles in a RecyclerView, filters them by a search string and reports taps to
 * a CertificateAdapterListener. certificateModelList holds every item and
 * certificateModelListFiltered holds the ones on screen. They are the same list until the Filter
 * from getFilter publishes a result. Binding, counting and click handling all read the filtered
 * list, so positions always refer to it.
 */
package jallera.com.sms.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Model.CertificateModel;
import jallera.com.sms.R;

import java.util.ArrayList;
import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateAdapterViewHolder> implements Filterable {

    private Context mContext;
    private List<CertificateModel> certificateModelList;
    private List<CertificateModel> certificateModelListFiltered;
    private CertificateAdapterListener listener;


    public CertificateAdapter(Context mContext, List<CertificateModel> certificateModelList, CertificateAdapterListener listener) {
        this.mContext = mContext;
        this.certificateModelList = certificateModelList;
        this.listener = listener;
        // The shared reference means that, with no filter applied yet, the full list is shown.
        this.certificateModelListFiltered = certificateModelList;
    }

    @NonNull
    @Override
    public CertificateAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The null parent means the root params in certificate_layout are not resolved against the
        // RecyclerView.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.certificate_layout,null);
        return new CertificateAdapterViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull final CertificateAdapterViewHolder certificateAdapterViewHolder, int position) {

        certificateAdapterViewHolder.certificate_title.setText(certificateModelListFiltered.get(position).getTitle());

        // Copied into a final local so the anonymous listener can capture it; the value is fixed
        // at bind time and is replaced when the row is bound again.
        final int mPosition = position;

        certificateAdapterViewHolder.certificate_card_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCertificateSelected(certificateModelListFiltered.get(mPosition), mPosition);
            }
        });

    }

    @Override
    public int getItemCount() {
        return certificateModelListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // The result stays local on this worker thread; publishResults sets
                // certificateModelListFiltered on the UI thread.
                List<CertificateModel> result;
                // An empty query hands back the full list itself.
                if(charString.isEmpty()) {
                    result = certificateModelList;
                } else{
                    List<CertificateModel> filteredList = new ArrayList<>();

                    for (CertificateModel row : certificateModelList){
                        // Both tests read the title: the first lower-cases both sides, so "math"
                        // and "MATH" each find "Mathematics Award", and the second is a
                        // case-sensitive check against the raw query.
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) || row.getTitle().contains(charSequence)){
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Swapped in on the UI thread, after which every visible row is rebound against
                // the new list.
                certificateModelListFiltered = (ArrayList<CertificateModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class CertificateAdapterViewHolder extends RecyclerView.ViewHolder{
        CardView certificate_card_cardview;
        TextView certificate_title;

        public CertificateAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            certificate_title = itemView.findViewById(R.id.certificate_title);
            certificate_card_cardview = itemView.findViewById(R.id.certificate_card_cardview);

        }
    }
    /**
     * Callback for a tapped certificate, with its index in the filtered list.
     */
    public interface CertificateAdapterListener{
        void onCertificateSelected(CertificateModel certificateModel, int Position);
    }
}
