/*
 * RecyclerView adapter that shows Bluetooth devices as rows with name and address and passes the
 * tapped device to the onConnect callback. onCreateViewHolder inflates a row binding,
 * onBindViewHolder fills it and attaches the click listener, and submitList swaps in a new list
 * and redraws every row. Device names are read with the permission lint suppressed, so the
 * Bluetooth connect permission must already be granted where the platform requires it.
 */
package ru.fenrivik.hartmobile.ui;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import ru.fenrivik.hartmobile.databinding.ItemBluetoothDeviceBinding;

@SuppressLint({"MissingPermission"})
public final class BtDeviceAdapter extends RecyclerView.Adapter<BtDeviceAdapter.VH> {
    // Receives the tapped BluetoothDevice; its return value is ignored.
    private final Function1 onConnect;
    // Starts empty and is replaced whole by submitList.
    private List<BluetoothDevice> items;

    public static final class VH extends RecyclerView.ViewHolder {
        private final ItemBluetoothDeviceBinding binding;

        public VH(ItemBluetoothDeviceBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @SuppressLint({"MissingPermission"})
        public final void bind(BluetoothDevice bluetoothDevice) {
            TextView textView = this.binding.tvDeviceName;
            String name = bluetoothDevice.getName();
            if (name == null) {
                // Devices that report no name get a fixed placeholder label.
                name = "Неизвестное устройство";
            }
            textView.setText(name);
            this.binding.tvDeviceAddress.setText(bluetoothDevice.getAddress());
            String name2 = bluetoothDevice.getName();
            // Highlights the row when the name contains a fixed substring, ignoring case; a null
            // name is never highlighted.
            boolean highlighted = name2 != null && StringsKt.contains(name2, "BriC", true);
            // The color is set in both cases because a recycled holder would otherwise keep the
            // previous row's color.
            this.binding.tvDeviceName.setTextColor(ContextCompat.getColor(this.binding.getRoot().getContext(), highlighted ? android.R.color.holo_blue_dark : android.R.color.black));
        }
    }

    public BtDeviceAdapter(Function1 onConnect) {
        this.onConnect = onConnect;
        this.items = CollectionsKt.emptyList();
    }

    private static void onConnectClick(BtDeviceAdapter btDeviceAdapter, BluetoothDevice bluetoothDevice, View view) {
        btDeviceAdapter.onConnect.invoke(bluetoothDevice);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(VH vh, int position) {
        BluetoothDevice bluetoothDevice = this.items.get(position);
        vh.bind(bluetoothDevice);
        // Set on every bind, so a recycled row passes the device now at that position and not the
        // one it showed before.
        vh.itemView.setOnClickListener(view -> onConnectClick(this, bluetoothDevice, view));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ItemBluetoothDeviceBinding itemBluetoothDeviceBindingInflate = ItemBluetoothDeviceBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        return new VH(itemBluetoothDeviceBindingInflate);
    }

    public final void submitList(List<BluetoothDevice> list) {
        // Keeps the caller's list reference as is and refreshes all rows, with no per-item
        // diffing.
        this.items = list;
        notifyDataSetChanged();
    }
}
