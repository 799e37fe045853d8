/*
 * Reads a hardware label from the first line of /proc/cpuinfo once and caches it in a static field
 * for later calls.
 */
package com.mobile.network;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfo {

    private final static String TAG = CpuInfo.class.getSimpleName();
    private static String cachedHardware;

    public static String getHardware(){
        // "unknown" is cached too, so a failed read is not retried.
        if(TextUtils.isEmpty(cachedHardware)){
            cachedHardware = readHardware();
        }
        return cachedHardware;
    }

    // Reads the value of the first line of /proc/cpuinfo
    private static String readHardware(){
        String hardware = "unknown";
        try{
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 1024);
            String line = br.readLine();
            br.close();
            fr.close();
            if(!TextUtils.isEmpty(line)) {
                // Splits at the first colon and the whitespace after it: "Processor\t: ARMv7
                // Processor" gives "ARMv7 Processor". A line without that pattern leaves
                // "unknown".
                String[] array = line.split(":\\s+", 2);
                if (null != array && array.length == 2 && !TextUtils.isEmpty(array[1])) {
                    hardware = array[1].trim();
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return hardware;
    }

}
