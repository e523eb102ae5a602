// Stand-in for the UnionPay TSM service client's data class (no registry serves it): one entry
// of the supported-card-type list.
package com.unionpay.tsmservice.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CardTypeListItem implements Parcelable {
	private String cardType;
	private String cardTypeName;

	public static final Creator<CardTypeListItem> CREATOR = new Creator<CardTypeListItem>() {
		public CardTypeListItem createFromParcel(Parcel in) {
			CardTypeListItem i = new CardTypeListItem();
			i.cardType = in.readString();
			i.cardTypeName = in.readString();
			return i;
		}

		public CardTypeListItem[] newArray(int size) {
			return new CardTypeListItem[size];
		}
	};

	public String getCardType() { return cardType; }
	public void setCardType(String cardType) { this.cardType = cardType; }
	public String getCardTypeName() { return cardTypeName; }
	public void setCardTypeName(String name) { this.cardTypeName = name; }

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(cardType);
		out.writeString(cardTypeName);
	}
}
