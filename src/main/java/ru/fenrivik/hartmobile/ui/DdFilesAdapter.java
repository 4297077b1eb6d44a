/*
 * RecyclerView adapter that lists names as rows, each with an open and a delete button that pass
 * the row's name to the onOpen or onDelete callback. submitList replaces the whole list and
 * redraws all rows, and VH.bind sets the text and both listeners.
 */
package ru.fenrivik.hartmobile.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import ru.fenrivik.hartmobile.databinding.ItemDdFileBinding;

public final class DdFilesAdapter extends RecyclerView.Adapter<DdFilesAdapter.VH> {
    private final Function1 onDelete;
    private final Function1 onOpen;
    /**
     * Starts empty; submitList replaces it with the caller's list without copying.
     */
    private List<String> items;

    /**
     * An inner class rather than a static one, so the listeners can reach the adapter's callbacks
     * through DdFilesAdapter.this.
     */
    public final class VH extends RecyclerView.ViewHolder {
        private final ItemDdFileBinding binding;

        static void onOpenClick(DdFilesAdapter ddFilesAdapter, String name, View view) {
            ddFilesAdapter.onOpen.invoke(name);
        }

        static void onDeleteClick(DdFilesAdapter ddFilesAdapter, String name, View view) {
            ddFilesAdapter.onDelete.invoke(name);
        }

        public VH(ItemDdFileBinding itemDdFileBinding) {
            super(itemDdFileBinding.getRoot());
            this.binding = itemDdFileBinding;
        }

        public final void bind(String name) {
            this.binding.tvFileName.setText(name);
            // Both listeners are reattached on every bind, so a recycled row acts on the name it
            // currently shows.
            this.binding.btnOpen.setOnClickListener(view -> onOpenClick(DdFilesAdapter.this, name, view));
            this.binding.btnDelete.setOnClickListener(view -> onDeleteClick(DdFilesAdapter.this, name, view));
        }
    }

    public DdFilesAdapter(Function1<String, Unit> onOpen, Function1<String, Unit> onDelete) {
        this.onOpen = onOpen;
        this.onDelete = onDelete;
        this.items = CollectionsKt.emptyList();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(VH vh, int position) {
        vh.bind(this.items.get(position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ItemDdFileBinding itemDdFileBindingInflate = ItemDdFileBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        return new VH(itemDdFileBindingInflate);
    }

    public final void submitList(List<String> list) {
        this.items = list;
        // Redraws every row, since no information about which items changed is given.
        notifyDataSetChanged();
    }
}
