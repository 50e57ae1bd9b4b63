/*
 * Pairs two integers x and y with an id, and both equality and ordering go through the "x:y" text
 * that toString builds.
 */
package de.daldavik.infocable.model.instance.security;

public class Ratio implements Comparable<Object>{
	private int x;
	private int y;
	private long kr_id;
	
	
	public Ratio(Ratio r) {
		this.x = r.x;
		this.y = r.y;
		this.kr_id = r.kr_id;
	}
	
	public Ratio(int x, int y, long kr_id) {
		super();
		this.x = x;
		this.y = y;
		this.kr_id = kr_id;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public long getKr_id() {
		return kr_id;
	}

	public void setKr_id(long kr_id) {
		this.kr_id = kr_id;
	}

	@Override
	public boolean equals(Object obj) {
		boolean b = false;
		// The id is not part of toString, so two ratios with the same x and y are equal even when
		// their ids differ.
		if (obj instanceof Ratio){
			b = toString().equals(((Ratio) obj).toString());
		}
		return b;
	}

	@Override
	public int compareTo(Object obj) {
		int c = 0;
		// Ordering is textual, not numeric: "16:9" sorts before "4:3" because '1' is less than
		// '4'; null or a non-Ratio yields 0.
		if (obj != null && obj instanceof Ratio){
			c = (toString().compareTo(((Ratio) obj).toString()));
		}
		return c;
	}

	@Override
	public String toString(){
		return new String(x + ":" + y);
	}
}
