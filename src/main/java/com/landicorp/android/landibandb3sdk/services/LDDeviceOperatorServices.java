/*
 * Runs as a sticky Android service that owns one BandDeviceService and exposes it to client
 * processes through a Messenger. MessageHandler2 routes each request Message to one method here,
 * which calls the device controller and replies to the request's replyTo with a fixed what code.
 * Connection state is held in connectedAddress, bleState, connecting, reconnectEnabled and
 * apduRunning, and each change of bleState is broadcast. Phone, SMS, notification and Bluetooth
 * receivers registered in onCreate post reconnects (what 112) and reminders (113 to 115) to the
 * same handler, so device calls run one at a time on the handler's thread.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.landicorp.android.landibandb3sdk.LDBLEStateReceiver;
import com.landicorp.android.landibandb3sdk.bean.LDAlarmClockRecord;
import com.landicorp.android.landibandb3sdk.bean.LDCalCalorieParameter;
import com.landicorp.android.landibandb3sdk.bean.LDCardScriptFile;
import com.landicorp.android.landibandb3sdk.bean.LDDeviceInfo;
import com.landicorp.android.landibandb3sdk.bean.LDPersonalInfo;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;
import com.landicorp.android.landibandb3sdk.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.landibandb3sdk.openmobileapi.service.SmartcardService;
import com.landicorp.android.landibandb3sdk.services.command.BleResultState;
import com.landicorp.android.landibandb3sdk.services.command.StringTriple;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * A bound and started service: startService keeps it alive, and bindService hands the client the
 * Messenger binder from onBind.
 */
public class LDDeviceOperatorServices extends Service {

    private BandDeviceService deviceController;

    /**
     * Shared by every instance in the process. setBtSpeed applies a speed marked automatic only
     * while this is true; a request not marked automatic is applied regardless of it.
     */
    static public  boolean allowBtSpeedChange=true;

    /**
     * Cleared only by setReconnectFlag (what 999) and set back to true by every connectDevice
     * result and every successful reconnect; reconnectDevice does nothing while it is false.
     */
    boolean reconnectEnabled = true;
    /**
     * Cached adapter state. initBluetooth and isBluetoothEnabled refresh it; reconnectDevice reads
     * the cached value as is, while connectDevice refreshes it first through isBluetoothEnabled.
     */
    boolean bluetoothEnabled = false;

    /**
     * Created in initComponents on the thread running onCreate; every client request and every
     * internal reconnect or reminder message is processed on it in queue order.
     */
    private MessageHandler2 handler;
    private Messenger messenger;

    IncomingCallListener phoneListener;
    private String defaultText="";
    /**
     * Time in ms of the last notification that passed the one-second throttle in onNotification; 0
     * lets the first notification through.
     */
    long lastNotificationTime=0;

    private NotificationMessageListener notificationListener;
    private LDNotificationMessageReceiver notificationReceiver;
    private PhoneStateReceiver broadcastReceiver;
    private LDSMSReceiver smsReceiver;
    private BroadcastReceiver packageBroadcastReceiver;

    private LDBlueToothStateReceiver bluetoothStateReceiver;
    private LDBLEStateReceiver bleStateReceiver;
    /**
     * True from the start of updateFirmware until the update listener reports an error or
     * completion; while it is set the four send*Remind methods build and post nothing.
     */
    boolean firmwareUpdating=false;
    private com.landicorp.android.landibandb3sdk.StateListener bleStateListener;
    private Intent smartcardIntent;

    /**
     * Set by handleBtEvent (what 888). When false, execApdu repairs a dead link itself by a sync
     * reconnect and resend, and a BLE drop during an APDU does not trigger the automatic
     * reconnect.
     */
    boolean   btEventEnabled=true;

