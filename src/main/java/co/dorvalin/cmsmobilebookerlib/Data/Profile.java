/*
 * Mutable record of the user's saved profile. The id has no setter, so every Profile carries 1;
 * every other field is a string that starts null and changes only through its setter. No value is
 * checked or parsed here, card details included.
 */
package co.dorvalin.cmsmobilebookerlib.Data;

/**
 * This class represents the user's Profile
 */
public class Profile {

	/**
	 * Like Settings, the one profile row has the id 1; TableProfile.getProfile does not read it
	 * back, so updateProfile finds the row by this default. name stays null until set, which
	 * MainActivity reads as "no profile yet".
	 */
	private int id = 1;
	private String name;
	private String phone;
	private String emailAddress;
	private String address;
	private String accountNumber;
	private String cardHolderName;
	private String cardNumber;
	/**
	 * Held as one string, unlike CurrentBooking, which keeps the expiry month and year apart.
	 */
	private String cardExpiryDate;
	private String cardPinCode;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAccountNumber() {
		return accountNumber;
	}
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
	public String getCardHolderName() {
		return cardHolderName;
	}
	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getCardExpiryDate() {
		return cardExpiryDate;
	}
	public void setCardExpiryDate(String cardExpiryDate) {
		this.cardExpiryDate = cardExpiryDate;
	}
	public String getCardPinCode() {
		return cardPinCode;
	}
	public void setCardPinCode(String cardPinCode) {
		this.cardPinCode = cardPinCode;
	}

}
