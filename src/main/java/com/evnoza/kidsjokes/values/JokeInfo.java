/*
 * Holds one joke's data as a serializable bag of public fields, and two instances count as equal
 * when their id values match.
 */
package com.evnoza.kidsjokes.values;

import java.io.Serializable;

public class JokeInfo implements Serializable {
	private static final long serialVersionUID = -8238228571989211039L;

	public long id;
	public String title;
	public String material;
	public float rating;
	public int votes;
	public float userrating;
	public String category;
	public int category_id;
	public int favorite;
	public int prev;
	public int next;
	public boolean locked = false;

	/**
	 * Only id is compared, so two copies of a joke with different ratings, votes or favorite
	 * values are still equal.
	 */
	@Override
	public boolean equals(Object val) {
		if (val == this)
			return true;
		if (!(val instanceof JokeInfo)) 
			return false;

		JokeInfo j = (JokeInfo)val;
		if(this.id != j.id) 
			return false;
		return true;
	}
}