    /**
     * Address used for connect, reconnect and APDU retry. While it is null requestReconnect queues
     * nothing, so clearing it in disconnectDevice stops automatic reconnection.
     */
    String connectedAddress;
    public LDDeviceOperatorServices() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // reloads the saved address and reconnects on its own.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach the service only through this Messenger's binder; null is returned if
        // initComponents has not yet created it.
        return messenger==null ? null: messenger.getBinder();
    }
    /**
     * Last connection state; broadcastBleState puts it in every state broadcast, and connectDevice
     * reads it to decide whether a live link must be dropped.
     */
    BleResultState bleState;

    /**
     * Guards against overlapping connection attempts. Set before deviceController.connectDevice is
     * called and cleared in its callback, by the BLE drop listener, or after a failed APDU
     * reconnect.
     */
    boolean connecting =false;

    /**
     * True while execApdu is exchanging data with the SE slot; the BLE state listener reads it to
     * decide whether to start its own reconnect.
     */
    boolean apduRunning=false;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("LDDeviceOperatorService","onCreate dev ver is 1.01.06");

        // The handler must exist before requestReconnect below posts to it, and the receivers
        // registered here may post reminders to it at once.
        initComponents();

        //实例化管理器
        connectionManager = BleAddressStore.getInstance(getApplicationContext());

        //加载数据
        String connectedAddress = connectionManager.loadAddress();

        // A saved address means a band was connected before the service last stopped. The
        // reconnect is queued with no delay, so reconnectDevice runs on the handler after onCreate
        // returns.
        if(connectedAddress!=null){
            this.connectedAddress = connectedAddress;


            requestReconnect(0);
        }
    }

    /**
     * Persists the address of the last successful connection; written by the connect and reconnect
     * callbacks, read by onCreate and connectDevice, cleared by disconnectDevice.
     */
    BleAddressStore connectionManager;
    private void initComponents() {
        // The handler gets only a weak reference, so messages still queued do not keep a destroyed
        // service reachable.
        handler = new MessageHandler2(new WeakReference(this));
        messenger = new Messenger(handler);
        initBluetooth();
        initDeviceController();

        registerPhoneAndSmsReceivers();
        startSmartcardService();
    }

    private void startSmartcardService() {
        smartcardIntent = new Intent(this, SmartcardService.class);
        startService(smartcardIntent);
    }

    private void initBluetooth(){
        BluetoothAdapter btAdapter =BluetoothAdapter.getDefaultAdapter();
        if(null!=btAdapter){
            bluetoothEnabled  = btAdapter.getState()== BluetoothAdapter.STATE_ON ;
        }
        // Starts as disconnected whatever the adapter state; only connect and reconnect results
        // and the drop listener move it on.
        bleState=BleResultState.BLE_RESULT_STATE_DISCONNECT;

        registerBleReceivers();

    }
    private void registerBleReceivers() {
         // Runs when the com.landicorp.bleBroadcast action arrives for a dropped BLE link. With bt
         // event callbacks off and an APDU running, the drop is only logged, since execApdu
         // reconnects itself. Otherwise the state becomes RECONNECT_DISCONNECT and is broadcast,
         // connecting is reset so a new attempt is not blocked by one that will never call back,
         // and a reconnect is queued 2000 ms later.
         bleStateListener  =         new com.landicorp.android.landibandb3sdk.StateListener() {
            @Override
            public void onStateChanged() {

               if(!btEventEnabled&&apduRunning){

                   Log.e("LDDeviceOperatorService","disconnect not autoReconnect when isApduExecing:"+apduRunning);
               }else {
                   bleState = BleResultState.BLE_RESULT_STATE_RECONNECT_DISCONNECT;
                   connecting = false;
                   broadcastBleState();

                   requestReconnect(2000);
               }

            }
        };
        bleStateReceiver =new LDBLEStateReceiver();

        bleStateReceiver.setListener(bleStateListener);
        //监听ble连接断开
        getApplicationContext().registerReceiver(bleStateReceiver,new IntentFilter("com.landicorp.bleBroadcast"));

        // Adapter on and off changes are passed to ServiceBluetoothStateListener, which is given
        // this service.
        bluetoothStateReceiver = new LDBlueToothStateReceiver();
        bluetoothStateReceiver.setListener(new ServiceBluetoothStateListener(this));
        getApplicationContext().registerReceiver(bluetoothStateReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));


    }




    /**
     * Refreshes the cached bluetoothEnabled as a side effect; false when the device has no
     * Bluetooth adapter at all.
     */
    public boolean isBluetoothEnabled(){
        BluetoothAdapter btAdapter =BluetoothAdapter.getDefaultAdapter();
        bluetoothEnabled  = btAdapter!=null && btAdapter.getState()== BluetoothAdapter.STATE_ON ;
        return bluetoothEnabled;
    }
    private void initDeviceController() {
        deviceController = new BandDeviceService(getApplicationContext());
    }
    /**
     * Queues what 112 (reconnectDevice) with the current address after timeDelay ms. Any pending
     * 112 is removed first, so calls with 2000 and then 5000 leave only the second one waiting;
     * with no address nothing is queued.
     */
    void requestReconnect(int timeDelay){

        Message message = Message.obtain(null,112);
        Bundle bundle=new Bundle();
        bundle.putString("KEY_ADDRESS",connectedAddress);
        message.setData(bundle);
        if(connectedAddress!=null){
            Log.e("LDDeviceOperatorService","requestReconnect time delay"+timeDelay);
            handler.removeMessages(112);
            handler.sendMessageDelayed(message,timeDelay);
        }

    }

    private void registerPhoneAndSmsReceivers() {
        phoneListener = new IncomingCallListener(this);
        //启动监听
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);


        //监听手机电话状态改变
        broadcastReceiver = new PhoneStateReceiver();
        // Each PHONE_STATE or NEW_OUTGOING_CALL broadcast registers phoneListener with
        // TelephonyManager for call-state events again.
        broadcastReceiver.setListener(new CallStateListener() {
            @Override
            public void onPhoneStateChanged() {
                ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        });
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.PHONE_STATE");
        iFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        getApplicationContext().registerReceiver(broadcastReceiver, iFilter);

        //监听短信
        smsReceiver = new LDSMSReceiver();
        // Each received SMS becomes a band reminder through sendSmsRemind, which drops it while
        // firmware is updating.
        smsReceiver.setCallback(new LDSMSReceiver.SmsCallback() {
            @Override
            public void onSmsReceived(String senderPhone, String messageBody) {
                sendSmsRemind(senderPhone,messageBody);
            }
        });
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        getApplicationContext().registerReceiver(smsReceiver, smsFilter);

        //监听微信QQ微博通知
        notificationListener=new NotificationMessageListener() {
            @Override
            public void onNotification(Context context, Intent intent) {
                // The extra is a StringTriple of package name, type text and content; a missing
                // extra makes the callback do nothing.
                StringTriple  stringTriple= (StringTriple)intent.getSerializableExtra("LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION");
                if(stringTriple!=null){
                    String packageName= stringTriple.getFirst();
                    String type=stringTriple.getSecond();
                    String content = stringTriple.getThird();

                    // Throttle of one notification per 1000 ms. With arrivals at 0, 400 and 1100
                    // ms the first and third pass and the second is dropped. The timestamp is set
                    // before the package switch, so a notification from a package that is not
                    // forwarded still opens a new one-second window.
                    if( (System.currentTimeMillis()-lastNotificationTime)>=1000){
                    lastNotificationTime=System.currentTimeMillis();
                    // Three package names map to social message ids 0, 1 and 2 for
                    // sendSocialRemind; every other package, including the listed phone and SMS
                    // ones, sends nothing.
                    switch (packageName){

                        case "com.tencent.mobileqq":{
                            sendSocialRemind(0,type,content);
                        }break;

                        case "com.tencent.mm":{
                            sendSocialRemind(1,type,content);
                        }break;


                        case "com.sina.weibo":{
                            sendSocialRemind(2,type,content);
                        }break;

                        // 这些包不发送提醒
                        case "com.android.mms":
                        case "com.android.phone":
                        case "com.android.dialer":
                        case "com.android.incallui":
                        default:
                            break;
                    }
                    }

                }

            }

            @Override
            public void onRemoveNotification(Context context, Intent intent) {
                StringTriple  stringTriple= (StringTriple)intent.getSerializableExtra("LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION");
                if(stringTriple!=null){
                    String packageName= stringTriple.getFirst();
                    String type=stringTriple.getSecond();
                    String content = stringTriple.getThird();
                    // 移除的通知不转发给手环
                    switch (packageName) {
                        case "com.tencent.mobileqq":
                            break;
                        case "com.tencent.mm":
                            break;
                        case "com.android.phone":
                            break;
                        case "com.android.dialer":
                            break;
                        case "com.android.incallui":
                            break;
                        case "com.android.mms":
                            break;
                        case "com.sina.weibo":
                            break;
                        default:
                            break;
                    }
                }

            }
        };

        // Toggles the monitor component once at start; the package receiver below repeats the
        // toggle on every ACTION_PACKAGE_CHANGED broadcast.
        updateNotificationComponents();


        //监听package变化
        packageBroadcastReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotificationComponents();
            }
        };

        IntentFilter packageBroadcastFilter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
        getApplicationContext().registerReceiver(packageBroadcastReceiver,packageBroadcastFilter);

        // One receiver instance, built around notificationListener, is registered for both the
        // post and the remove notification actions.
        notificationReceiver = new LDNotificationMessageReceiver(notificationListener);
        getApplicationContext().registerReceiver(notificationReceiver,new IntentFilter("com.landicorp.ios.LD_NOTIFICATION_BROADCAST"));
        getApplicationContext().registerReceiver(notificationReceiver,new IntentFilter("com.landicorp.ios.LD_REMOVE_NOTIFICATION_BROADCAST"));

    }

    /**
     * Encodes a call reminder as [0][length][GBK bytes of callInfo] and posts it as what 113, so
     * applyCallRemind writes it on the handler thread. For "12345" the buffer is 7 bytes: 0, 5,
     * then the five digit bytes. If GBK is not supported the text is empty and the buffer is [0,
     * 0]. The length is masked to one byte, so text of 256 bytes would store 0.
     */
    public void sendCallRemind(String callInfo){
        if(!firmwareUpdating){
        String phoneNumber=callInfo;
        byte[] phoneNumberBytes=new byte[0];
        try {
            phoneNumberBytes  = (phoneNumber).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int phoneNumberLength=phoneNumberBytes.length;

        ByteBuffer byteBuffer=ByteBuffer.allocate(phoneNumberLength+2);
        byteBuffer.put((byte)(0&0xFF));
        byteBuffer.put( (byte)(phoneNumberLength&0xFF));
        byteBuffer.put(phoneNumberBytes);

        byte[] callRemind = byteBuffer.array();
        Message callMessage = Message.obtain(null,113);
        Bundle callMessageBundle = callMessage.getData();
        callMessageBundle.putByteArray("KEY_SET_CALL_REMIND_PARAM",callRemind);
        callMessage.setData(callMessageBundle);
        sendDelayed(callMessage,0);
        }
    }


    /**
     * Sends the two-byte payload [msgId][0] through the same what 113 path as sendCallRemind, so
     * applyCallRemind writes it unchanged.
     */
    public void sendCallRemindStatus(byte msgId){
        if(!firmwareUpdating){
        ByteBuffer byteBuffer=ByteBuffer.allocate(2);
        byteBuffer.put(msgId);
        byteBuffer.put( (byte)(0&0xFF));

        byte[] callRemind = byteBuffer.array();
        Message callMessage = Message.obtain(null,113);
        Bundle callMessageBundle = callMessage.getData();
        callMessageBundle.putByteArray("KEY_SET_CALL_REMIND_PARAM",callRemind);
        callMessage.setData(callMessageBundle);
        sendDelayed(callMessage,0);
        }
    }

    /**
     * Builds "number content", leaving out a null part, encodes it as GBK and keeps at most 12
     * bytes. The payload is [length][bytes], posted as what 114 for applySmsRemind. Number "123"
     * with body "hi" gives "123 hi", 6 bytes, so the payload is 7 bytes starting with 6; a 20-byte
     * text is cut to 12 and the payload is 13 bytes.
     */
    public void sendSmsRemind(String phoneNumber,String smsContent){
        if(!firmwareUpdating){
            try {
                StringBuilder contentBuilder = new StringBuilder("");
                if (phoneNumber != null) {
                    contentBuilder.append(phoneNumber).append(" ");
                }

                if (smsContent != null) {
                    contentBuilder.append(smsContent);
                }

                byte[] contentBytes = contentBuilder.toString().getBytes("GBK");
                if (contentBytes.length > 12) {
                    contentBytes = Arrays.copyOf(contentBytes, 12);
                }

                int phoneNumberLength = contentBytes.length;

                ByteBuffer byteBuffer = ByteBuffer.allocate(phoneNumberLength + 1);

                byteBuffer.put((byte) (phoneNumberLength & 0xFF));
                byteBuffer.put(contentBytes);

                byte[] callRemind = byteBuffer.array();
                Message callMessage = Message.obtain(null, 114);
                Bundle callMessageBundle = callMessage.getData();
                callMessageBundle.putByteArray("KEY_SET_SMS_REMIND_PARAM", callRemind);
                callMessage.setData(callMessageBundle);
                sendDelayed(callMessage, 0);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Encodes the second argument followed by a space as GBK, capped at 12 bytes, into
     * [msgId][length][bytes] and posts it as what 115 for applySocialRemind. For msgId 1 and type
     * "abc" the text is "abc ", so the payload is 1, 4, then those four bytes. A null type gives
     * an empty text and the payload [msgId, 0].
     */
    public void sendSocialRemind(int msgId ,String phoneNumber,String smsContent){
        if(!firmwareUpdating){
        StringBuilder contentBuilder= new StringBuilder("");

        if(phoneNumber!=null){
            contentBuilder.append(phoneNumber).append(" ");
        }

        byte[] contentBytes=new byte[0];
        try {
            contentBytes = contentBuilder.toString().getBytes("GBK");
            if(contentBytes.length>12){
            contentBytes=Arrays.copyOf(contentBytes,12);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int phoneNumberLength=contentBytes.length;

        ByteBuffer byteBuffer=ByteBuffer.allocate(phoneNumberLength+2);
        byteBuffer.put((byte)(msgId&0xFF));
        byteBuffer.put( (byte)(phoneNumberLength&0xFF));
        byteBuffer.put(contentBytes);

        byte[] callRemind = byteBuffer.array();
        Message callMessage = Message.obtain(null,115);
        Bundle callMessageBundle = callMessage.getData();
        callMessageBundle.putByteArray("KEY_SET_SOCIAL_REMIND_PARAM",callRemind);
        callMessage.setData(callMessageBundle);
        sendDelayed(callMessage,0);
        }
    }
    /**
     * Reminder writes go through the handler rather than to deviceController directly, so they are
     * serialized with client requests on the same thread.
     */
    private void sendDelayed(Message msg,int delayTime){
        handler.sendMessageDelayed(msg,delayTime);
    }


    /**
     * Stores the client's bteventcbflag (false when the key is absent) and answers with an empty
     * message; see btEventEnabled for how the flag changes APDU and drop handling.
     */
    void handleBtEvent(Message message){
        btEventEnabled=  message.getData().getBoolean("bteventcbflag");
        try {
            Message replyMessage = Message.obtain();
            message.replyTo.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Getter and setter handlers share one shape: read the request Bundle, call deviceController,
     * reply to replyTo with a fixed what code. The request must carry a replyTo Messenger; a
     * RemoteException on sending is only printed. An absent int key reads as 0.
     */
    final void setTouchBackLightTime(Message message){
        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;
        Integer param=message.getData().getInt("KEY_TOUCHBACK_LIGHTTIME");
        deviceController.setTouchBackLightTime(param);
        replyMessage.what = 4188;
        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies 4189 with the controller's value under KEY_TOUCHBACK_LIGHTTIME, the same key the
     * setter reads.
     */
    final void getTouchBackLightTime(Message message){
        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;
        int result=    deviceController.getTouchBackLightTime();
        replyMessage.what = 4189;
        Bundle data=new Bundle();
        data.putInt("KEY_TOUCHBACK_LIGHTTIME",result);
        replyMessage.setData(data);
        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    final void setHandUpCtrlLightTime(Message message){
        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;
        Integer param=message.getData().getInt("KEY_SET_HANDUPCTRL_LIGHTTIME");
        deviceController.setHandUpBackLightTime(param);
        replyMessage.what = 4186;
        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * The reply key KEY_GET_HANDUPCTRL_LIGHTTIME differs from the setter's
     * KEY_SET_HANDUPCTRL_LIGHTTIME, so clients must read the GET name.
     */
    final void getHandUpCtrlLightTime(Message message){
        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;
        int result=    deviceController.getHandUpBackLightTime();
        replyMessage.what = 4187;
        Bundle data=new Bundle();
        data.putInt( "KEY_GET_HANDUPCTRL_LIGHTTIME" , result);
        replyMessage.setData(data);
        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getDisplayFlag(Message message){
        byte result= deviceController.getDisplayFlag();
        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;
        replyMessage.what = 4184;
        Bundle data=new Bundle();
        // This key string ends in spaces; a client must use exactly the same string, spaces
        // included, to read the value.
        data.putByte("KEY_GET_DISPLAYFLAG   ",result);
        replyMessage.setData(data);
        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turning this off stops reconnectDevice from acting until the next connectDevice result sets
     * it back to true; the reply is an empty message.
     */
    final void setReconnectFlag(Message message){
        reconnectEnabled = message.getData().getBoolean("reconnectFlag");
        try {
            message.replyTo.send(Message.obtain());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void setSysDormantTime(Message message){
        int[] result=  message.getData().getIntArray("KEY_SET_SYSDORMANTTIME");
        // Only an array of exactly three ints is passed on, as the three arguments in order; null
        // or any other length is skipped, yet reply 4183 is still sent.
        if(result!=null){
            if(result.length==3)
        deviceController.setSysDormantTime(result[0],result[1],result[2]);
        }
        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;

        replyMessage.what = 4183;

        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }
final void setDisplayFlag(Message message){
    // Key with trailing spaces, as in getDisplayFlag; a missing key yields byte 0 and that 0 is
    // still written to the band.
    byte result=  message.getData().getByte("KEY_SET_DISPLAYFLAG   ");
    deviceController.setDisplayFlag(result);
    Message replyMessage= Message.obtain();
    Messenger rspMessenger = message.replyTo;
    replyMessage.what = 4185;

    try {
        rspMessenger.send(replyMessage);
    } catch (RemoteException e) {
        e.printStackTrace();
    }
}

    final void setHandUpCtrl(Message message){
        // Key with trailing spaces; a missing key passes null to setHandUpCtrl.
        byte[] data  = message.getData().getByteArray("KEY_SET_HANDUPCTRL    ");

        deviceController.setHandUpCtrl(data);
        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;
        replyMessage.what = 4182;

        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


 final void getHandUpCtrl(Message message){
     // The reply key also ends in spaces and must be matched exactly by the client.
     byte[] data  = deviceController.getHandUpCtrl();
     Message replyMessage= Message.obtain();
     Messenger rspMessenger = message.replyTo;
     replyMessage.what = 4181;
     Bundle bundle = new Bundle();
     bundle.putByteArray("KEY_GET_HANDUPCTRL    " , data);
     replyMessage.setData(bundle);
     try {
         rspMessenger.send(replyMessage);
     } catch (RemoteException e) {
         e.printStackTrace();
     }
 }

    final void setNoonBreak(Message message){

        // Key padded with trailing spaces, matching the reply key in getNoonBreak.
        byte[] data  = message.getData().getByteArray("KEY_SET_NOONBREAK     ");


        deviceController.setNoonBreak(data);

        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;
        replyMessage.what = 4180;

        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    final void getNoonBreak(Message message){

        byte[] data  = deviceController.getNoonBreak();
        Message replyMessage= Message.obtain();
        Messenger rspMessenger = message.replyTo;
        replyMessage.what = 4179;

        Bundle bundle = new Bundle();
        bundle.putByteArray("KEY_GET_NOONBREAK     " , data);
        replyMessage.setData(bundle);


        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }










    final void setAppData(Message message){
        Message replyMessage= Message.obtain();
        replyMessage.what = 0;
        // Reads the same key name that getAppData uses for its reply.
        String param=message.getData().getString("KEY_GET_APPDATA");
        deviceController.setAppData(param);
        Messenger  rspMessenger  =message.replyTo;
        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getAppData(Message message){

        String appData=deviceController.getAppData();
        Message replyMessage= Message.obtain();
        replyMessage.what = 4240;
        Bundle data=new Bundle();
        data.putString("KEY_GET_APPDATA",appData);
        replyMessage.setData(data);
        Messenger  rspMessenger  =message.replyTo;
        try {
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    /**
     * putParcelableArrayList can marshal the records across processes only if every element is
     * Parcelable.
     */
    final void getHeartRateRecords(Message message){
        ArrayList records =deviceController.getHeartRateRecords();
        Messenger messenger=message.replyTo;
        Message replyMessage= Message.obtain();
        Bundle data = new Bundle();
        data.putParcelableArrayList("KEY_GET_HEART_RATE_RECORDS",records);
        replyMessage.setData(data);
        replyMessage.what = 4165;
        try {
            messenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replies the controller's delete result under KEY_CLEAR_HEART_RATE_RECORDS with what 4178.
     */
    final void clearHeartRateRecords(Message message){
        Messenger messenger=message.replyTo;
        boolean result =deviceController.deleteHeartRateRecords();
        Message replyMessage= Message.obtain();
        Bundle data = new Bundle();
        data.putBoolean("KEY_CLEAR_HEART_RATE_RECORDS",result);
        replyMessage.setData(data);
        replyMessage.what = 4178;
        try {
            messenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies 4176 with the controller's stop result; startRealtimeHeartRate below has the same
     * shape with 4169.
     */
    final void stopRealtimeHeartRate(Message message){
        Messenger messenger=message.replyTo;
        boolean result = deviceController.stopRealTimeHeartRate();
        try {
            Message replyMessage= Message.obtain();
            replyMessage.what = 4176;
            Bundle resultBundle = new Bundle();
            resultBundle.putBoolean("KEY_STOP_REALTIME_HEARTRATE",result);
            replyMessage.setData(resultBundle);
            messenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    final void startRealtimeHeartRate(Message message){
        Messenger messenger=message.replyTo;
        boolean result = deviceController.startRealTimeHeartRate();
        try {
            Message replyMessage= Message.obtain();
            replyMessage.what = 4169;
            Bundle resultBundle = new Bundle();
            resultBundle.putBoolean("KEY_START_REALTIME_HEARTRATE",result);
            replyMessage.setData(resultBundle);
            messenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    /**
     * Starts a client-requested connection and replies 4097 at once; the outcome arrives later as
     * a CONNECT_SUCCESS or CONNECT_FAILED broadcast. When a saved address exists and differs,
     * ignoring case, from the requested one, a live link is dropped first so the band is switched.
     * KEY_ADDRESS must be present in that case.
     */
    final void connectDevice(Message message){

        connectedAddress = message.getData().getString("KEY_ADDRESS");
        Messenger  rspMessenger  =message.replyTo;
        String oldAddress=connectionManager.loadAddress();
        if(oldAddress!=null){
            if(!connectedAddress.equalsIgnoreCase(oldAddress)){
                new StringBuilder("connect another device address：").append(connectedAddress);
                if(bleState==BleResultState.BLE_RESULT_STATE_CONNECT_SUCCESS|| bleState==BleResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_SUCCESS){
                    deviceController.disconnect();
                }
            }
        }


           // A request that arrives while another attempt runs still replaces connectedAddress but
           // starts nothing; it gets the 4097 reply like any other.
           if(!connecting){
               // The adapter is checked live here, unlike in reconnectDevice, so with Bluetooth
               // off the failure is broadcast at once.
               if(isBluetoothEnabled()){
                   connecting = true;
                   new StringBuilder("doConnectDevice").append(connectedAddress);
                   deviceController.connectDevice(connectedAddress, 6, 5, new BluetoothConnectListener() {
                       @Override
                       public void isConnected(boolean result, int reason) {
                           new StringBuilder("connect result:") .append(result).append(" code:").append(reason);

                           // Every result clears connecting and re-enables reconnects; only
                           // success stores the address, so after a restart onCreate reconnects to
                           // it.
                           connecting  =false;
                           reconnectEnabled=true;
                           if(result){
                               bleState = BleResultState.BLE_RESULT_STATE_CONNECT_SUCCESS;
                               connectionManager.saveAddress(connectedAddress);

                           }else {
                               bleState = BleResultState.BLE_RESULT_STATE_CONNECT_FAILED;
                           }
                           broadcastBleState();
                       }
                   });
               }else {
                   bleState=BleResultState.BLE_RESULT_STATE_CONNECT_FAILED;
                   broadcastBleState();
               }
           }


        //connecting等待蓝牙连接结果通知
        try {
            Message replyMessage= Message.obtain();
            replyMessage.what = 4097;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }



    /**
     * Internal target of what 112 from requestReconnect; it sends no reply. It acts only with an
     * address, reconnects enabled, no attempt running and cached bluetoothEnabled true. A failed
     * attempt broadcasts RECONNECT_CONNECT_FAILED and queues another try 5000 ms later, so retries
     * continue until one succeeds or a guard stops them; with Bluetooth off it fails once and
     * schedules nothing.
     */
    final void reconnectDevice(Message message){


        connectedAddress = message.getData().getString("KEY_ADDRESS");
        if(connectedAddress!=null){
            if(reconnectEnabled){
                if(!connecting){
                    if(bluetoothEnabled){
                        connecting=true;
                        new StringBuilder("do reconnect ").append(connectedAddress);
                        deviceController.connectDevice(connectedAddress, 32, 1, new BluetoothConnectListener() {
                            @Override
                            public void isConnected(boolean result, int reason) {
                                connecting=false;
                                new StringBuilder("reconnect result:").append(result).append(" code:").append(reason);
                                if(result){
                                    reconnectEnabled=true;
                                    bleState = BleResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_SUCCESS;
                                    connectionManager.saveAddress(connectedAddress);

                                    broadcastBleState();
                                }else {
                                    bleState= BleResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED;
                                    broadcastBleState();
                                    requestReconnect(5000);

                                }
                            }
                        });
                    }else {
                        bleState=BleResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED;
                        broadcastBleState();
                    }

                }

            }
        }
    }



    /**
     * Clearing both the stored and the current address stops automatic reconnection, since
     * requestReconnect then queues nothing. Reply 4098 is sent before the DISCONNECT broadcast; if
     * sending throws, the broadcast is skipped.
     */
    final void disconnectDevice(Message message){
        try {
            Messenger rspMessenger  =message.replyTo;
            deviceController.disconnect();
            connectionManager.clearAddress();
            connectedAddress=null;
            Message replyMessage= Message.obtain();
            replyMessage.what = 4098;
            rspMessenger.send(replyMessage);
            bleState=BleResultState.BLE_RESULT_STATE_DISCONNECT;
            broadcastBleState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the service's connectedAddress and replies false under KEY_CONNECT_DEVICE_SYNC_RESULT,
     * without calling the controller, when no address is set.
     */
    final void isConnectedSync(Message message){
        try {
            String connectedDeviceAddress=message.getData().getString("KEY_CONNECT_DEVICE_SYNC_PARAM_ADDRESS");
            boolean connectedResult;
            if(connectedAddress!=null){
                connectedResult = deviceController.connectDeviceSync(connectedAddress);
            }else {
                connectedResult=false;
            }
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what = 4157;
            replyMessage.getData().putBoolean("KEY_CONNECT_DEVICE_SYNC_RESULT",connectedResult);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    final void isConnected(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            boolean result = deviceController.isConnected();
            Message message2= Message.obtain();
            message2.what = 4156 ;
            message2.getData().putBoolean("KEY_IS_CONNNECT",result);

            rspMessenger.send(message2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * Replies 4099 with the controller's battery level under KEY_BATTERY.
     */
    final void getBattery(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            int battery=deviceController.getBatteryLevel();
            Message replyMessage= Message.obtain();
            replyMessage.what= 4099;
            Bundle bundle = replyMessage.getData();
            bundle.putInt("KEY_BATTERY",battery);
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }






    /**
     * The types array is passed as read, null when the key is absent; the reply is an empty
     * message with what 0.
     */
    final  void restoreFactory(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;

            int[] types =message.getData().getIntArray("KEY_RESTORE_FACTORY_TYPES");

                deviceController.restoreFactory(types);

            rspMessenger.send(Message.obtain());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }




    final void getDeviceInfo(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            LDDeviceInfo deviceInfo = deviceController.getDeviceInfo();
            Message replyMessage= Message.obtain();
            replyMessage.what=4100;
            Bundle bundle = replyMessage.getData();
            bundle.putParcelable("KEY_DEVICE_INFO",deviceInfo);
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * setClassLoader lets the Bundle, unparcelled from another process, find the SDK's own
     * Parcelable class; without it getParcelable fails to load the class.
     */
    final void calcCalorie(Message message){
        try {
            Bundle bundle= message.getData();
            bundle.setClassLoader(LDCalCalorieParameter.class.getClassLoader());
            LDCalCalorieParameter calorieParam = bundle.getParcelable("KEY_CALC_CALORIE_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            int cal = deviceController.calculateCalorie(calorieParam);
            Message replyMessage= Message.obtain();
            replyMessage.what=4101;
            Bundle bundle2 = replyMessage.getData();
            bundle2.putInt("KEY_GET_CALORIE",cal);
            replyMessage.setData(bundle2);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void findDevice(Message message){
        try {
            byte[] param =message.getData().getByteArray("KEY_FIND_DEVICE_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            deviceController.findBracelet(param);
            Message replyMessage= Message.obtain();
            replyMessage.what=4102;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    final void setDate(Message message){
        try {
            // The date travels as a Serializable, not a Parcelable, so no class loader is set
            // before reading it.
            Date date =(Date) message.getData().getSerializable("KEY_SET_DATE_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            deviceController.setSysTime(date);
            Message replyMessage= Message.obtain();
            replyMessage.what=4103;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void bindDevice(Message message){
        try {
            // The bind name is read with getSerializable and cast to String; bindDevice's boolean
            // result returns under KEY_BIND_DEVICE_RESULT with what 4104.
            String bindName =(String) message.getData().getSerializable("KEY_BIND_DEVICE_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            boolean bindResult  = deviceController.bindDevice(bindName);
            Message replyMessage= Message.obtain();
            replyMessage.what=4104;
            Bundle bundle=  replyMessage.getData();
            bundle.putBoolean("KEY_BIND_DEVICE_RESULT",bindResult);
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    final void setSportGoals(Message message){
        try {
            int sportGoals =message.getData().getInt("KEY_SET_SPORT_GOALS_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            deviceController.setSportTarget(sportGoals);
            Message replyMessage= Message.obtain();
            replyMessage.what=4105;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    final void getSportGoals(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            int sportGoals = deviceController.getSportTarget();
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putInt("KEY_GET_SPORT_GOALS_RESULT",sportGoals);
            replyMessage.what=4106;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    final void setSittingRemind(Message message){
        try {
            byte[] sittingRemind =message.getData().getByteArray("KEY_SET_SITTING_REMIND_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            deviceController.setSittingRemind(sittingRemind);
            Message replyMessage= Message.obtain();
            replyMessage.what=4107;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getSittingRemind(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            byte[] sittingRemind = deviceController.getSittingRemind();
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putByteArray("KEY_GET_SITTING_REMIND_RESULT",sittingRemind);
            replyMessage.what=4108;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the raw bytes of getRawTlvFor57151 unchanged under KEY_GET_SPORT_TAGS_RESULT; the
     * client parses them.
     */
    final void getSportTags(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            byte[] sportTags = deviceController.getRawTlvFor57151();
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putByteArray("KEY_GET_SPORT_TAGS_RESULT",sportTags);
            replyMessage.what=4109;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    final void getCurrentSportRecord(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            LDSportRecord sportRecord = deviceController.getSportRecord();
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putParcelable("KEY_GET_CURRENT_SPORT_RECORD_RESULT",sportRecord);
            replyMessage.what=4110;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getStepSize(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            LDStepSize stepSize = deviceController.getStepSize();
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putParcelable("KEY_GET_STEP_SIZE_RESULT",stepSize);
            replyMessage.what=4111;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The int index selects a stored record; an absent key gives index 0.
     */
    final void getHistorySportRecord(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            int index =message.getData().getInt("KEY_GET_HISTORY_SPORT_RECORD_PARAM");
            LDSportRecord sportRecord = deviceController.getHistorySportRecord(index);
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putParcelable("KEY_GET_HISTORY_SPORT_RECORD_RESULT",sportRecord);
            replyMessage.what=4112;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears by index through setHistorySportRecord and replies 4113 with no result data.
     */
    final void clearSportRecord(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            int index =message.getData().getInt("KEY_CLEAR_SPORT_RECORD_PARAM");
            deviceController.setHistorySportRecord(index);
            Message replyMessage= Message.obtain();
            replyMessage.what=4113;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    final void getSleepTags(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            // Raw bytes of getRawTlvFor57183 are passed through unchanged, as for the sport tags.
            byte[] sleepTags = deviceController.getRawTlvFor57183();
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putByteArray("KEY_GET_SLEEP_TAGS_RESULT",sleepTags);
            replyMessage.what=4114;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getCurrentSleepRecord(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            LDSleepRecord sleepRecord = deviceController.getSleepRecord();
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putParcelable("KEY_GET_CURRENT_SLEEP_RECORD_RESULT",sleepRecord);
            replyMessage.what=4115;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getHistorySleepRecord(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            int index =message.getData().getInt("KEY_GET_HISTORY_SLEEP_RECORD_PARAM");
            LDSleepRecord sleepRecord = deviceController.getHistorySleepRecord(index);
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putParcelable("KEY_GET_HISTORY_SLEEP_RECORD_RESULT",sleepRecord);
            replyMessage.what=4116;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as clearSportRecord, using setHistorySleepRecord and reply 4117.
     */
    final void clearSleepRecord(Message message){
        try {
            Messenger  rspMessenger  =message.replyTo;
            int index =message.getData().getInt("KEY_CLEAR_SLEEP_RECORD_PARAM");
            deviceController.setHistorySleepRecord(index);
            Message replyMessage= Message.obtain();
            replyMessage.what=4117;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void setRemind(Message message){
        try {
            byte[] remind =message.getData().getByteArray("KEY_SET_REMIND_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            deviceController.setRemind(remind);
            Message replyMessage= Message.obtain();
            replyMessage.what=4118;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getRemind(Message message){
        try {
            byte[] remind = deviceController.getRemind();
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putByteArray("KEY_GET_REMIND_RESULT",remind);
            replyMessage.what=4119;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void setBalanceRemind(Message message){
        try {
            byte[] balanceRemind =message.getData().getByteArray("KEY_SET_BALANCE_REMIND_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            deviceController.setBalanceRemind(balanceRemind);
            Message replyMessage= Message.obtain();
            replyMessage.what=4120;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getBalanceRemind(Message message){
        try {
            byte[] balanceRemind = deviceController.getBalanceRemind();
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putByteArray("KEY_GET_BALANCE_REMIND_RESULT",balanceRemind);
            replyMessage.what=4121;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void setAlarm(Message message){
        try {
            Bundle bundle= message.getData();
            // Class loader set for the same cross-process reason as in calcCalorie; the record and
            // its slot index come from one Bundle.
            bundle.setClassLoader(LDAlarmClockRecord.class.getClassLoader());
            LDAlarmClockRecord record =bundle.getParcelable("KEY_SET_ALARM_PARAM_RECORD");
            int index =bundle.getInt("KEY_SET_ALARM_PARAM_INDEX");
            deviceController.setAlarmClock(index,record);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4122;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    final void getAlarm(Message message){
        try {
            int index=message.getData().getInt("KEY_GET_ALARM_PARAM_INDEX");
            LDAlarmClockRecord record =deviceController.getAlarmClock(index);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            Bundle replyBundle = replyMessage.getData();
            replyBundle.putParcelable("KEY_GET_ALARM_RESULT",record);
            replyMessage.what=4123;
            replyMessage.setData(replyBundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void setPersonalInfo(Message message){
        try {
            Bundle bundle= message.getData();
            // Class loader set so LDPersonalInfo can be unparcelled from the client's Bundle.
            bundle.setClassLoader(LDPersonalInfo.class.getClassLoader());
            LDPersonalInfo personalInfo = bundle.getParcelable("KEY_SET_PERSONAL_INFO_PARAM");
            deviceController.setPersonalInfo(personalInfo);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4124;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getPersonalInfo(Message message){
        try {
            LDPersonalInfo personalinfo = deviceController.getPersonalInfo();
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putParcelable("KEY_GET_PERSONAL_INFO_RESULT",personalinfo);
            replyMessage.what=4125;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Client path for call reminders; the service's own reminders go through applyCallRemind,
     * which writes the same key without replying.
     */
    final void setCallRemind(Message message){
        try {
            byte[] callremind = message.getData().getByteArray("KEY_SET_CALL_REMIND_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            deviceController.setCallRemind(callremind);
            Message replyMessage= Message.obtain();
            replyMessage.what=4126;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void setSmsRemind(Message message){
        try {
            byte[] callremind = message.getData().getByteArray("KEY_SET_SMS_REMIND_PARAM");
            Messenger  rspMessenger  =message.replyTo;
            deviceController.setShortMsgRemind(callremind);
            Message replyMessage= Message.obtain();
            replyMessage.what=4127;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getLocalConsume(Message message){
        try {
            // The controller's list is cast to ArrayList because putParcelableArrayList accepts
            // only that type.
            ArrayList records= (ArrayList) deviceController.getTradeRecords();
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            Bundle bundle = replyMessage.getData();
            bundle.putParcelableArrayList("KEY_GET_LOCAL_CONSUME_RESULT",records);
            replyMessage.what=4128;
            replyMessage.setData(bundle);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void clearLocalConsume(Message message){
        try {
            deviceController.deleteTradeRecords();
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4129;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets firmwareUpdating before the update starts so no reminders are sent to the band while it
     * runs. Progress, failure and success are reported as broadcasts from the listener; reply 4155
     * only means the update was started. Error and completion clear the flag; each progress call
     * sets it again.
     */
    final void updateFirmware(Message message){
        try {
            firmwareUpdating=true;

            Bundle messageBundle= message.getData();
            String filePath= messageBundle.getString("KEY_UPDATE_FIRMWARE_PARAM_FILE_PATH");
            String standardAddress=messageBundle.getString("KEY_UPDATE_FIRMWARE_PARAM_ADDRESS");


            deviceController.updateFirmware(standardAddress,filePath, new LDUpdateFirmwareListener(){
                @Override
                public void updateProgress(float progress) {
                    firmwareUpdating=true;
                    Intent intent = new Intent("com.landicorp.android.ldlklbandcontroller.UpdateFirmwareProgress");
                    intent.putExtra("UPDATE_FIRMWARE_PROGRESS_KEY",progress);
                    sendBroadcast(intent);
                }

                @Override
                public void updateError(int errorCode) {
                    firmwareUpdating=false;
                    Intent intent = new Intent("com.landicorp.android.ldlklbandcontroller.UpdateFirmwareFailed");
                    intent.putExtra("UPDATE_FIRMWARE_ERROR_RESULT_KEY",errorCode);
                    sendBroadcast(intent);
                }

                @Override
                public void updateComplete() {
                    firmwareUpdating=false;
                    Intent intent = new Intent("com.landicorp.android.ldlklbandcontroller.UpdateFirmwareSuccess");
                    sendBroadcast(intent);
                }
            });


            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4155;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    final void writeBootLogoFile(Message message){
        try {
            String filePath= message.getData().getString("KEY_WRITE_BOOT_LOGO_FILE_PARAM");
            deviceController.writePowerUpLogo(filePath);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4130;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void writeCardScriptFile(Message message){
        try {
            String filePath = message.getData().getString("KEY_WRITE_CARD_SCRIPT_FILE_PARAM");
            deviceController.writeCardScript(filePath);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4131;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void writeBootLogoData(Message message){
        try {
            byte[] fileContent = message.getData().getByteArray("KEY_WRITE_BOOT_LOGO_DATA_PARAM");
            deviceController.writePowerUpLogo(fileContent);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4132;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    final void writeCardScriptData(Message message){
        try {
            byte[] fileContent = message.getData().getByteArray("KEY_WRITE_CARD_SCRIPT_DATA_PARAM");
            deviceController.writeCardScript(fileContent);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4133;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void readCardScriptFile(Message message){
        try {
            LDCardScriptFile file = deviceController.getCardScriptFile();
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.getData().putParcelable("KEY_READ_CARD_SCRIPT_RESULT",file);
            replyMessage.what=4134;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    final void resetDevice(Message message){
        try {
            deviceController.clearBalance();
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4135;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void flushBalance(Message message){
        try {
            // The balance list is handed to flushAidEntries as read; reply 4136 carries no result.
            ArrayList balanceList =message.getData().getParcelableArrayList("KEY_FLUSH_BALANCE_PARAM");
            deviceController.flushAidEntries(balanceList);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4136;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one APDU to the SE slot and replies 4137 with the response bytes. apduRunning stays
     * true meanwhile so the BLE listener does not start a reconnect of its own when bt event
     * callbacks are off.
     */
    final void execApdu(Message message){

        try {
            apduRunning=true;
            byte[] apduCommand= message.getData().getByteArray("KEY_EXEC_APDU_PARAM");
            byte[] apduResponse;
            new StringBuilder("sendApdu：").append(apduCommand == null ? null : ByteUtils.byteArray2HexString(apduCommand));

            apduResponse  = deviceController.communicate(ICCardSlot.IC_SLOT_SLE,apduCommand);
            new StringBuilder("response：").append(apduResponse  == null ? null : ByteUtils.byteArray2HexString(apduResponse));

            // 无响应且未开启蓝牙事件回调时，先重连再重发一次
            if((apduResponse==null||apduResponse.length<=0)&&!btEventEnabled){

                if(deviceController.connectDeviceSync(connectedAddress,6,1)){
                    new StringBuilder("resendApdu：").append(apduCommand  == null ? null : ByteUtils.byteArray2HexString(apduCommand));
                    apduResponse = deviceController.communicate(ICCardSlot.IC_SLOT_SLE,apduCommand);


                }else {

                    // Failed sync reconnect: the failure is broadcast, the empty response is still
                    // sent back so the client is not left waiting, and a normal reconnect is
                    // queued 2000 ms later before returning.
                    apduRunning=false;
                    bleState=BleResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED;
                    connecting=false;
                    broadcastBleState();

                    Messenger  rspMessenger  =message.replyTo;
                    Message replyMessage= Message.obtain();
                    replyMessage.what=4137;
                    Bundle data = replyMessage.getData();
                    data.putByteArray("KEY_EXEC_APDU_RESULT",apduResponse);
                    replyMessage.setData(data);
                    try {
                        rspMessenger.send(replyMessage);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    requestReconnect(2000);


                    return;
                }
            }

            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4137;
            Bundle data = replyMessage.getData();
            data.putByteArray("KEY_EXEC_APDU_RESULT",apduResponse);
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);
            // Cleared after the reply; the catch below clears it too when sending the reply fails.
            apduRunning=false;
        } catch (RemoteException e) {
            apduRunning=false;
            e.printStackTrace();
        }
    }

    /**
     * Powers on the SE slot and returns the bytes it answers with under KEY_POWER_SE_ATR.
     */
    final void getSeAtr(Message message){
        try {
            byte[] seAtr = deviceController.powerOn(ICCardSlot.IC_SLOT_SLE);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4138;
            Bundle data = replyMessage.getData();
            data.putByteArray("KEY_POWER_SE_ATR",seAtr);
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void powerOffSe(Message message){
        try {
            deviceController.powerOff(ICCardSlot.IC_SLOT_SLE);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4139;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void writeIcPage7816(Message message){
        try {
            Bundle bundle = message.getData();
            byte page = bundle.getByte("KEY_REQUEST_WRITE_7816_PARAM_PAGE");
            byte[] data = bundle.getByteArray("KEY_REQUEST_WRITE_7816_PARAM_DATA");
            // Writes the data to the given page and replies the boolean result under
            // KEY_RESPONSE_WRITE_7816_RESULT with what 4159.
            boolean result = deviceController.writeSel78(page,data);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4159;
            Bundle bundle1 = replyMessage.getData();
            bundle1.putBoolean("KEY_RESPONSE_WRITE_7816_RESULT",result);
            replyMessage.setData(bundle1);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void readIcPage7816(Message message){
        try {
            Bundle bundle = message.getData();
            byte page = bundle.getByte("KEY_REQUEST_READ_7816_PARAM_PAGE");
            byte[] readResult = deviceController.readSel78(page);
            Messenger  rspMessenger  =message.replyTo;
            Message replyMessage= Message.obtain();
            replyMessage.what=4160;
            Bundle bundle1 = replyMessage.getData();
            bundle1.putByteArray("KEY_RESPONSE_READ_7816_RESULT",readResult);
            replyMessage.setData(bundle1);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * The speed is applied when the request is not marked automatic or allowBtSpeedChange is true:
     * auto true with allow false is skipped, auto false is applied either way. Reply 4158 is sent
     * in all cases.
     */
    final void setBtSpeed(Message message){
        try {
            Bundle bundle = message.getData();
            byte btSpeed = bundle.getByte("KEY_SET_BT_SPEED_PARAM");
            if(!bundle.getBoolean("KEY_SET_BT_SPEED_AUTO_FLAG")||allowBtSpeedChange){
                deviceController.setBluetoothSpeed(btSpeed);
            }

            Messenger  rspMessenger  =message.replyTo;

            Message replyMessage= Message.obtain();
            replyMessage.what=4158;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    final void setMerchantName(Message message){
        try {
            String merchantName = message.getData().getString("KEY_SET_MERCHANT_NAME_PARAM");
            deviceController.setMerchantName(merchantName);
            Messenger  rspMessenger  =message.replyTo;
            Message resultMessage= Message.obtain();
            resultMessage.what=4161;
            rspMessenger.send(resultMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getHeartRateResult(Message message){
        try {
            int result = deviceController.getHeartRate();
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            replyMessage.what = 4164;
            Bundle data = replyMessage.getData();
            data.putInt("KEY_GET_HEART_RATE_RESULT", result);
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the controller's current command and replies what 70 with no data through
     * replyWithCode.
     */
    final void cancelOperation(Message message){
        deviceController.cancelCommand();
        replyWithCode(message, 70);
    }

    final void setBatchNo(Message message){
        try {
            String batchNo = message.getData().getString("KEY_SET_BATCH_NO_PARAM");
            deviceController.setBatchNum(batchNo);
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            replyMessage.what = 4162;
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    final void getBatchNo(Message message){
        try {
            String result = deviceController.getBatchNum();
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            replyMessage.what = 4163;
            Bundle data = replyMessage.getData();
            data.putString("KEY_GET_BATCH_NO_RESULT", result);
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls getEmvCallback().writeValue with the kernel type and a fresh buffer, then replies 4142
     * with the bytes written to that buffer and the int result code.
     */
    final void getEmvKernelVersionDetail(Message message){
        try {
            int kernelType = message.getData().getInt("KEY_GET_EMV_KERNEL_VERSION_PARAM");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int resultCode = deviceController.getEmvCallback().writeValue(kernelType,outStream);
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle responseBundle = replyMessage.getData();
            responseBundle.putByteArray("KEY_GET_EMV_KERNEL_VERSION_RESULT_OUT_VERSION",outStream.toByteArray());
            responseBundle.putInt("KEY_GET_EMV_KERNEL_VERSION_RESULT_CODE", resultCode);
            replyMessage.what = 4142;
            replyMessage.setData(responseBundle);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies 4153 with the int from getEmvCallback().getLength under
     * KEY_GET_EMV_KERNEL_VERSION_RESULT.
     */
    final void getEmvKernelVersion(Message message){
        try {
            int result = deviceController.getEmvCallback().getLength();
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();

            data.putInt("KEY_GET_EMV_KERNEL_VERSION_RESULT", result);
            replyMessage.what = 4153;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * getEmvCallback().writeAll fills the buffer; its bytes and the result code return under 4143,
     * and an empty buffer gives an empty array.
     */
    final void getEmvTradeLog(Message message){
        try {
            ByteArrayOutputStream recordLogs = new ByteArrayOutputStream();
            int resultCode = deviceController.getEmvCallback().writeAll(recordLogs);
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();

            data.putByteArray("KEY_EMV_GET_TRADE_LOG_RESULT_CARD_LOGS" , recordLogs.toByteArray());
            data.putInt("KEY_EMV_GET_TRADE_LOG_RESULT_CODE",resultCode);
            replyMessage.what = 4143;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the AID bytes to getEmvCallback().encodeBytes and replies 4144 with the int result
     * only.
     */
    final void addEmvAid(Message message){
        try {
            byte[] aidParams = message.getData().getByteArray("KEY_EMV_ADD_AID_PARAM");
            int resultCode = deviceController.getEmvCallback().encodeBytes(aidParams);
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();

            data.putInt("KEY_EMV_ADD_AID_RESULT_CODE" , resultCode);
            replyMessage.what = 4144;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies 4145 with the int from getEmvCallback().getVersion under
     * KEY_EMV_CLEAR_AID_RESULT_CODE.
     */
    final void clearEmvAid(Message message){
        try {
            int resultCode = deviceController.getEmvCallback().getVersion();
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putInt("KEY_EMV_CLEAR_AID_RESULT_CODE" , resultCode);
            replyMessage.what = 4145;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the bytes to getEmvCallback().decodeBytes; the reply uses what 50, the same value as
     * the request code in MessageHandler2.
     */
    final void addEmvPuk(Message message){
        try {
            byte[] pukParam = message.getData().getByteArray("KEY_EMV_ADD_PUK_PARAM");
            int resultCode = deviceController.getEmvCallback().decodeBytes(pukParam);
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putInt("KEY_EMV_ADD_PUK_RESULT_CODE" , resultCode);
            replyMessage.what = 50;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies 4147 with the int from getEmvCallback().getCount under
     * KEY_EMV_CLEAR_PUK_RESULT_CODE.
     */
    final void clearEmvPuk(Message message){
        try {
            int resultCode = deviceController.getEmvCallback().getCount();
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putInt("KEY_EMV_CLEAR_PUK_RESULT_CODE" , resultCode);
            replyMessage.what = 4147;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the AID bytes and the part-select int to getEmvCallback().encodeBytesAt and replies
     * 4148 with the result code.
     */
    final void addEmvAidItem(Message message){
        try {
            Bundle requestBundle = message.getData();
            byte[] aidParam = requestBundle.getByteArray("KEY_EMV_ADD_AID_ITEM_PARAM_AID");
            int partSelect = requestBundle.getInt("KEY_EMV_ADD_AID_ITEM_PARAM_PART_SELECT");
            int resultCode = deviceController.getEmvCallback().encodeBytesAt(aidParam,partSelect);
            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putInt("KEY_EMV_ADD_AID_ITEM_RESULT_CODE" , resultCode);
            replyMessage.what = 4148;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads trade type, amount, a date byte array and a force-online int, with absent ints read as
     * 0. The candidate AID bytes that writeBlock writes to the buffer return with the result code
     * under 4149.
     */
    final void startEmvTrade(Message message){
        try {
            Bundle requestBundle = message.getData();

            int tradeType = requestBundle.getInt("KEY_EMV_START_TRADE_PARAM_TRADE_TYPE");
            int amount = requestBundle.getInt("KEY_EMV_START_TRADE_PARAM_AMOUNT");
            byte[] dateStr = requestBundle.getByteArray("KEY_EMV_START_TRADE_PARAM_DATE");
            int forceOnline = requestBundle.getInt("KEY_EMV_START_TRADE_PARAM_FORCEONLINE");


            ByteArrayOutputStream candidateAidStream = new ByteArrayOutputStream();
            int resultCode = deviceController.getEmvCallback().writeBlock(tradeType,amount,dateStr,forceOnline,candidateAidStream);



            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putByteArray("KEY_EMV_START_TRADE_RESULT_CANDIDATE_AIDS" ,candidateAidStream.toByteArray());
            data.putInt("KEY_EMV_START_TRADE_RESULT_CODE" , resultCode);

            replyMessage.what = 4149;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the chosen AID index to getEmvCallback().writeInt; the buffer it fills returns as
     * candidate AIDs with the result code under 4150.
     */
    final void continueEmvTrade(Message message){
        try {
            Bundle requestBundle = message.getData();

            int aidIndex = requestBundle.getInt("KEY_EMV_CONTINUE_TRADE_PARAM_AID_INDEX");

            ByteArrayOutputStream candidateAidStream = new ByteArrayOutputStream();
            int resultCode = deviceController.getEmvCallback().writeInt(aidIndex,candidateAidStream);

            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putByteArray("KEY_EMV_CONTINUE_TRADE_RESULT_CANDIDATE_AIDS" , candidateAidStream.toByteArray());
            data.putInt("KEY_EMV_CONTINUE_TRADE_RESULT_CODE" , resultCode);
            replyMessage.what = 4150;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the issuer data to getEmvCallback().writeBytes; the script bytes it writes return
     * with the result code under 4151.
     */
    final void secondIssuance(Message message){
        try {
            byte[] issuanceData = message.getData().getByteArray("KEY_EMV_SECOND_ISSUANCE_PARAM_ISSUE_DATA");
            ByteArrayOutputStream scriptDataStream = new ByteArrayOutputStream();


            int resultCode = deviceController.getEmvCallback().writeBytes(issuanceData,scriptDataStream);

            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putByteArray("KEY_EMV_SECOND_ISSUANCE_RESULT_SCRIPT_DATA" ,scriptDataStream.toByteArray());
            data.putInt("KEY_EMV_SECOND_ISSUANCE_RESULT_CODE" ,resultCode);
            replyMessage.what = 4151;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies 4152 with the int from getEmvCallback().getType under KEY_EMV_STOP_RESULT_CODE.
     */
    final void stopEmv(Message message){
        try {

            int result = deviceController.getEmvCallback().getType();

            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putInt("KEY_EMV_STOP_RESULT_CODE" ,result);
            replyMessage.what = 4152;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }






    /**
     * Passes the requested DOL tags to getEmvCallback().readBytes; the bytes it writes return with
     * the result code under 4154.
     */
    final void getEmvDolData(Message message){
        try {
            byte[] dolTags = message.getData().getByteArray("KEY_EMV_GET_DOL_DATA_PARAM");

            ByteArrayOutputStream dolDataStream = new ByteArrayOutputStream();


           int resultCode = deviceController.getEmvCallback().readBytes(dolTags,dolDataStream);

            Messenger rspMessenger = message.replyTo;
            Message replyMessage = Message.obtain();
            Bundle data = replyMessage.getData();
            data.putByteArray("KEY_EMV_GET_DOL_DATA_RESULT_DOL_DATA" , dolDataStream.toByteArray());
            data.putInt("KEY_EMV_GET_DOL_DATA_RESULT_CODE" ,resultCode );

            replyMessage.what = 4154;
            replyMessage.setData(data);
            rspMessenger.send(replyMessage);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }





    /**
     * Every change of bleState made in this service ends here; receivers read the state from
     * REMOTE_DEVICE_BLE_STATE_KEY.
     */
    final void broadcastBleState(){
        Intent bleStateIntent  = new Intent("com.landicorp.andoroid.ldlklbandcontroller.RemoteDeviceBLEStateBroadCast");
        bleStateIntent.putExtra("REMOTE_DEVICE_BLE_STATE_KEY",bleState);
        sendBroadcast(bleStateIntent);
    }





    /**
     * Internal targets of what 114, 113 and 115 posted by the send*Remind methods. Unlike
     * setSmsRemind and setCallRemind they send no reply, because those messages carry no replyTo.
     */
    final void applySmsRemind(Message message){
        byte[] callremind = message.getData().getByteArray("KEY_SET_SMS_REMIND_PARAM");
        deviceController.setShortMsgRemind(callremind);
    }

    final void applyCallRemind(Message message){
        byte[] callremind = message.getData().getByteArray("KEY_SET_CALL_REMIND_PARAM");
        deviceController.setCallRemind(callremind);
    }


    final void applySocialRemind(Message message){
        byte[] notificationRemind = message.getData().getByteArray("KEY_SET_SOCIAL_REMIND_PARAM");
        deviceController.setSocialRemind(notificationRemind);
    }


    /**
     * Disables then re-enables LDNotificationCenterMonitorService; DONT_KILL_APP keeps the app's
     * process running through both changes.
     */
    final void updateNotificationComponents(){
        PackageManager p = getPackageManager();
        ComponentName componentName = new ComponentName(this, LDNotificationCenterMonitorService.class);
        p.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        p.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }



    /**
     * Only cancelOperation uses these two helpers.
     */
    private void replyWithCode(Message reqMessage, int what) {
        replyWithBundle(reqMessage,what,null);
    }


    private void replyWithBundle(Message reqMessage, int what, Bundle data) {
        try {
            Messenger rspMessenger  =reqMessage.replyTo;
            Message rspMessage=Message.obtain();
            rspMessage.what=what;
            // A null Bundle leaves the reply without data.
            if(data!=null){
                rspMessage.setData(data);
            }
            rspMessenger.send(rspMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * Undoes what initComponents set up: stops the smartcard service, unregisters each receiver
     * and stops phone listening, nulling the receiver fields once unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService(smartcardIntent);

        if(bleStateReceiver!=null){
            getApplicationContext().unregisterReceiver(bleStateReceiver);
            bleStateReceiver=null;
        }

        if(notificationReceiver!=null){
            getApplicationContext().unregisterReceiver(notificationReceiver);
            notificationReceiver=null;
        }
        if(bluetoothStateReceiver!=null){
            getApplicationContext().unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver=null;
        }
        // A PhoneStateListener is not a receiver; listening with LISTEN_NONE is how it is detached
        // from TelephonyManager.
        if(phoneListener!=null){
            ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        if(broadcastReceiver!=null){
            getApplicationContext().unregisterReceiver(broadcastReceiver);
            broadcastReceiver=null;
        }
        if(smsReceiver!=null){
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver=null;
        }
        if(packageBroadcastReceiver!=null){
            getApplicationContext().unregisterReceiver(packageBroadcastReceiver);
            packageBroadcastReceiver=null;
        }


    }



}
