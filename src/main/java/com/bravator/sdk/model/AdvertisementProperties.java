/*
 * Plain holder read by the views. PojoXml sets the String and nested fields by reflection, so each
 * field name must match a config element once its first letter is capitalized. imageList is the
 * only field set from outside, through its setter.
 */
package com.bravator.sdk.model;

import java.util.List;

/**
 * One ad as its config XML gives it; PojoXml fills each field from the element of that name.
 */
public final class AdvertisementProperties {
	/**
	 * Filled from the AdID element; renaming a field changes which element it reads.
	 */
	private String adID;
	private String type;
	/**
	 * Kept as the raw text, such as "Y" or "N", not as a boolean.
	 */
	private String isOffline;
	private Action action;
	private Interactive interactive;
	private List<byte[]> imageList;

	public static final class Action {
		private String actionType;

		public String getActionType() {
			return actionType;
		}
	}

	public static final class Interactive {
		private String fileURL;

		public String getFileURL() {
			return fileURL;
		}
	}

	public String getAdID() {
		return adID;
	}

	public String getType() {
		return type;
	}

	public String getIsOffline() {
		return isOffline;
	}

	public Action getAction() {
		return action;
	}

	public Interactive getInteractive() {
		return interactive;
	}

	public List<byte[]> getImageList() {
		return imageList;
	}

	public void setImageList(List<byte[]> imageList) {
		this.imageList = imageList;
	}
}
