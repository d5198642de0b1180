/*
 * Java binding to a native image-analysis library. The static block links the class to the
 * JNIMaskingImageProCWCore shared library, and each native method passes file paths to it and
 * returns its result. Callers supply an image path, one or more configuration paths and, for most
 * methods, a result path. Every result is computed on the native side.
 */
package com.dratavo.jniimagepro.masking;

public class JNIMaskingImageProCW {
	
    /**
     * Runs once, when the class is initialized. If the library cannot be found, System.loadLibrary
     * throws UnsatisfiedLinkError and none of these methods can be called.
     */
    static 
    {
        System.loadLibrary("JNIMaskingImageProCWCore");
    } 
    
    // Facial Analyzing (White)
    public native String getVersionJni();
    public native String getMakeDateJni();
    
    public native double readMaskJni(String imgPath, String configPath, String resultPath);
    public native double readMaskFFASpotsJni(String imgPath, String configPath, String resultPath);
    public native double readMaskFFARadianceJni(String imgPath, String configPath, String resultPath);
    public native double readMaskFFAOilinessJni(String imgPath, String configPath, String resultPath);
    
    public native double readMaskFFADarkCircleJni(String imgPath, String configPath, String resultPath);
	
    // Single ITA Value Group Code
	public static native double skinGroupJni( String imgPath, String configPathITA );
	/**
	 * This is an instance method, while skinGroupJni above and the CNDP methods below are static.
	 * For static methods the native function receives the class rather than an object, so changing
	 * static here needs a matching change in the library.
	 */
	public native double skinGroupFFAJni( String imgPath, String configPathITA );
    
    // SP1000 Facial Analyzing CND Group Contain code of ITA
    public static native double readMaskCNDPSkinSebumJni(String imgPath, String configPath, String resultPath);
    public static native double readMaskCNDPSkinKeratinJni(String imgPath, String configPath, String resultPath);
    /**
     * Arguments reach the native function by position, so reordering the ten string parameters
     * changes what the native code reads as each path.
     */
    public static native double readMaskCNDPSkinImpuritiesJni(String imgPath, String configPathFileNames, String resultPath,
    		                                String configPathBlack, String configPathOralis, String configPathLevel, String configPathWhiteLimit, String configPathImpuritiesSize, String configPathImpuritiesBlack, String configPathImpuritiesWhite);
    public static native double readMaskCNDPSkinPoresJni(String imgPath, String configPathFileNames, String resultPath,
     		                                      String configPathBlack, String configPathOralis, String configPathLevel, String configPathDifLevel, String configPathPosArea );

    public static native double readMaskCNDPSkinWrinklesJni(String imgPath, String configPathFileNames, String resultPath, 
    		                                         String configPathBlack, String configPathWhiteLimit, String configPathLength, String configPathTotalArea, String configPathMaxArea, 
                                                     String configPathWidth, String configPathDepth) ;
    
    public static native double readMaskCNDPSkinSpotsJni(String imgPath, String configPathFileNames, String resultPath, 
    		                                      String configPathNorm, String configPathNormSize, String configPathExcepL, String configPathExcCombi, 
    		                                      String configPathLevel);
}
