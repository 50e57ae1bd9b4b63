/*
 * Time of day in hours and minutes: getTime gives minutes since midnight (60*stunde+minute),
 * toString gives two-digit "HH:MM", and comparison orders by hour, then by minute. The range runs
 * from MIN_UHRZEIT 00:00 to MAX_UHRZEIT 24:00; only the minutes constructor clamps into it, while
 * the other constructors and the setters take any value.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.model;

public class Uhrzeit implements Comparable<Object>{

	public static final Uhrzeit MAX_UHRZEIT = new Uhrzeit(24, 00);
	public static final Uhrzeit MIN_UHRZEIT = new Uhrzeit(0, 00);
	
	private int stunde;
	private int minute;
	
	
	public Uhrzeit(int stunde, int minute){
		this.stunde=stunde;
		this.minute=minute;
	}
	public Uhrzeit(Uhrzeit zeit){
		stunde=zeit.getStunde();
		minute=zeit.getMinute();
	}
	/**
	 * Values below 0 become 00:00 and values above 1440 become 24:00; otherwise 605 gives 10:05.
	 */
	public Uhrzeit(int timeInMinuts){
		if(timeInMinuts < MIN_UHRZEIT.getTime() ){
			stunde=MIN_UHRZEIT.getStunde();
			minute=MIN_UHRZEIT.getMinute();
		}else if(timeInMinuts > MAX_UHRZEIT.getTime()){
			stunde=MAX_UHRZEIT.getStunde();
			minute=MAX_UHRZEIT.getMinute();
		}else{
			stunde=timeInMinuts/60;
			minute=timeInMinuts%60;
		}
	}
	public int getStunde() {
		return stunde;
	}
	public String getStundeToString(){
		return (stunde<10?"0":"")+stunde;
	}
	public void setStunde(int stunde) {
		this.stunde = stunde;
	}
	public int getMinute() {
		return minute;
	}
	public String getMinuteToString(){
		return (minute<10?"0":"")+minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	public int getTime(){
		return 60*stunde+minute;
	}
	
	@Override
	public String toString(){
		return getStundeToString()+":"+getMinuteToString();
	}
	@Override
	public boolean equals(Object obj){
		boolean bRet = false;
		if(obj instanceof Uhrzeit){
			Uhrzeit uhr = (Uhrzeit) obj;
			bRet=uhr.getStunde()==stunde&&uhr.getMinute()==minute;
			
		}
		return bRet;
	}
	@Override
	public int compareTo(Object o) {
		int iRet = 1;
		if(o!=null){
			if(o instanceof Uhrzeit){
				Uhrzeit uhr = (Uhrzeit) o;
				if((iRet=stunde-uhr.getStunde())==0){
					iRet=minute-uhr.getMinute();
				}
			}
		}
		return iRet;
	}
}
