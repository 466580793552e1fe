package com.solmero.camerax;

/**
 * Enum indicating which service we're accessing at the WebuploaderActivity.
 */
public enum UploadService {
	/**
	 * A new constant would stay 0 in the ordinalMaps tables and match no case.
	 */
	Facebook, Flickr, Picasa, Twitter
};
