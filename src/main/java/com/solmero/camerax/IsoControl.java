/*
 * Reads, sets and discovers ISO values through raw camera parameters. getIsoKey finds the key and
 * caches it in the static isoKey so later calls skip the check; only "iso" is checked. getIso and
 * setIso both depend on that key. getSupportedIsos first reads a comma-separated value list, and
 * when that fails it probes candidate values on the camera and then restores the parameters it
 * read at the start.
 */
package com.solmero.camerax;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public final class IsoControl {
    /**
     * These candidates are probed in this order, and a value is listed only when the camera
     * accepts it.
     */
    private static final String[] ISO_VALUES = new String[]{"auto", "deblur", "100", "200", "400", "800", "1250", "movie"};
    /**
     * Because the field is static, a key found on one camera is reused for every later camera;
     * null means not found yet.
     */
    private static String isoKey = null;
    public static String getIso(Camera camera) {
        String key = getIsoKey(camera);
        // Returns null when no ISO key is known, otherwise the current value string.
        return key == null ? null : camera.getParameters().get(key);
    }

    private static String getIsoKey(Camera camera) {
    	String key = null;
        if (isoKey != null)
        	key = isoKey;
        else {
        	// check key "iso"
            try {
                // Only a non-null value marks the key as present. If the read fails, key stays
                // null and nothing is cached, so the next call checks again.
                if (camera.getParameters().get("iso") != null) {
                    key = "iso";
                    isoKey = key;
                    return key;
                }
            }
            catch (Exception e) {
            }
        }
        return key;
    }
    
    public static boolean setIso(Camera camera, String isoValue) {
        boolean result = false;
        if (isoValue != null) {
            String key = getIsoKey(camera);
            if (key != null) {
            	// Kept so that a rejected value can be rolled back.
            	Camera.Parameters params = camera.getParameters();
            	try {
                    Camera.Parameters p = camera.getParameters();
                    p.set(key, isoValue);
                    camera.setParameters(p);
            		result = true;
            	}
            	catch (Exception e) {
                	camera.setParameters(params);
            	}
            }
        }
        return result;
    }

    public static List getSupportedIsos(Camera camera) {
        Camera.Parameters params;
        List list = null;
        try {
			params = camera.getParameters();
		} catch (Exception e) {
			return null;
		}
        try {
            // For example, "auto,100,200" becomes [auto, 100, 200]; any exception here falls
            // through to probing.
            String[] isoValues = params.get("iso-values").split(",");
            if (isoValues.length > 0) {
                list = new ArrayList();
                for (int j = 0; j < isoValues.length; j++)
                    list.add(isoValues[j]);
                return list;
            }
        }
        catch (Exception e) {
        }
    	// try to find out iso values
        try {
            String key = getIsoKey(camera);
            if (key != null) {
                Camera.Parameters p = camera.getParameters();
                // One Parameters object is reused, so each attempt changes only the ISO entry.
                // Accepted values are collected in order, and list stays null if none is accepted.
                for(int j=0; j < ISO_VALUES.length; j++) {
                	try {
                        p.set(key, ISO_VALUES[j]);
                        camera.setParameters(p);
                		if (list == null)
                			list = new ArrayList();
        				list.add(ISO_VALUES[j]);
                	}
                    catch (Exception e) {
                    }
                }
            }
    		else if (CameraProSettings.getInstance(null).enablePossibleUnsupportedControls) {
    			// try the "iso" key, to see what happens
    			for(int j=0; j < ISO_VALUES.length; j++) {
                	try {
                        Camera.Parameters p = camera.getParameters();
                        p.set("iso", ISO_VALUES[j]);
                        camera.setParameters(p);
                		// Caches "iso" as soon as the camera accepts a value, so getIso and setIso
                		// use it from then on.
                		isoKey = "iso";
                		if (list == null)
                			list = new ArrayList();
        				list.add(ISO_VALUES[j]);
                	}
                    catch (Exception e) {
                    }
    			}
    		}
            // restore the original parameters
            camera.setParameters(params);
            // list can still be null here when nothing was accepted or neither branch ran.
            return list;
    	}
        catch (Exception e1) {
            // Any failure in probing or in the restore returns null.
            return null;
        }
    }
}
