/*
 * Plain holder for one account's details: id, balance, type, owner name, phone, status, a token
 * and a signature. Each field is set and read only through its own final setter and getter, and
 * none of them checks its input, so any field can be null.
 */
package com.chinamobile.bluetoothapi.icapdu;

import java.math.BigDecimal;

/**
 * class for account information. include id,balance,token and so on.
 * 
 */
public class AccountInfo {

	private String accountId;

	private BigDecimal balance;

	private String accountType;

	private String ownerName;

	private String phone;

	private String status;

	/**
	 * The setter stores the caller's array and the getter returns that same array, so changing its
	 * bytes afterwards changes what this object holds.
	 */
	private byte[] token;
	
	/**
	 * Handled like the token: the stored array is the one passed in, not a copy.
	 */
	private byte[] signature;

	public final String getAccountId() {
		return accountId;
	}

	public final void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public final void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public final void setToken(byte[] token) {
		this.token = token;
	}

	public final BigDecimal getBalance() {
		return balance;
	}

	public final void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	
	public final void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public final String getAccountType() {
		return accountType;
	}

	public final void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public final String getOwnerName() {
		return ownerName;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final String getPhone() {
		return phone;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final byte[] getToken() {
		return token;
	}

	public final String getStatus() {
		return status;
	}

	public final byte[] getSignature() {
		return signature;
	}


}
