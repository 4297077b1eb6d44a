/*
 * Shows poll scan results in a RecyclerView. ListAdapter diffs each submitted list with DIFF, and
 * onCreateViewHolder inflates an item binding that VH holds. onBindViewHolder fills in the
 * address, tag, manufacturer and device ID, and sets a click listener that passes that row's
 * result to onClick.
 */
package ru.fenrivik.hartmobile.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import ru.fenrivik.hartmobile.databinding.ItemPollResultBinding;

/**
 * Rows of the poll scan: address, tag, manufacturer and device id; a tap hands the result to onClick.
 */
public final class PollResultAdapter extends ListAdapter<PollScanResult, PollResultAdapter.VH> {
    private static final DiffUtil.ItemCallback<PollScanResult> DIFF = new DiffUtil.ItemCallback<PollScanResult>() {
        @Override
        public boolean areItemsTheSame(PollScanResult oldItem, PollScanResult newItem) {
            // Rows are matched by address alone. A rescan that finds a different device at the
            // same address is therefore treated as the same row with changed content, not as a new
            // row.
            return oldItem.getAddress() == newItem.getAddress();
        }

        @Override
        public boolean areContentsTheSame(PollScanResult oldItem, PollScanResult newItem) {
            // Any difference reported by equals makes DiffUtil rebind the row.
            return Intrinsics.areEqual(oldItem, newItem);
        }
    };

    private final Function1<PollScanResult, Unit> onClick;

    public final class VH extends RecyclerView.ViewHolder {
        private final ItemPollResultBinding binding;

        public VH(ItemPollResultBinding _binding) {
            super(_binding.getRoot());
            this.binding = _binding;
        }

        public final ItemPollResultBinding getBinding() {
            return this.binding;
        }
    }

    public PollResultAdapter(Function1<PollScanResult, Unit> onClick) {
        super(DIFF);
        Intrinsics.checkNotNullParameter(onClick, "onClick");
        this.onClick = onClick;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemPollResultBinding binding = ItemPollResultBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        return new VH(binding);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        PollScanResult result = getItem(position);
        holder.getBinding().tvAddress.setText("Адрес " + result.getAddress());
        holder.getBinding().tvTag.setText(result.getTag());
        holder.getBinding().tvManufacturer.setText(result.getManufacturer() + " · ID " + result.getDeviceId());
        // The listener captures the result bound at this position. A later rebind replaces the
        // listener, so a tap reports the item last bound to this row.
        holder.itemView.setOnClickListener(v -> onClick.invoke(result));
    }
}
