/*
 * Models a time span as a start and an end Uhrzeit plus an id. Every constructor ends in the int
 * form, which builds new Uhrzeit objects, so an Intervall never holds the Uhrzeit objects passed
 * in. The setters likewise copy hour and minute into the existing objects, while the getters hand
 * out those internal objects. Equality compares start and end only and ignores the id.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.model;

/** dies ist die Klasse, welche die Uhrzeit von/bis (...) enthaelt.
 * 
 */
public class Intervall {
	
	private int id;
	
	private Uhrzeit start;
	
	private Uhrzeit ende;
	
	/**
	 * The copy gets id 0, not the id of iv.
	 */
	public Intervall(Intervall iv){
		this(iv.getStart(), iv.getEnde());
	}

	public Intervall(Uhrzeit start, Uhrzeit ende){
		this(start, ende, 0);
	}
	
	public Intervall(Uhrzeit start, Uhrzeit ende, int id){
		this(start.getStunde(), start.getMinute(), ende.getStunde(), ende.getMinute(), id);
	}
	public Intervall(int start_hour, int start_minute, int end_hour, int end_minute, int id){
		start=new Uhrzeit(start_hour, start_minute);
		ende=new Uhrzeit(end_hour, end_minute);
		this.id=id;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Uhrzeit getStart() {
		return start;
	}
	public void setStart(Uhrzeit start) {
		this.start.setStunde(start.getStunde());
		this.start.setMinute(start.getMinute());
	}
	public Uhrzeit getEnde() {
		return ende;
	}
	public void setEnde(Uhrzeit ende) {
		this.ende.setStunde(ende.getStunde());
		this.ende.setMinute(ende.getMinute());
	}
	
	/**
	 * A limited interval is 06:00-22:00; otherwise it spans the whole day, 00:00-24:00.
	 */
	public static Intervall createStandardIntervall(boolean limited){
		Intervall iv = null;
		if(limited){
			iv  = new Intervall(new Uhrzeit(6, 0), new Uhrzeit (22, 0));
		}else{
			iv  = new Intervall(new Uhrzeit(Uhrzeit.MIN_UHRZEIT), new Uhrzeit (Uhrzeit.MAX_UHRZEIT));
		}
		return iv;
	}
	
	@Override
	public String toString(){
		return getStart().toString()+"-"+getEnde().toString();
	}
	@Override
	public boolean equals(Object obj){
		boolean bRet = false;
		if(obj instanceof Intervall){
			Intervall iv = (Intervall) obj;
			bRet=(iv.getStart().equals(getStart())&&iv.getEnde().equals(getEnde()));
				
		}
		return bRet;
	}
	
}
