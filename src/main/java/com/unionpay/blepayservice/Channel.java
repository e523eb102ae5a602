/*
 * Wraps an opened payment channel so that it can cross a Binder boundary. It carries a status, an
 * info string and an IBLETransCMDService; the receiving side can send commands through that
 * service. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.unionpay.blepayservice;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {
	
	/**
	 * Android's Parcelable machinery looks this field up to rebuild Channel objects; it delegates
	 * to the Parcel constructor.
	 */
	public static final Creator CREATOR = new ChannelCreator();
	private int status = 0;
	private String info;
	private IBLETransCMDService transService;
	
	
	public Channel(String info, IBLETransCMDService service) {
		this.info = info;
		this.transService = service;
		new StringBuilder("null == mIbleTransCMDService").append(transService == null);
	}

	public Channel(Parcel parcel) {
		
		// Fields are read in the order writeToParcel writes them: status, info, then the binder.
		// Changing one side without the other misreads the parcel.
		this.status = parcel.readInt();
		this.info = parcel.readString();
		// A null binder gives a null transService. A local binder is returned as is, and a remote
		// one is wrapped in a Proxy.
		transService = IBLETransCMDService.Stub.asInterface(parcel.readStrongBinder());
		new StringBuilder("null == mIbleTransCMDService").append(transService == null);
	}
	
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int arg1) {
		
		parcel.writeInt(status);
        parcel.writeString(info);
		try {
			parcel.writeStrongInterface(transService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static final class ChannelCreator implements Parcelable.Creator {

		public final Object createFromParcel(Parcel parcel) {
			return createChannel(parcel);
		}

		public final Object[] newArray(int size) {
			return createChannelArray(size);
		}

		private static Channel createChannel(Parcel parcel) {
	        return new Channel(parcel);
	    }

		private static Channel[] createChannelArray(int size) {
	        return new Channel[size];
	    }

	}
}
