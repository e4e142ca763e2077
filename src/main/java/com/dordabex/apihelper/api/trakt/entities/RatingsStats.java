/*
 * Pairs a total rating count with its per-value RatingsDistibution; the distribution starts as an
 * empty instance, so getDistribution returns a non-null object unless something replaces it.
 */
package com.dordabex.apihelper.api.trakt.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class RatingsStats {
	@Expose
	@SerializedName("distribution")
	private RatingsDistibution distribution = new RatingsDistibution();
	@Expose
	@SerializedName("total")
	private int total;

	public RatingsDistibution getDistribution() {
		return distribution;
	}

	public int getTotal() {
		return total;
	}

	public void setDistribution(RatingsDistibution distribution) {
		this.distribution = distribution;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
