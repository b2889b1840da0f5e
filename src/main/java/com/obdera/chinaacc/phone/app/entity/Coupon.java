package com.obdera.chinaacc.phone.app.entity;

/**
 * A coupon, or a coupon filter (id "all" for all coupons, else the state shown), by its id and
 * name.
 */
public class Coupon {

	private final String id;
	private final String name;

	public Coupon(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
