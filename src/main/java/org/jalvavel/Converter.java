/*
 * Declares native methods, from a library loaded when the class initialises, that start and kill a
 * conversion job.
 */
package org.jalvavel;

public class Converter 
{ 
    static { 
        System.loadLibrary("Lame"); 
    }  
    public static native void convertMP3(String inputPath, String outputPath,
			String jobId, int mode, int quality, int bitrate);  
    public static native void kill(); 
}
