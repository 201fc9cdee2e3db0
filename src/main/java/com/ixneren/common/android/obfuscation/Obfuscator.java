package com.ixneren.common.android.obfuscation;

/**
 * General interface for obfuscating strings.
 */
public interface Obfuscator {

    /**
     * Modify the string and return a result.
     * 
     * @param original the original string
     * 
     * @return the modified string
     */    
    public String obfuscate(String original);


    /**
     * Unmodify the input string and return the resulting unmodified string.
     * 
     * @param obfuscated the string to unobfuscate
     * @return the unobfuscated string
     * 
     * @throws ValidationException if the string cannot be unobfuscated.
     */
    public String unobfuscate(String obfuscated) throws ValidationException;
}
