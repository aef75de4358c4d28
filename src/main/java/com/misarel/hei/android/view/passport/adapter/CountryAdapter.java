/*
 * Holds a reference to the caller's list and reads it at every count and bind. A change to the
 * list shows up once the caller notifies the adapter. Each row shows the country name and the code
 * with a plus in front, so code "86" appears as "+86".
 */
package com.misarel.hei.android.view.passport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.android.constants.HeCountryInfo;
import com.misarel.hei.core.R;

import java.util.List;

/**
 * Rows of the phone country code list; a tap hands the row's country to the listener.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.VH> {

    private final List<HeCountryInfo> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(HeCountryInfo countryInfo);
    }

    public CountryAdapter(List<HeCountryInfo> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        HeCountryInfo item = items.get(position);
        vh.nameView.setText(item.getCountryName());
        vh.codeView.setText(String.format("+%s", item.getCountryCode()));
        // Set again on every bind so a recycled row reports the country it now shows, not an
        // earlier one. The listener must not be null.
        vh.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds both text views once per inflated row, so binding only sets text.
     */
    static class VH extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView codeView;

        VH(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_country_name);
            codeView = itemView.findViewById(R.id.tv_country_code);
        }
    }
}
