package com.dordabex.apihelper.api.trakt.entities;

import h.b.d.x.a;
import h.b.d.x.c;

@SuppressWarnings({"WeakerAccess", "unused"})
public class RatingsStats {
	// Starts non-null so getDistribution returns an object even when no distribution was read.
	// setDistribution(null) can still clear it.
	@a
	@c("distribution")
	private RatingsDistibution distribution = new RatingsDistibution();
	@a
	@c("total")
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
