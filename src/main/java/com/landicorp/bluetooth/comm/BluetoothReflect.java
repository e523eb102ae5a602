/*
 * Calls Bluetooth device operations through Java reflection, looking each method up by name on the
 * class the caller passes and invoking it on the given BluetoothDevice. The bonding and socket
 * helpers let reflection exceptions reach the caller. The pin, passkey, confirmation and
 * out-of-band helpers catch everything, log it at error level and return true. The helpers hold no
 * state and can be called in any order.
 */
package com.landicorp.bluetooth.comm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothReflect {
		static public boolean createBond(Class btClass,BluetoothDevice btDevice)
				throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
				// getMethod finds public methods, inherited ones included. A missing method throws
				// NoSuchMethodException, and an exception raised inside the call arrives wrapped
				// in InvocationTargetException.
				Method createBondMethod = btClass.getMethod("createBond");
				// The boxed Boolean is unboxed here, so the result is what the device method
				// reported.
				Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
				return returnValue.booleanValue();
			} 

		static public boolean removeBond(Class btClass,BluetoothDevice btDevice) 
				throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
				Method removeBondMethod = btClass.getMethod("removeBond");
				Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
				return returnValue.booleanValue();
			} 
			
		static public boolean setPin(Class btClass, BluetoothDevice btDevice,
				String str) {
			boolean result = true; 
			try {
				
				Boolean returnValue = null;
				// getDeclaredMethod sees only methods declared directly on btClass, not inherited
				// ones, so btClass must be the class that itself declares setPin(byte[]).
				Method setPinMethod = btClass.getDeclaredMethod("setPin",
						byte[].class);
				// The PIN text becomes bytes in the platform default charset. The Boolean result
				// is only logged, and result stays true whether the call succeeds, fails or
				// throws.
				returnValue = (Boolean) setPinMethod.invoke(btDevice,
						new Object[] { str.getBytes() });

				LogUtil2.error("ClsUtils", "setPin returnValue="+returnValue);
			} catch (SecurityException e) {
				LogUtil2.error("ClsUtils", "setPin--SecurityException");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				LogUtil2.error("ClsUtils", "setPin--IllegalArgumentException");
				e.printStackTrace();
			} catch (Exception e) {
				LogUtil2.error("ClsUtils", "setPin--Exception");
				e.printStackTrace();
			}
			return result;
		}

		static public boolean setPasskey(Class btClass, BluetoothDevice btDevice,
				String str) {	
			boolean result = true;
			try {
				Boolean returnValue=null;
				Method setPasskeyMethord = btClass.getDeclaredMethod(
						"setPasskey", int.class); 
				// new Integer(str) parses str as a decimal int. A non-numeric string throws
				// NumberFormatException, which is an IllegalArgumentException and so lands in that
				// catch branch.
				returnValue = (Boolean) setPasskeyMethord.invoke(btDevice,
						new Integer(str));
				LogUtil2.error("ClsUtils", "setPasskey returnValue="+returnValue);
			} catch (SecurityException e) {
				LogUtil2.error("ClsUtils", "setPasskey--SecurityException");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				LogUtil2.error("ClsUtils", "setPasskey--IllegalArgumentException");
				e.printStackTrace();
			} catch (Exception e) {
				LogUtil2.error("ClsUtils", "setPasskey--Exception");
				e.printStackTrace();
			}
			return result;
		}
		static public boolean setPairingConfirmation(Class btClass, BluetoothDevice btDevice,
				boolean confirm) {
			boolean result = true;
			try {
				Boolean returnValue=null;
				Method setPairingConfirmation = btClass.getDeclaredMethod("setPairingConfirmation",boolean.class);
				// The returned Boolean is only logged at error level; the method's own return
				// value does not depend on it.
				returnValue = (Boolean) setPairingConfirmation.invoke(btDevice,new Boolean(confirm));
				LogUtil2.error("ClsUtils", "setPairingConfirmation="+returnValue);
				} catch (SecurityException e) {
				LogUtil2.error("ClsUtils", "setPairingConfirmation--SecurityException");
				e.printStackTrace();
				} catch (IllegalArgumentException e) {
				LogUtil2.error("ClsUtils", "setPairingConfirmation--IllegalArgumentException");
				e.printStackTrace();
				} catch (Exception e) {
				LogUtil2.error("ClsUtils", "setPairingConfirmation--Exception");
				e.printStackTrace();
				}
			 return result;
		}
			
	    static public boolean setRemoteOutOfBandData(Class btClass,BluetoothDevice btDevice,String data)
	    {
				boolean result = true;
				try {
					Boolean returnValue=null;
					Method setRemoteOutOfBandData  = btClass.getDeclaredMethod("setRemoteOutOfBandData");
					returnValue = (Boolean) setRemoteOutOfBandData.invoke(btDevice);

					LogUtil2.error("ClsUtils", "setRemoteOutOfBandData+"+returnValue);
					} catch (SecurityException e) {
					LogUtil2.error("ClsUtils", "setRemoteOutOfBandData--SecurityException");
					e.printStackTrace();
					} catch (IllegalArgumentException e) {
					LogUtil2.error("ClsUtils", "setRemoteOutOfBandData--IllegalArgumentException");
					e.printStackTrace();
					} catch (Exception e) {
					LogUtil2.error("ClsUtils", "setRemoteOutOfBandData--Exception");
					e.printStackTrace();
					} 
				return result;
			}	 
	    static public BluetoothSocket createInsecureRfcommSocketToServiceRecord(Class btClass,BluetoothDevice btDevice,UUID zyUUID)
				throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
				LogUtil2.warn("ClsUtils", "ClsUtils--createInsecureRfcommSocketToServiceRecord...");
				Method createBondMethod = btClass.getMethod("createInsecureRfcommSocketToServiceRecord",java.util.UUID.class);
				// The UUID names the service record the socket is created for; the socket comes
				// back from invoke unchanged.
				BluetoothSocket returnObj = (BluetoothSocket) createBondMethod.invoke(btDevice,zyUUID);
				LogUtil2.warn("ClsUtils", "ClsUtils--createInsecureRfcommSocketToServiceRecord returnValue:"+returnObj);
				return returnObj;
			} 	   
	    static public BluetoothSocket createInsecureRfcommSocket(Class btClass,BluetoothDevice btDevice,int nPort)
				throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
				LogUtil2.warn("ClsUtils", "ClsUtils--createInsecureRfcommSocket...");
				Method createBondMethod = btClass.getMethod("createInsecureRfcommSocket",new Class[]{int.class});
				// nPort is autoboxed to Integer, and invoke unboxes it to match the int parameter.
				BluetoothSocket returnObj = (BluetoothSocket) createBondMethod.invoke(btDevice,nPort);
				LogUtil2.warn("ClsUtils", "createInsecureRfcommSocket returnValue:"+returnObj);
				
				return returnObj;
			}


}
