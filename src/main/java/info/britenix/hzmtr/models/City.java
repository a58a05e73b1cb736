/*
 * Holds one city's names in simplified, traditional and English, its card and metro names,
 * currency, local data version and four rate values, filled in through setters. Shown names come
 * from localName, which picks the simplified or traditional variant by the context's locale; the
 * English variants are stored but never chosen there. Station uses the same localName for its own
 * names.
 */
package info.britenix.hzmtr.models;

import android.content.Context;

import java.util.Locale;

/**
 * 城市信息类
 */
public class City {
	private int cityID;
	private String cityNameChs;
	private String cityNameZht;
	private String cityNameEn;
	private String cardNameChs;
	private String cardNameZht;
	private String cardNameEn;
	private String metroNameChs;
	private String metroNameZht;
	private String metroNameEn;
	private String currency;
	/**
	 * Kept as a string, while Constants.isNewVer compares a float.
	 */
	private String localVersion;
	/**
	 * The four rates stay 0.0 until their setters run.
	 */
	private float rateCard;
	private float rateCardConce;
	private float rateConce;
	private float rateStudent;

	/**
	 * Traditional Chinese when the context's locale is, else simplified; null until a city is read.
	 */
	public static String localName(Context context, String chs, String zht) {
		// Exact Locale equality: only zh_TW picks zht, while zh_HK, plain zh or any other locale
		// gets chs.
		Locale locale = context.getResources().getConfiguration().locale;
		return Locale.TRADITIONAL_CHINESE.equals(locale) ? zht : chs;
	}

	/**
	 * Null when the chosen variant was never set.
	 */
	public String getCityName(Context context) {
		return localName(context, cityNameChs, cityNameZht);
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}
	public void setCityNameChs(String cityNameChs) {
		this.cityNameChs = cityNameChs;
	}
	public void setCityNameZht(String cityNameZht) {
		this.cityNameZht = cityNameZht;
	}
	public void setCityNameEn(String cityNameEn) {
		this.cityNameEn = cityNameEn;
	}
	public void setCardNameChs(String cardNameChs) {
		this.cardNameChs = cardNameChs;
	}
	public void setCardNameZht(String cardNameZht) {
		this.cardNameZht = cardNameZht;
	}
	public void setCardNameEn(String cardNameEn) {
		this.cardNameEn = cardNameEn;
	}
	public void setMetroNameChs(String metroNameChs) {
		this.metroNameChs = metroNameChs;
	}
	public void setMetroNameZht(String metroNameZht) {
		this.metroNameZht = metroNameZht;
	}
	public void setMetroNameEn(String metroNameEn) {
		this.metroNameEn = metroNameEn;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getLocalVersion() {
		return localVersion;
	}
	public void setLocalVersion(String localVersion) {
		this.localVersion = localVersion;
	}
	public void setRateCard(float rateCard) {
		this.rateCard = rateCard;
	}
	public void setRateCardConce(float rateCardConce) {
		this.rateCardConce = rateCardConce;
	}
	public void setRateConce(float rateConce) {
		this.rateConce = rateConce;
	}
	public void setRateStudent(float rateStudent) {
		this.rateStudent = rateStudent;
	}
}
