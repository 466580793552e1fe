/*
 * Holds one mutable name and value pair, used for form fields and headers.
 */
package com.solmero.camerax.upload;

public final class NameValue {
	public String name = null;
	public String value = null;
	
	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
