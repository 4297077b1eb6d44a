package ru.fenrivik.hartmobile.ui;

import androidx.recyclerview.widget.DiffUtil;

import q2.a_2;

import ru.fenrivik.hartmobile.protocol.DeviceVariable;

public final class DeviceVariablesFragmentKt {
    /**
     * Items are matched by variable code; contents compare by equality, so a changed value with
     * the same code is rebound in place rather than added as a new row.
     */
    static final DiffUtil.ItemCallback<DeviceVariable> DIFF = new DiffUtil.ItemCallback<DeviceVariable>() {
        @Override 
        public boolean areItemsTheSame(DeviceVariable deviceVariable, DeviceVariable deviceVariable2) {
            a_2.x("a", deviceVariable);
            a_2.x("b", deviceVariable2);
            return deviceVariable.getCode() == deviceVariable2.getCode();
        }

        @Override 
        public boolean areContentsTheSame(DeviceVariable deviceVariable, DeviceVariable deviceVariable2) {
            a_2.x("a", deviceVariable);
            a_2.x("b", deviceVariable2);
            return a_2.g(deviceVariable, deviceVariable2);
        }
    };
}
