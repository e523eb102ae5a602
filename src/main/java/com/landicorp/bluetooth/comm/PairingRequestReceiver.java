/*
 * Handles pairing-request and bond-state broadcasts, but only for the device held in the static
 * BluetoothCommManager.connectedDevice; anything else is logged and dropped. A pairing request
 * marks manager.pairing, may hand a received passkey to sharedCallback on a new thread, then
 * answers through BluetoothReflect using manager.pinCode when manager.connected is set, or the
 * last four characters of the device name when only autoReconnect is set. A bond-state change
 * stores the state in bondRetryCount and either opens pairCondition or retries createBond. The
 * receiver and the manager share pairing, bondAttempts, bondRetryCount, userAborted and
 * pairCondition, so the manager's waiting logic depends on the order in which this code sets and
 * opens them.
 */
package com.landicorp.bluetooth.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PairingRequestReceiver extends BroadcastReceiver{

    /**
     * Manager whose instance fields this receiver reads and writes; the static connectedDevice,
     * sharedCallback and sharedCounter are reached through the class instead.
     */
    final BluetoothCommManager manager;

    PairingRequestReceiver(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onReceive(final Context context, Intent intent) {
        //配对过程中使用Intent回传过程信息
        LogUtil2.error("BluetoothCommManager","receive PairingRequest Broadcast:" + intent.getAction());
        // The device extra may be absent, giving null; such broadcasts are only logged and
        // otherwise ignored.
        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (device == null) {
            LogUtil2.warn("BluetoothCommManager", "device is null");
        }else{
            LogUtil2.error("BluetoothCommManager", "BluetoothDevice=" + device);

            LogUtil2.error("BluetoothCommManager", "btDeviceCmp=" + BluetoothCommManager.connectedDevice);
            // A null connectedDevice means no device is being opened, so the broadcast is dropped
            // without touching any manager state.
            if (BluetoothCommManager.connectedDevice == null) {
                LogUtil2.error("BluetoothCommManager", "btDeviceCmp==null,user close, so exit");
            }else{
                // Broadcasts for any device other than connectedDevice, compared with equals, are
                // dropped here.
                if (!BluetoothCommManager.connectedDevice.equals(device)){
                    LogUtil2.error("BluetoothCommManager", "BluetoothDevice is not equal last,exit");
                }else{
                    LogUtil2.warn("BluetoothCommManager", "BluetoothDevice equal last,coutinue...");
                    // Only the pairing-request and bond-state-changed actions are handled; any
                    // other action passes through with no effect.
                    if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                        LogUtil2.warn("BluetoothCommManager", "PairingRequest");
                        // Set before any answer is attempted; the BOND_NONE branch reads it to
                        // decide between retrying createBond and giving up, and this receiver only
                        // ever sets it to true.
                        manager.pairing = true;
                        // A missing variant comes back as BluetoothDevice.ERROR, which matches
                        // none of the cases 0 to 5 below and ends in the "Incorrect pairing type"
                        // log when a key source is active.
                        int type = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR);
                        LogUtil2.warn("BluetoothCommManager", "Pair type=" + type);
                        // The literal 4 is accepted alongside
                        // PAIRING_VARIANT_PASSKEY_CONFIRMATION, so both variants report their
                        // passkey to sharedCallback.
                        if (type == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION || type == 4) {
                            // The passkey is looked up under this extra name first, and only if
                            // that yields ERROR under EXTRA_PAIRING_KEY.
                            int intPass = intent.getIntExtra("android.bluetooth.device.extra.PASSKEY", BluetoothDevice.ERROR);
                            if (intPass == BluetoothDevice.ERROR) {
                                LogUtil2.warn("BluetoothCommManager", "android.bluetooth.device.extra.PASSKEY--Invalid ConfirmationPasskey received");
                                intPass = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, BluetoothDevice.ERROR);
                                if (intPass == BluetoothDevice.ERROR) {
                                    LogUtil2.warn("BluetoothCommManager", "android.bluetooth.device.extra.PAIRING_KEY--Invalid ConfirmationPasskey received");
                                } else {
                                    // Zero-pads to six digits, so 1234 becomes "001234"; the
                                    // string is only logged, while the callback receives the raw
                                    // int.
                                    String strPasskey = String.format("%06d", intPass);
                                    LogUtil2.warn("BluetoothCommManager", "strPasskey=" + strPasskey);
                                    if (BluetoothCommManager.sharedCallback != null) {
                                        // The thread below reads sharedCounter when it runs rather
                                        // than a captured value, so the number must be stored here
                                        // before start().
                                        BluetoothCommManager.sharedCounter = intPass;
                                        // A separate thread keeps the onPasskey callback off the
                                        // thread that is running onReceive.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                BluetoothCommManager.sharedCallback.onPasskey(1,BluetoothCommManager.sharedCounter);
                                            }
                                        }.start();
                                    } else {
                                        LogUtil2.warn("BluetoothCommManager", "passkeyCb=null");
                                    }
                                }
                            } else {
                                // Same handling as the fallback branch, reached when the first
                                // extra already held a passkey.
                                String strPasskey = String.format("%06d", intPass);
                                LogUtil2.warn("BluetoothCommManager", "strPasskey=" + strPasskey);
                                if (BluetoothCommManager.sharedCallback != null) {
                                    BluetoothCommManager.sharedCounter = intPass;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            BluetoothCommManager.sharedCallback.onPasskey(1,BluetoothCommManager.sharedCounter);
                                        }
                                    }.start();
                                } else {
                                    LogUtil2.warn("BluetoothCommManager", "passkeyCb=null");
                                }
                            }
                        }

                        final int type2 = type;
                        try {
                            // Picks the key source: connected uses manager.pinCode, otherwise
                            // autoReconnect uses the device-name suffix, otherwise no answer is
                            // sent at all.
                            if (manager.connected) {
                                // Used only by the PIN, passkey and out-of-band variants; the
                                // confirmation variants ignore it.
                                String strPassKey = manager.pinCode;
                                LogUtil2.warn("BluetoothCommManager", "needSetpin=true--user ready setpin");
                                //                  除了最后一个参数外，都是用来确定蓝牙设备
                                if (type2 == 0) // PAIRING_VARIANT_PIN
                                {
                                    // Variant 0 passes the key to BluetoothReflect.createBond; a
                                    // false result is only logged and no other step reacts to it.
                                    if (!BluetoothReflect.createBond(device.getClass(), device, strPassKey)) {
                                        LogUtil2.error("BluetoothCommManager", "setPin fail");
                                    }
                                } else if (type2 == 1) // PAIRING_VARIANT_PASSKEY
                                {
                                    // Variant 1 passes the same key string to setPasskey; failure
                                    // is only logged.
                                    if (!BluetoothReflect.setPasskey(device.getClass(), device, strPassKey)) {
                                        LogUtil2.error("BluetoothCommManager", "setPasskey fail");
                                    }
                                } else if (type2 == 2) // PAIRING_VARIANT_PASSKEY_CONFIRMATION
                                {
                                    // Variants 2 and 3 both confirm with true and do not use the
                                    // key; variant 4 deliberately sends nothing.
                                    if (!BluetoothReflect.setPairingConfirmation(device.getClass(), device, true))// 跟交易密码无关，只是做配对确认
                                    {
                                        LogUtil2.error("BluetoothCommManager", "setPairingConfirmation fail");
                                    }
                                } else if (type2 == 3)
                                {
                                    if (!BluetoothReflect.setPairingConfirmation(device.getClass(), device, true))
                                    {
                                        LogUtil2.error("BluetoothCommManager", "setPairingConfirmation fail");
                                    }
                                } else if (type2 == 4)
                                {
                                    // 此类型不做处理
                                } else if (type2 == 5)
                                {
                                    // Variant 5 passes the key string to setRemoteOutOfBandData;
                                    // failure is only logged.
                                    if (!BluetoothReflect.setRemoteOutOfBandData(device.getClass(), device, strPassKey))
                                    {
                                        LogUtil2.error("BluetoothCommManager", "setRemoteOutOfBandData fail");
                                    }
                                } else {
                                    // Any other value, including the ERROR default from a missing
                                    // extra, gets no answer.
                                    LogUtil2.error("BluetoothCommManager", "Incorrect pairing type received");
                                }
                            }else {
                                // Without connected or autoReconnect the request is left
                                // unanswered, and only a log line records it.
                                if (manager.autoReconnect) {

                                    String devName = device.getName();
                                    // Takes the last four characters, so a name "Reader-A1B2"
                                    // gives "A1B2"; a name shorter than four characters or a null
                                    // name throws, which the catch below swallows.
                                    String strPassKey = devName.substring(devName.length() - 4);
                                    //否则设成设备名称的最后四位

                                    LogUtil2.warn("BluetoothCommManager", "defaultNeedSetpin=true--ready setpin");
                                    //                  除了最后一个参数外，都是用来确定蓝牙设备
                                    if (type2 == 0) // PAIRING_VARIANT_PIN
                                    {
                                        if (!BluetoothReflect.createBond(device.getClass(), device, strPassKey)) {
                                            LogUtil2.error("BluetoothCommManager", "setPin fail");
                                        }
                                    } else if (type2 == 1) // PAIRING_VARIANT_PASSKEY
                                    {
                                        if (!BluetoothReflect.setPasskey(device.getClass(), device, strPassKey)) {
                                            LogUtil2.error("BluetoothCommManager", "setPasskey fail");
                                        }
                                    } else if (type2 == 2) // PAIRING_VARIANT_PASSKEY_CONFIRMATION
                                    {
                                        if (!BluetoothReflect.setPairingConfirmation(device.getClass(), device, true))// 跟交易密码无关，只是做配对确认
                                        {
                                            LogUtil2.error("BluetoothCommManager", "setPairingConfirmation fail");
                                        }
                                    } else if (type2 == 3)
                                    {
                                        if (!BluetoothReflect.setPairingConfirmation(device.getClass(), device, true))
                                        {
                                            LogUtil2.error("BluetoothCommManager", "setPairingConfirmation fail");
                                        }
                                    } else if (type2 == 4)
                                    {
                                        // 此类型不做处理
                                    } else if (type2 == 5)
                                    {
                                        if (!BluetoothReflect.setRemoteOutOfBandData(device.getClass(), device, strPassKey))
                                        {
                                            LogUtil2.error("BluetoothCommManager", "setRemoteOutOfBandData fail");
                                        }
                                    } else {
                                        LogUtil2.error("BluetoothCommManager", "Incorrect pairing type received");
                                    }
                                } else {
                                    LogUtil2.warn("BluetoothCommManager", "defaultNeedSetpin=false--not setpin");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the reflection calls or the name handling is
                            // logged here; the broadcast is not retried and no manager state is
                            // reset.
                            LogUtil2.warn("BluetoothCommManager", "PAIRING failed");
                            e.printStackTrace();
                        }
                    } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                        LogUtil2.warn("BluetoothCommManager", "ACTION_BOND_STATE_CHANGED--device.getBondState()=" + device.getBondState());
                        // The switch re-reads the bond state rather than the broadcast's extras;
                        // states outside these three cases change nothing.
                        switch (device.getBondState()) {
                            case BluetoothDevice.BOND_BONDING:
                                LogUtil2.warn("BluetoothCommManager", "BOND_BONDING--is bonding......");
                                // bondRetryCount receives the bond-state constant itself, not a
                                // count, in every case below.
                                manager.bondRetryCount = BluetoothDevice.BOND_BONDING;
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                LogUtil2.warn("BluetoothCommManager", "BOND_BONDED--finish bonding");
                                manager.bondRetryCount = BluetoothDevice.BOND_BONDED;
                                // Opened only if the manager has already created pairCondition; a
                                // null condition means the BONDED state is recorded but nothing is
                                // opened.
                                if (manager.pairCondition != null) {
                                    manager.pairCondition.open();
                                    LogUtil2.warn("BluetoothCommManager", "BOND_BONDED--mSetupBondCondition.open");
                                }
                                break;
                            case BluetoothDevice.BOND_NONE:
                                LogUtil2.warn("BluetoothCommManager", "BOND_NONE--no bonded");
                                manager.bondRetryCount = BluetoothDevice.BOND_NONE;
                                // When the user aborted, the failed bond is not retried and the
                                // condition is opened at once.
                                if (manager.userAborted) {
                                    LogUtil2.warn("BluetoothCommManager", "BOND_NONE--no bonded--isBreakOpenProcess=" + manager.userAborted);
                                    if (manager.pairCondition != null) {
                                        manager.pairCondition.open();
                                        LogUtil2.warn("BluetoothCommManager", "BOND_NONE--mSetupBondCondition.open");
                                    }
                                } else {
                                    LogUtil2.warn("BluetoothCommManager", "BOND_NONE--no bonded--isBreakOpenProcess=" + manager.userAborted);
                                    try {
                                        // Blocks onReceive for one second before pairing is read;
                                        // an interrupt only prints its stack trace and the checks
                                        // continue.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    LogUtil2.warn("BluetoothCommManager", "BOND_NONE--no bonded--pairing=" + manager.pairing);
                                    // With no pairing request seen, createBond is retried while
                                    // bondAttempts is below 6: starting from 0, six BOND_NONE
                                    // broadcasts each trigger a retry, and the seventh opens
                                    // pairCondition; this receiver never resets the counter.
                                    if (!manager.pairing) {
                                        LogUtil2.warn("BluetoothCommManager", "BOND_NONE--no bonded--creatBondCount=" + manager.bondAttempts);
                                        if (manager.bondAttempts < 6) {
                                            try {
                                                LogUtil2.warn("BluetoothCommManager", "BOND_NONE--no bonded--createBond again...");
                                                // The count rises before the call, so a createBond
                                                // that throws or returns false still uses up one
                                                // attempt.
                                                manager.bondAttempts += 1;
                                                // The retry uses manager.remoteDevice and the
                                                // two-argument createBond, not the broadcast's
                                                // device and key.
                                                if (!BluetoothReflect.createBond(manager.remoteDevice.getClass(), manager.remoteDevice)) {
                                                    LogUtil2.error("BluetoothCommManager", "ClsUtils.createBond fail in bluetoothPairingRequest BroadcastReceiver()");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtil2.error("BluetoothCommManager", "BOND_NONE--no bonded--ClsUtils.createBond Exception e");
                                            }
                                        } else {
                                            if (manager.pairCondition != null) {
                                                manager.pairCondition.open();
                                                LogUtil2.warn("BluetoothCommManager", "BOND_NONE--mSetupBondCondition.open");
                                            }
                                        }
                                    } else {
                                        // A pairing request was already seen, so the bond failure
                                        // is treated as final and the condition is opened without
                                        // retrying.
                                        LogUtil2.warn("BluetoothCommManager", "BOND_NONE--no bonded--pairing, no createBond again");
                                        if (manager.pairCondition != null) {
                                            manager.pairCondition.open();
                                            LogUtil2.warn("BluetoothCommManager", "BOND_NONE--mSetupBondCondition.open");
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
    }
}
