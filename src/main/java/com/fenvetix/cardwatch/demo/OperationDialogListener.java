/*
 * Turns a tap in the operation menu into work on the chosen Bluetooth device. The label at the
 * tapped index is matched by its text. Physical unbind starts its own background thread. Every
 * other matched label is handed, with a task, to the fragment's openMobileAction, which connects
 * first when needed and then runs the task on the UI thread.
 */
package com.fenvetix.cardwatch.demo;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

class OperationDialogListener implements android.content.DialogInterface.OnClickListener {
    final DemoFragment fragment;
    final BluetoothDevice device;

    /**
     * Each dialog gets its own listener, bound to the device that was tapped when the dialog
     * opened.
     */
    OperationDialogListener(DemoFragment fragment, BluetoothDevice bluetoothDevice) {
        super();
        this.fragment = fragment;
        this.device = bluetoothDevice;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The switch uses the label string, not the index, so reordering actionNames changes
        // nothing here. For example, which 2 reads "创建安全域" and starts CreateSecurityDomainTask.
        switch (this.fragment.actionNames[which]) {
        case "物理解绑": {
            // This branch skips openMobileAction: it neither connects nor shows a dialog, and
            // unbinds through the swiper controller on a thread of its own.
            DemoFragment.unbindDeviceFor(this.fragment, this.device);
            break;
        }
        case "物理绑定(获取SeId)": {
            DemoFragment.access$4000(this.fragment, this.device, new ReadSeIdTask(this));
            break;
        }
        case "选择指定程序": {
            DemoFragment.access$4000(this.fragment, this.device, new SelectProgramNoOpTask(this));
            break;
        }
        case "卡空间信息": {
            // Each branch from here on differs only in its task, which runs once openMobileAction
            // finds a connection or ConnectDeviceHandler reports success.
            DemoFragment.access$4000(this.fragment, this.device, new QueryCardSpaceTask(this));
            break;
        }
        case "用户设备绑定获取应用列表": {
            DemoFragment.access$4000(this.fragment, this.device, new QueryAppListTask(this));
            break;
        }
        case "应用详情": {
            DemoFragment.access$4000(this.fragment, this.device, new QueryAppDetailTask(this));
            break;
        }
        case "业务订购": {
            DemoFragment.access$4000(this.fragment, this.device, new SubscribeServiceTask(this));
            break;
        }
        case "业务退订": {
            DemoFragment.access$4000(this.fragment, this.device, new UnsubscribeServiceTask(this));
            break;
        }
        case "创建安全域": {
            DemoFragment.access$4000(this.fragment, this.device, new CreateSecurityDomainTask(this));
            break;
        }
        case "删除安全域": {
            DemoFragment.access$4000(this.fragment, this.device, new DeleteSecurityDomainTask(this));
            break;
        }
        case "更新安全域的密钥": {
            DemoFragment.access$4000(this.fragment, this.device, new UpdateSecurityDomainKeyTask(this));
            break;
        }
        case "锁定应用": {
            DemoFragment.access$4000(this.fragment, this.device, new LockAppTask(this));
            break;
        }
        case "解锁应用": {
            DemoFragment.access$4000(this.fragment, this.device, new UnlockAppTask(this));
            break;
        }
        case "更新应用": {
            DemoFragment.access$4000(this.fragment, this.device, new UpdateAppTask(this));
            break;
        }
        case "锁定安全域": {
            DemoFragment.access$4000(this.fragment, this.device, new LockSecurityDomainTask(this));
            break;
        }
        case "解锁安全域": {
            DemoFragment.access$4000(this.fragment, this.device, new UnlockSecurityDomainTask(this));
            break;
        }
        case "业务迁出": {
            DemoFragment.access$4000(this.fragment, this.device, new MigrateServiceOutTask(this));
            break;
        }
        case "业务迁入": {
            DemoFragment.access$4000(this.fragment, this.device, new MigrateServiceInTask(this));
            break;
        }
        case "个人化数据管理": {
            DemoFragment.access$4000(this.fragment, this.device, new ManagePersonalizationDataTask(this));
            break;
        }
        case "绑定用户": {
            // The user-binding branches use two paths. Binding runs an APDU flow, while unbinding,
            // listing and querying send server requests whose replies are logged through
            // MyHttpEvent.
            DemoFragment.access$4000(this.fragment, this.device, new BindUserTask(this));
            break;
        }
        case "解绑用户": {
            DemoFragment.access$4000(this.fragment, this.device, new UnbindUserTask(this));
            break;
        }
        case "用户绑定关系列表": {
            DemoFragment.access$4000(this.fragment, this.device, new ListUserBindingsTask(this));
            break;
        }
        case "用户绑定关系查询": {
            DemoFragment.access$4000(this.fragment, this.device, new QueryUserBindingTask(this));
            break;
        }
        case "第三方TSM应用下载检查": {
            DemoFragment.access$4000(this.fragment, this.device, new CheckThirdPartyDownloadTask(this));
            break;
        }
        case "第三方应用删除检查": {
            DemoFragment.access$4000(this.fragment, this.device, new CheckThirdPartyDeleteTask(this));
            break;
        }
        case "已下载列表": {
            DemoFragment.access$4000(this.fragment, this.device, new QueryDownloadedListTask(this));
            break;
        }
        case "安全域列表": {
            DemoFragment.access$4000(this.fragment, this.device, new QuerySecurityDomainListTask(this));
            break;
        }
        // A label with no matching case is ignored, with no console message.
        default:
            break;
        }
    }
}
