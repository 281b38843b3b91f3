/*
 * Orders entries by their py string, placing "@" before every other value and "#" after every
 * other value. Equal strings compare as 0, and all other pairs use String.compareTo.
 */
package com.pelderex.imdtdoctor.util;

import com.pelderex.imdtdoctor.entity.ConsultTypeEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ConsultTypeEntity> {
	
	@Override
	public int compare(ConsultTypeEntity o1, ConsultTypeEntity o2) {
            if (o1.getPy().equals(o2.getPy())){
                return 0;
            }
            if (o1.getPy().equals("@")|| o2.getPy().equals("#")){  
                return -1;  
            }else if(o1.getPy().equals("#")|| o2.getPy().equals("@")){  
                return 1;  
            }else{  
                return o1.getPy().compareTo(o2.getPy());  
            }  
	}

}
