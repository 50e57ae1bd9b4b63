/*
 * Lazily holds a list of instances and joins their names into one text.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.model;

import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.List;

public class InstanceList{
	
	private List<Instance> instances;
	
	public List<Instance> getInstances(){
		if(instances==null)
			instances= new ArrayList<Instance>(2);
		return instances;
	}
	
	/**
	 * Skips null entries and puts ";" only between names, so instances A and B give "A;B".
	 */
	public String getNamen(){
		StringBuffer sb = new StringBuffer();
		 for (Instance inst : getInstances()) {
			 if(inst!=null){
				 if(sb.length()>0){
					 sb.append(";");
				 }
				 sb.append(inst.getName());
			 }
		 }
		return sb.toString();
	}
}
