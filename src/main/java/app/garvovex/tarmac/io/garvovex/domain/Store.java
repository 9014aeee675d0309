/*
 * Realm-backed store record, keyed by an integer id, that exposes its fields only through
 * read-only getters. Contact and address data are plain strings, type, online store and region are
 * linked objects, and the map location is kept as a JSON string that is parsed back into an object
 * on every read.
 */
package app.garvovex.tarmac.io.garvovex.domain;

import com.google.gson.Gson;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Store extends RealmObject {

	/**
	 * Realm primary key, so two stores with the same id cannot both be saved.
	 */
	@PrimaryKey
	private int id;
	private String name;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String country;
	private String phone;
    private String phoneTollFree;
	private String website;
	private StoreType type;
	private OnlineStore onlineStore;
	private Region region;
	private String zipCode;
	/**
	 * Raw JSON text for the location, turned into an object only by getGoogleLocation.
	 */
	private String googleLocation;

	public String getName() {
		return name;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public String getPhone() {
		return phone;
	}

    public String getPhoneTollFree() {
        return phoneTollFree;
    }

	public String getWebsite() {
		return website;
	}

	public StoreType getType() {
		return type;
	}

	public OnlineStore getOnlineStore() {
		return onlineStore;
	}

	public Region getRegion() {
		return region;
	}

	public String getZipCode() {
		return zipCode;
	}

	/**
	 * Parses the stored JSON with a new Gson each call, so every call returns a fresh
	 * GoogleLocation, and returns null when the field is null.
	 */
	public GoogleLocation getGoogleLocation() {
		return new Gson().fromJson(googleLocation, GoogleLocation.class);
	}

}
