/*
 * Enum of the three Bluetooth bond states, each holding the platform bond code it stands for.
 */
package com.test.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Bond state of a remote device, one constant for each BluetoothDevice bond code.
 */
public enum BOND_STATE {
    BOND_NONE(BluetoothDevice.BOND_NONE),
    BOND_BONDING(BluetoothDevice.BOND_BONDING),
    BOND_BONDED(BluetoothDevice.BOND_BONDED);

    private final int bondState;

    BOND_STATE(int bondState) {
        this.bondState = bondState;
    }

    /**
     * Returns the constant for a BluetoothDevice bond code, or null for any other value.
     */
    public static BOND_STATE fromBondState(int bondState) {
        // Linear scan over the three constants. A code such as BluetoothDevice.ERROR returns null,
        // which the receiver uses to drop the broadcast.
        for (BOND_STATE state : values()) {
            if (state.bondState == bondState) {
                return state;
            }
        }
        return null;
    }
}
