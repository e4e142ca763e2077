/*
 * Holds one count per rating value from 1 to 10, each read by Gson from the JSON key with the same
 * digits; a key absent from the input leaves its field at 0.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class RatingsDistibution {
	@Expose
	@SerializedName("1")
	public int _1;
	@Expose
	@SerializedName("2")
	public int _2;
	@Expose
	@SerializedName("3")
	public int _3;
	@Expose
	@SerializedName("4")
	public int _4;
	@Expose
	@SerializedName("5")
	public int _5;
	@Expose
	@SerializedName("6")
	public int _6;
	@Expose
	@SerializedName("7")
	public int _7;
	@Expose
	@SerializedName("8")
	public int _8;
	@Expose
	@SerializedName("9")
	public int _9;
	@Expose
	@SerializedName("10")
	public int _10;
}
