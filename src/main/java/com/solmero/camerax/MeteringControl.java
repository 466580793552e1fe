/*
 * Reads, sets and discovers metering modes through raw camera parameters. getMeteringKey checks
 * "meter-mode" first and then "metering", and caches the first one present in the static
 * meteringKey. getSupportedMetering reads "meter-mode-values" first. Failing that, it probes six
 * candidates, which are three base modes each with and without a "meter-" prefix, lists each base
 * once, and finally restores the parameters read at the start.
 */
package com.solmero.camerax;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MeteringControl {
    /**
     * Indexes j and j + 3 name the same base mode, so j % 3 identifies it: spot at 2 and
     * meter-spot at 5 both give 2.
     */
    private static final String[] METERING_MODES = new String[]{"center", "average", "spot", "meter-center", "meter-average", "meter-spot"};
    /**
     * Static cache of the accepted key, where null means not found yet.
     */
    private static String meteringKey = null;
    public static String getMetering(Camera camera) {
        String key = getMeteringKey(camera);
        return key == null ? null : camera.getParameters().get(key);
    }

    private static String getMeteringKey(Camera camera) {
    	String key = null;
        if (meteringKey != null)
        	key = meteringKey;
        else {
        	try {
        		// check key "meter-mode"
                if (camera.getParameters().get("meter-mode") != null) {
                    key = "meter-mode";
                    meteringKey = key;
                    return key;
                }
            }
            catch (Exception e) {
            }
            // check key "metering"
            try {
                if (camera.getParameters().get("metering") != null) {
                    key = "metering";
                    meteringKey = key;
                    return key;
                }
            }
            catch (Exception e) {
            }
        }
        // Null when neither key has a value or both reads failed, and nothing is cached in that
        // case.
        return key;
    }
    
    public static boolean setMetering(Camera camera, String meteringValue) {
        boolean result = false;
        if (meteringValue != null) {
            String key = getMeteringKey(camera);
            if (key != null) {
            	// Rollback copy used when the camera rejects the value.
            	Camera.Parameters params = camera.getParameters();
            	try {
                    Camera.Parameters p = camera.getParameters();
                    p.set(key, meteringValue);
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

    public static List getSupportedMetering(Camera camera) {
        List list = null;
        Camera.Parameters parameters;
        try {
			parameters = camera.getParameters();
		} catch (Exception e) {
			return null;
		}
        try {
            // A comma-separated list read from the camera; any exception falls through to probing.
            String[] meteringValues = parameters.get("meter-mode-values").split(",");
            if (meteringValues.length > 0) {
                list = new ArrayList();
                for (int j = 0; j < meteringValues.length; j++)
                    list.add(meteringValues[j]);
                return list;
            }
        }
        catch (Exception e) {
        }
    	// try to find out metering values
        try {
            String key = getMeteringKey(camera);
            if (key != null) {
            	// Holds the base-mode numbers (j % 3) that are already listed.
            	Set<Integer> seen = new HashSet();
                Camera.Parameters p = camera.getParameters();
                for(int j=0; j < METERING_MODES.length; j++) {
                	try {
                        p.set(key, METERING_MODES[j]);
                        camera.setParameters(p);
                		if (list == null)
                			list = new ArrayList();
                		// modes with and without "meter-" prefix are listed once
                		if (!seen.contains(j % 3)) {
                			// The first accepted spelling of a base wins: if center is accepted, a
                			// later meter-center is not listed.
                			list.add(METERING_MODES[j]);
                			seen.add(j % 3);
                		}
                	}
                    catch (Exception e) {
                    }
                }
            }
    		else if (CameraProSettings.getInstance(null).enablePossibleUnsupportedControls) {
    			// try the known keys until one of them is accepted
    			String keys[] = {"metering", "meter-mode"};
    			Set<Integer> seen = new HashSet();
    			for(int i = 0; i < keys.length; i++) {
        			for(int j=0; j < METERING_MODES.length; j++) {
                    	try {
                            // Fresh parameters are read for each attempt.
                            Camera.Parameters p = camera.getParameters();
                            p.set(keys[i], METERING_MODES[j]);
                            camera.setParameters(p);
                            // Caching here marks this key as working as soon as any mode is
                            // accepted under it.
                            meteringKey = keys[i];
                    		if (list == null)
                    			list = new ArrayList();
                    		if (!seen.contains(j % 3)) {
                    			list.add(METERING_MODES[j]);
                    			seen.add(j % 3);
                    		}
                    	}
                        catch (Exception e) {
                        }
        			}
        			// meteringKey was null on entry to this branch, so a non-null value means the
        			// current key worked and the remaining key is skipped.
        			if (meteringKey != null)
        				break;
    			}
    		}
            // restore the original parameters
            camera.setParameters(parameters);
            // null when no mode was accepted.
            return list;
    	}
        catch (Exception e1) {
            // Any failure in probing or in the restore returns null.
            return null;
        }
    }
}
