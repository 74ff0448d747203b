/*
 * Holds the text and resource ids used to show one carrier, and marks an entry built from a bare
 * label as a placeholder.
 */
package com.samsung.sidi.carriermatch.model;

/**
 * A {@link CarrierDisplay} instance conatins all graphical information related to a given {@link CarrierInfo} code
 * 
 *
 */
public class CarrierDisplay {
	private String label;
	private String description;
	private int buttonIcon;
	private int largeIcon;
	private int statusColor;
	private int simIcon;
	private boolean placeholder = false;

	public CarrierDisplay(String label, String description, int buttonIcon, int largeIcon, int color, int simIcon) {
		super();
		this.label = label;
		this.description = description;
		this.buttonIcon = buttonIcon;
		this.largeIcon = largeIcon;
		this.statusColor = color;
		this.simIcon = simIcon;
	}
	
	/**
	 * A label-only instance is a placeholder with an empty description and all ids zero; the
	 * two-argument form is not a placeholder.
	 */
	public CarrierDisplay(String label) {
		this(label, 0);
		placeholder = true;
	}
	
	public CarrierDisplay(String label, int iconId) {
		this(label, "", iconId, 0, 0, 0);
		placeholder = false;
	}		

	public String getLabel() {
		return label;
	}
	
	public String getFullLabel() {
		// Example: label "X" and description "Y" give " (X - Y)", leading space included; the
		// CarrierInfo label lists and ContactRecord.buildExtraInfo match on this exact string.
		return " (" + label + " - " + description + ")";
	}

	public int getStatusColor() {
		return statusColor;
	}

	public int getButtonIcon() {
		return buttonIcon;
	}
	
	public int getLargeIcon() {
		return largeIcon;
	}
	public int getSimIcon(){
		return simIcon;
	}
	
	public boolean isPlaceholder() {
		return placeholder;
	}
}
