/*
 * Shows device variables in a RecyclerView. Each row gets the label, a line with the code and an
 * optional class text, and the value string. Rows are compared with the DIFF callback defined next
 * to the device-variables screen, so a submitted list rebinds only the rows that DIFF reports as
 * changed.
 */
package ru.fenrivik.hartmobile.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import ru.fenrivik.hartmobile.databinding.ItemDeviceVariableBinding;
import ru.fenrivik.hartmobile.protocol.DeviceVariable;

public final class VariablesAdapter extends ListAdapter<DeviceVariable, VariablesAdapter.VH> {

    /**
     * VH is an inner class, so each holder also keeps a reference to its adapter; it exposes only
     * the inflated binding.
     */
    public final class VH extends RecyclerView.ViewHolder {
        private final ItemDeviceVariableBinding binding;

        public VH(ItemDeviceVariableBinding _binding) {
            super(_binding.getRoot());
            Intrinsics.checkNotNullParameter(_binding, "binding");
            this.binding = _binding;
        }

        public final ItemDeviceVariableBinding getBinding() {
            return this.binding;
        }
    }

    public VariablesAdapter() {
        // ListAdapter runs DIFF against the previous list on a background thread whenever a new
        // list is submitted.
        super(DeviceVariablesFragmentKt.DIFF);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater layoutInflaterFrom = LayoutInflater.from(parent.getContext());
        // attachToParent is false because RecyclerView attaches each row view itself.
        ItemDeviceVariableBinding itemDeviceVariableBindingInflate = ItemDeviceVariableBinding.inflate(layoutInflaterFrom, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemDeviceVariableBindingInflate, "inflate(...)");
        return new VH(itemDeviceVariableBindingInflate);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // getItem reads from the list most recently submitted, after its diff has been applied.
        DeviceVariable deviceVariable = getItem(position);
        holder.getBinding().tvVarLabel.setText(deviceVariable.getLabel());
        TextView textView = holder.getBinding().tvVarClass;
        StringBuilder sb = new StringBuilder();
        sb.append("Код: " + deviceVariable.getCode());
        // An empty class text is left out together with its separator, so a row reads "Код: 5"
        // rather than "Код: 5 · "; a non-empty one gives "Код: 5 · " followed by the class text.
        if (deviceVariable.getClassStr().length() > 0) {
            sb.append(" · " + deviceVariable.getClassStr());
        }
        String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        textView.setText(string);
        holder.getBinding().tvVarValue.setText(deviceVariable.getValueStr());
    }
}
