package com.fenvetix.cardwatch.demo;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

/**
 * Maps the chosen dialog item to an action for the selected device.
 */
class OperationDialogListener implements android.content.DialogInterface.OnClickListener {
    final DemoFragment fragment;
    final BluetoothDevice device;

    OperationDialogListener(DemoFragment fragment, BluetoothDevice bluetoothDevice) {
        super();
        this.fragment = fragment;
        this.device = bluetoothDevice;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Dispatches on the label text, not on the index, so the order of actionNames can change
        // freely. A label with no matching case falls to default and does nothing.
        switch (this.fragment.actionNames[i]) {
        case "物理解绑": {
            // Unbinding does not need an open connection, so it skips openMobileAction.
            DemoFragment.access$3900(this.fragment, this.device);
            break;
        }
        case "物理绑定(获取SeId)": {
            // Every other action first goes through openMobileAction, which connects if needed and
            // then runs the Runnable on the UI thread.
            DemoFragment.access$4000(this.fragment, this.device, new ReadSeIdTask(this));
            break;
        }
        case "选择指定程序": {
            DemoFragment.access$4000(this.fragment, this.device, new SelectProgramNoOpTask(this));
            break;
        }
        case "卡空间信息": {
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
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$6(this));
            break;
        }
        case "业务退订": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$7(this));
            break;
        }
        case "创建安全域": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$8(this));
            break;
        }
        case "删除安全域": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$9(this));
            break;
        }
        case "更新安全域的密钥": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$10(this));
            break;
        }
        case "锁定应用": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$11(this));
            break;
        }
        case "解锁应用": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$12(this));
            break;
        }
        case "更新应用": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$13(this));
            break;
        }
        case "锁定安全域": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$14(this));
            break;
        }
        case "解锁安全域": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$15(this));
            break;
        }
        case "业务迁出": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$16(this));
            break;
        }
        case "业务迁入": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$17(this));
            break;
        }
        case "个人化数据管理": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$18(this));
            break;
        }
        case "绑定用户": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$19(this));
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
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$23(this));
            break;
        }
        case "第三方应用删除检查": {
            DemoFragment.access$4000(this.fragment, this.device, new DemoFragment$3$24(this));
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
        default:
            break;
        }
    }
}
