/*
 * Shows a list of past logins in a RecyclerView, one row per record with the account text, a
 * relative "last login" time, a login-type icon and a delete button. The caller owns the list and
 * supplies it through the constructor or update. Each bind reads the record at its position and
 * attaches fresh click handlers that pass the record, and for deletes its position, to the single
 * OnItemClickListener.
 */
package com.misarel.hei.android.view.passport.adapter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.hei.android.account.history.HeLoginRecord;
import com.misarel.hei.android.view.passport.PassportLoginType;
import com.misarel.hei.android.view.passport.utils.RRUtils;
import com.misarel.hei.core.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.VH> {

    private List<HeLoginRecord> items;
    private OnItemClickListener listener;

    public HistoryAdapter(List<HeLoginRecord> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Replaces the whole list and rebinds every row. The position argument is not used.
     */
    public void update(List<HeLoginRecord> items, int position) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(RRUtils.layout(parent.getContext(), R.layout.item_rv_histroy), parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        // Returns without touching the views when the list is null or empty, or when the position
        // is past its end.
        if (this.items == null || this.items.isEmpty() || position >= this.items.size()) {
            return;
        }
        HeLoginRecord item = this.items.get(position);
        vh.accountView.setText(item.getEncryptedAccount());

        // The relative span is measured from now with one-second resolution and joined to the
        // localized login label by a space, so a login five minutes ago shows as "5 minutes ago "
        // followed by the label.
        String lastTimeText = String.format("%s " + RRUtils.stringTo(vh.itemView.getContext(), R.string.he_login), DateUtils.getRelativeTimeSpanString(item.getLastLoginTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
        vh.lastTimeView.setText(lastTimeText);

        // The icon is set only when the channel name resolves to a PassportLoginType; otherwise
        // the image view is left as it was.
        PassportLoginType loginType = PassportLoginType.getLoginType(item.getChannelName());
        if (loginType != null) {
            vh.loginTypeView.setImageResource(loginType.getLoginIcon());
        }
        // The item and position are captured when the row is bound. A delete click reports the
        // position the row had at that bind.
        vh.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDeleteClick(item, position);
                }
            }
        });
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, which matches the guard in onBindViewHolder.
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the four child views of one row, looked up once when the holder is created. Each id is
     * resolved through RRUtils.
     */
    static class VH extends RecyclerView.ViewHolder {

        AppCompatImageView deleteView;

        TextView lastTimeView;

        TextView accountView;

        AppCompatImageView loginTypeView;

        public VH(@NonNull View itemView) {
            super(itemView);
            lastTimeView = itemView.findViewById(RRUtils.id(itemView.getContext(), R.id.tv_history_last_time));
            accountView = itemView.findViewById(RRUtils.id(itemView.getContext(), R.id.tv_history_account));
            deleteView = itemView.findViewById(RRUtils.id(itemView.getContext(), R.id.iv_history_delete));
            loginTypeView = itemView.findViewById(RRUtils.id(itemView.getContext(), R.id.iv_history_login_type));
        }
    }

    public interface OnItemClickListener {

        void onItemClick(HeLoginRecord item);

        void onItemDeleteClick(HeLoginRecord item, int position);

    }

}
