/*
 * Splits a string on one delimiter character, merging runs of it and dropping leading and trailing
 * ones: cutOnString("  f 1  2 ", ' ') gives "f", "1", "2".
 */
package com.synovel.dataobj;

import java.util.Vector;

public class Parser 
{
    /**
     * One static buffer, cleared at each call; results are copied into a fresh array so callers
     * keep them across later calls.
     */
    private static Vector<String> strs = new Vector<String>();
    
    public static String[] cutOnString(String str, char ch)
    {
        strs.removeAllElements();
        
        int b = 0, e;
        
        for(int i = 0; i < str.length(); )
        {
            while(i < str.length() && str.charAt(i) == ch)
                i++;
            
            b = i;
            
            while(i < str.length() && str.charAt(i) != ch)
                i++;
            
            e = i;
            
            if(b < e)
                strs.add(str.substring(b, e));
        }
        
        String[] t = new String[strs.size()];
        strs.copyInto(t);
        
        return t;
    }
}
