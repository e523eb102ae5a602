/*
 * Routes each Message sent to the service's Messenger to one LDDeviceOperatorServices method
 * chosen by message.what. Client request codes and the codes the service posts to itself (112 for
 * reconnect, 113 to 115 for reminders) share this one switch. Messages run in queue order on the
 * handler's thread, so a slow device call, such as an APDU with a sync reconnect, delays every
 * later request and reminder. Codes with no case fall to Handler.handleMessage, whose default does
 * nothing.
 */
package com.landicorp.android.landibandb3sdk.services;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the service only weakly so that queued messages do not keep a destroyed service in memory.
 */
class MessageHandler2 extends Handler {
    /**
     * Raw WeakReference, so each case casts its referent to LDDeviceOperatorServices. get()
     * returns null once the service is collected, so messages are only dispatched safely while the
     * service is alive.
     */
    WeakReference serviceRef;
    MessageHandler2(WeakReference weakReference){
        this.serviceRef = weakReference;
    }

    /**
     * Each case passes the whole Message on, so the service methods read the request data and
     * replyTo themselves. Cases are not in numeric order; codes without a case, such as 44, 45, 51
     * or 69, go to default.
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // connectDevice replies 4097 at once and reports the outcome later by broadcast.
            case 1: {
                ((LDDeviceOperatorServices)serviceRef.get()).connectDevice(message);

                break;
            }

            // APDU exchange; it may hold this thread for a sync reconnect and a resend before
            // replying 4137.
            case 41: {
                ((LDDeviceOperatorServices)serviceRef.get()).execApdu(message);

                break;
            }

            // Disconnect also clears the saved address, which stops automatic reconnects until the
            // next successful connect.
            case 2: {
                ((LDDeviceOperatorServices)serviceRef.get()).disconnectDevice(message);
                break;
            }
            case 3: {
                ((LDDeviceOperatorServices)serviceRef.get()).getBattery(message);
                break;
            }
            case 4: {
                ((LDDeviceOperatorServices)serviceRef.get()).getDeviceInfo(message);
                break;
            }
            // Codes 3 to 40 are plain request and reply calls: each reads its Bundle keys, calls
            // the device controller once and replies with a what code in the 4099 to 4136 range.
            case 5: {
                ((LDDeviceOperatorServices)serviceRef.get()).calcCalorie(message);
                break;
            }

            case 6: {
                ((LDDeviceOperatorServices)serviceRef.get()).findDevice(message);
                break;
            }
            case 7: {
                ((LDDeviceOperatorServices)serviceRef.get()).setDate(message);
                break;
            }
            case 8: {
                ((LDDeviceOperatorServices)serviceRef.get()).bindDevice(message);
                break;
            }
            case 9: {
                ((LDDeviceOperatorServices)serviceRef.get()).setSportGoals(message);
                break;
            }
            case 10: {
                ((LDDeviceOperatorServices)serviceRef.get()).getSportGoals(message);
                break;
            }
            case 11: {
                ((LDDeviceOperatorServices)serviceRef.get()).setSittingRemind(message);
                break;
            }
            case 12: {
                ((LDDeviceOperatorServices)serviceRef.get()).getSittingRemind(message);
                break;
            }
            case 13: {
                ((LDDeviceOperatorServices)serviceRef.get()).getSportTags(message);
                break;
            }
            case 14: {
                ((LDDeviceOperatorServices)serviceRef.get()).getCurrentSportRecord(message);
                break;
            }
            case 15: {
                ((LDDeviceOperatorServices)serviceRef.get()).getStepSize(message);
                break;
            }
            case 16: {
                ((LDDeviceOperatorServices)serviceRef.get()).getHistorySportRecord(message);
                break;
            }
            case 17: {
                ((LDDeviceOperatorServices)serviceRef.get()).clearSportRecord(message);
                break;
            }

            case 18: {
                ((LDDeviceOperatorServices)serviceRef.get()).getSleepTags(message);
                break;
            }
            case 19: {
                ((LDDeviceOperatorServices)serviceRef.get()).getCurrentSleepRecord(message);
                break;
            }
            case 20: {
                ((LDDeviceOperatorServices)serviceRef.get()).getHistorySleepRecord(message);
                break;
            }
            case 21: {
                ((LDDeviceOperatorServices)serviceRef.get()).clearSleepRecord(message);
                break;
            }

            case 22: {
                ((LDDeviceOperatorServices)serviceRef.get()).setRemind(message);
                break;
            }
            case 23: {
                ((LDDeviceOperatorServices)serviceRef.get()).getRemind(message);
                break;
            }
            case 24: {
                ((LDDeviceOperatorServices)serviceRef.get()).setBalanceRemind(message);
                break;
            }
            case 25: {
                ((LDDeviceOperatorServices)serviceRef.get()).getBalanceRemind(message);
                break;
            }
            case 26: {
                ((LDDeviceOperatorServices)serviceRef.get()).setAlarm(message);
                break;
            }
            case 27: {
                ((LDDeviceOperatorServices)serviceRef.get()).getAlarm(message);
                break;
            }
            case 28: {
                ((LDDeviceOperatorServices)serviceRef.get()).setPersonalInfo(message);
                break;
            }
            case 29: {
                ((LDDeviceOperatorServices)serviceRef.get()).getPersonalInfo(message);
                break;
            }
            case 30: {
                ((LDDeviceOperatorServices)serviceRef.get()).setCallRemind(message);
                break;
            }
            case 31: {
                ((LDDeviceOperatorServices)serviceRef.get()).setSmsRemind(message);
                break;
            }
            case 32: {
                ((LDDeviceOperatorServices)serviceRef.get()).getLocalConsume(message);
                break;
            }
            case 33: {
                ((LDDeviceOperatorServices)serviceRef.get()).clearLocalConsume(message);
                break;
            }

            case 34: {
                ((LDDeviceOperatorServices)serviceRef.get()).writeBootLogoFile(message);
                break;
            }
            case 35: {
                ((LDDeviceOperatorServices)serviceRef.get()).writeCardScriptFile(message);
                break;
            }
            case 36: {
                ((LDDeviceOperatorServices)serviceRef.get()).writeBootLogoData(message);
                break;
            }
            case 37: {
                ((LDDeviceOperatorServices)serviceRef.get()).writeCardScriptData(message);
                break;
            }
            case 38: {
                ((LDDeviceOperatorServices)serviceRef.get()).readCardScriptFile(message);
                break;
            }
            case 39: {
                ((LDDeviceOperatorServices)serviceRef.get()).resetDevice(message);
                break;
            }
            case 40: {
                ((LDDeviceOperatorServices)serviceRef.get()).flushBalance(message);
                break;
            }

            case 42: {
                ((LDDeviceOperatorServices)serviceRef.get()).getSeAtr(message);
                break;
            }

            case 43: {
                ((LDDeviceOperatorServices)serviceRef.get()).powerOffSe(message);
                break;
            }

            // Codes 46 to 58 drive the EMV callback of the device controller; 4147 further down
            // also belongs to this group.
            case 46: {
                ((LDDeviceOperatorServices)serviceRef.get()).getEmvKernelVersionDetail(message);
                break;
            }
            case 47: {
                ((LDDeviceOperatorServices)serviceRef.get()).getEmvTradeLog(message);
                break;
            }
            case 48: {
                ((LDDeviceOperatorServices)serviceRef.get()).addEmvAid(message);
                break;
            }
            case 49: {
                ((LDDeviceOperatorServices)serviceRef.get()).clearEmvAid(message);
                break;
            }
            case 50: {
                ((LDDeviceOperatorServices)serviceRef.get()).addEmvPuk(message);
                break;
            }
            case 52: {
                ((LDDeviceOperatorServices)serviceRef.get()).addEmvAidItem(message);
                break;
            }
            case 53: {
                ((LDDeviceOperatorServices)serviceRef.get()).startEmvTrade(message);
                break;
            }
            case 54: {
                ((LDDeviceOperatorServices)serviceRef.get()).continueEmvTrade(message);
                break;
            }
            case 55: {
                ((LDDeviceOperatorServices)serviceRef.get()).secondIssuance(message);
                break;
            }


            case 56: {
                ((LDDeviceOperatorServices)serviceRef.get()).stopEmv(message);
                break;
            }
            case 57: {
                ((LDDeviceOperatorServices)serviceRef.get()).getEmvKernelVersion(message);
                break;
            }
            case 58: {
                ((LDDeviceOperatorServices)serviceRef.get()).getEmvDolData(message);
                break;
            }

            // While the update runs, the service builds no call, SMS or social reminders.
            case 59:{
                ((LDDeviceOperatorServices)serviceRef.get()).updateFirmware(message);
                break;
            }
            // 60 asks the controller whether the link is up; 61 runs a sync connect to the
            // service's current address instead.
            case 60:{
                ((LDDeviceOperatorServices)serviceRef.get()).isConnected(message);
                break;
            }


            case 61:{
                ((LDDeviceOperatorServices)serviceRef.get()).isConnectedSync(message);
                break;
            }

            // Applied only if the request is not automatic or the service's static
            // allowBtSpeedChange is true.
            case 62:{
                ((LDDeviceOperatorServices)serviceRef.get()).setBtSpeed(message);
                break;
            }

            case 63:{
                ((LDDeviceOperatorServices)serviceRef.get()).writeIcPage7816(message);
                break;
            }
            case 64:{
                ((LDDeviceOperatorServices)serviceRef.get()).readIcPage7816(message);
                break;
            }
            case 65:{
                ((LDDeviceOperatorServices)serviceRef.get()).setMerchantName(message);
                break;
            }
            case 66:{
                ((LDDeviceOperatorServices)serviceRef.get()).setBatchNo(message);
                break;
            }

            case 67:{
                ((LDDeviceOperatorServices)serviceRef.get()).getBatchNo(message);
                break;
            }
            case 68:{
                ((LDDeviceOperatorServices)serviceRef.get()).getHeartRateResult(message);
                break;
            }
            // Reply what 70 equals this request code, sent through replyWithCode with no data.
            case 70:{
                ((LDDeviceOperatorServices)serviceRef.get()).cancelOperation(message);
                break;
            }
            // 73, 80, 81 and 82 cover heart-rate start, stop, record read and record delete.
            case 73: {
                ((LDDeviceOperatorServices)serviceRef.get()).startRealtimeHeartRate(message);
                break;
            }
            case 80:{
                ((LDDeviceOperatorServices)serviceRef.get()).stopRealtimeHeartRate(message);
                break;
            }
            case 81:{
                ((LDDeviceOperatorServices)serviceRef.get()).getHeartRateRecords(message);
                break;
            }
            case 82:{
                ((LDDeviceOperatorServices)serviceRef.get()).clearHeartRateRecords(message);
                break;
            }
            case 85:{
                ((LDDeviceOperatorServices)serviceRef.get()).getHandUpCtrl(message);
                break;
            }
            case 86:{
                ((LDDeviceOperatorServices)serviceRef.get()).setHandUpCtrl(message);
                break;
            }
            // The dormant-time array must hold exactly three ints to reach the band; the reply is
            // sent either way.
            case 87:
                ((LDDeviceOperatorServices)serviceRef.get()).setSysDormantTime(message);
                break;
            case 88:{
                ((LDDeviceOperatorServices)serviceRef.get()).getDisplayFlag(message);
                break;
            }
            case 89:{
                ((LDDeviceOperatorServices)serviceRef.get()).setDisplayFlag(message);
                break;
            }
            case 92:
                ((LDDeviceOperatorServices)serviceRef.get()).setTouchBackLightTime(message);
                break;
            case 93:
                ((LDDeviceOperatorServices)serviceRef.get()).getTouchBackLightTime(message);
                break;
            case 90:
                ((LDDeviceOperatorServices)serviceRef.get()).setHandUpCtrlLightTime(message);
                break;
            case 91:
                ((LDDeviceOperatorServices)serviceRef.get()).getHandUpCtrlLightTime(message);
                break;
            case 83:
                ((LDDeviceOperatorServices)serviceRef.get()).getNoonBreak(message);
                break;
            case 84:
                ((LDDeviceOperatorServices)serviceRef.get()).setNoonBreak(message);
                break;







            // App data is read and written as a single String under KEY_GET_APPDATA.
            case 144:{
                ((LDDeviceOperatorServices)serviceRef.get()).getAppData(message);
                break;
            }
            case 145:{
                ((LDDeviceOperatorServices)serviceRef.get()).setAppData(message);
                break;
            }

            case 128:{
                ((LDDeviceOperatorServices)serviceRef.get()).restoreFactory(message);
                break;
            }

            // 112 is posted only by requestReconnect inside the service; it carries KEY_ADDRESS
            // and no replyTo, and a newer 112 replaces a pending one.
            case 112:{
                ((LDDeviceOperatorServices)serviceRef.get()).reconnectDevice(message);
                break;
            }

            // 113 to 115 come from sendCallRemind, sendCallRemindStatus, sendSmsRemind and
            // sendSocialRemind and are written to the band without a reply.
            case 113:{
                ((LDDeviceOperatorServices)serviceRef.get()).applyCallRemind(message);
                break;
            }
            case 114:{
                ((LDDeviceOperatorServices)serviceRef.get()).applySmsRemind(message);
                break;
            }
            case 115:{
                ((LDDeviceOperatorServices)serviceRef.get()).applySocialRemind(message);
                break;
            }

            // 888 and 999 set the service's btEventEnabled and reconnectEnabled flags and each
            // answers with an empty message.
            case 888:
                ((LDDeviceOperatorServices)serviceRef.get()).handleBtEvent(message);
                break;
            case 999:
                ((LDDeviceOperatorServices)serviceRef.get()).setReconnectFlag(message);
                break;
            // 4147 is also the what value clearEmvPuk puts on its own reply.
            case 4147:
                ((LDDeviceOperatorServices)serviceRef.get()).clearEmvPuk(message);
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
