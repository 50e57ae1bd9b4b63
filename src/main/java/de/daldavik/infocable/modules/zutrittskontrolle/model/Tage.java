package de.daldavik.infocable.modules.zutrittskontrolle.model;

/**
 * Class for storing the intervals of the weekdays and holidays.
 * The day is pointet by the field wert_id.
 *
 */
public class Tage {

	private int id;

	/** An compounded Text, like "Samstag, Sonntag, 20.12."*/
	private String name;

	private int rfolge;

	/** The ID of a weekday(Montag, Dienstag, etc) or the number, if it is a
	 * holiday*/
	private int wert_id;

	private Intervall intervall;

	/**
	 * The id is not copied and stays 0. The copy gets its own Intervall, so changing its times
	 * leaves t unchanged.
	 */
	public Tage(Tage t){
		name = t.getName();
		wert_id = t.getWertId();
		rfolge = t.getRfolge();
		if(t.getIntervall()!=null)
			intervall = new Intervall(t.getIntervall());
	}
	
	/** Bsp: Tups13 Sa, So, 25.12
	 * @param name
	 * @param wert_id*/
	public Tage(String name, int wert_id) {
		// Defaults to id 0 and rfolge 10.
		this(name, 0, wert_id, 10);
	}
	
	public Tage(String name,int id, int wert_id, int rfolge) {
		this.name = name;
		this.id=id;
		this.wert_id = wert_id;
		this.rfolge=rfolge;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** Zusammengesetzte Bezeichnung(WT+Tuple)
	 * @return*/
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name=name;
	}
	
	/** Es wird der Wert der ID des Wochentags, oder des Feiertags zurueck gegeben
	 * @return*/
	public int getWertId(){
		return wert_id;
	}
	
	public void setWert_id(int wert_id) {
		this.wert_id = wert_id;
	}

	public int getRfolge() {
		return rfolge;
	}

	public Intervall getIntervall() {
		return intervall;
	}

	public void setIntervall(Intervall intervall) {
		this.intervall = intervall;
	}
	
	public String intervallToString(){
		String is="";
		if(intervall!=null)
			is=intervall.toString();
		return is;
	}
	
	/**
	 * Falls back to Object.toString when name is null.
	 */
	@Override
	public String toString(){
		String str = getName();
		if(str==null)
			str=super.toString();
		return str;
	}
	/**
	 * Equal when wert_id, id and the interval text match. name and rfolge are ignored.
	 */
	@Override
	public boolean equals(Object obj){
		boolean bRet = false;
		if(obj instanceof Tage){
			bRet=wert_id==((Tage)obj).getWertId();
			if(bRet){
				bRet=id==((Tage)obj).id;
			}
			if(bRet){
				bRet=intervallToString().equals(((Tage)obj).intervallToString());
			}
		}
		return bRet;
	}
	@Override
	public int hashCode(){
		// Uses the interval length in minutes, e.g. wert_id 2, id 0 and 06:00-22:00 give
		// 14+0+5*960=4814. Equal interval texts give equal lengths, so this agrees with equals.
		return 7*wert_id+3*id
				+5*(intervall==null?0:intervall.getEnde().getTime()-intervall.getStart().getTime());
	}
}
