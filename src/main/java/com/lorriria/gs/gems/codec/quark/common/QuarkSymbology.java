package com.lorriria.gs.gems.codec.quark.common;

import java.util.Hashtable;

public class QuarkSymbology {
    static int MAX_SIZE = 24;
    static int MIN_SIZE = 8;
    
    static Hashtable<String, QuarkCode> versionHash = new Hashtable<String, QuarkCode>();
    
    
    /**
     * Registers the 6x2 code and the square codes from 8 to 24 in steps of 4, six keys in all;
     * every call re-registers them with new objects.
     */
    public static String[] getAvailableVersions(){
    	
    	// There are two different style codes - 6x2 and square codes
        int step = 4;
        
        int count = (MAX_SIZE - MIN_SIZE)/step+1;
        
        String[] tiles = new String[count+1];
        Quark q = new DataQuark4();
        

        QuarkCode qc = new QuarkCode(q,6,2);
        
        tiles[0] = qc.getCodeDescription();
        versionHash.put(qc.getCodeDescription(), qc);
        
        for (int i=0;i<count;i++){
        	int varLen = MIN_SIZE+i*step;
        	qc = new QuarkCode(q,varLen,varLen);
        	tiles[i+1] = qc.getCodeDescription();
        	versionHash.put(qc.getCodeDescription(), qc);
        	
        }
    	
        return tiles;
    }
    
    
    /**
     * Returns the registered QuarkCode with the
     * specified description.
     */
    public static QuarkCode getByDescription(String descripton){
       return versionHash.get(descripton);
    }

    /** Returns a blank QuarkCode
     * with the  specified
     * description. Note
     * the data is not set.
     */
    
    public static QuarkCode newInstance(String descripton){
    	 // This throws a NullPointerException if getAvailableVersions has not registered this
    	 // description.
    	 QuarkCode quarkCode = versionHash.get(descripton);
    	 // A new object is returned with the default ec percent, so the registered instance is not
    	 // shared.
    	 return new QuarkCode(quarkCode.getQuark(),quarkCode.getCodeAtomWidth(),quarkCode.getCodeAtomHeight());
    }
    
    /**
     * <P>Returns a blank Quark
     * using presets. Note
     * the data is not set.
     */
    public static QuarkCode newInstance(int size){
    	QuarkCode quarkCode;
    	
    	if (size < MIN_SIZE)
    		return null;
    	
    	if (size > MAX_SIZE)
    		return null;
    	
    	// Only 8, 12, 16, 20 and 24 pass these checks; other sizes return null.
    	if (size % 4 != 0)
    		return null;
    	
    	quarkCode = new QuarkCode(new DataQuark4(), size,size);
    	
    	return quarkCode;
    	
    }
    
    /**
     * <P>Returns a blank Quark
     * using presets. Note
     * the data is not set.
     */
    public static QuarkCode newInstance(int size, int ec){
    	QuarkCode quarkCode;
    	
    	quarkCode = newInstance(size);
    	
    	if (quarkCode != null){
    		boolean found = false;
    		
    		// Only ec values listed in EC_PERCENTS are accepted; any other value returns null.
    		for (int ecIntTemp : QuarkCode.EC_PERCENTS){
    			if (ecIntTemp == ec)
    				found = true;
    		}    			
    		
    		if (!found){
    			return null;
    		}
    		else{
    			quarkCode.setEcPercent(ec);
    		}
    	}
    	return quarkCode;

    }
    
}
