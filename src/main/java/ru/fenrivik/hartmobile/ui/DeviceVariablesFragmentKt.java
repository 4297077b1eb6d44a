/*
 * Defines the DiffUtil callback for lists of DeviceVariable. Two entries are the same item when
 * their codes match, and have the same contents when they are equal by equals. A variable whose
 * reading changes but whose code stays the same is therefore updated in place rather than removed
 * and inserted.
 */
package ru.fenrivik.hartmobile.ui;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;

import ru.fenrivik.hartmobile.protocol.DeviceVariable;

public final class DeviceVariablesFragmentKt {
    static final DiffUtil.ItemCallback<DeviceVariable> DIFF = new DiffUtil.ItemCallback<DeviceVariable>() {
        @Override 
        public boolean areItemsTheSame(DeviceVariable deviceVariable, DeviceVariable deviceVariable2) {
            Intrinsics.checkNotNullParameter(deviceVariable, "a");
            Intrinsics.checkNotNullParameter(deviceVariable2, "b");
            return deviceVariable.getCode() == deviceVariable2.getCode();
        }

        @Override 
        public boolean areContentsTheSame(DeviceVariable deviceVariable, DeviceVariable deviceVariable2) {
            Intrinsics.checkNotNullParameter(deviceVariable, "a");
            Intrinsics.checkNotNullParameter(deviceVariable2, "b");
            // Delegates to DeviceVariable.equals, so every field that equals compares decides
            // whether the row is redrawn.
            return Intrinsics.areEqual(deviceVariable, deviceVariable2);
        }
    };
}
