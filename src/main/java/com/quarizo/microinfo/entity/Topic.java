/*
 * Plain holder that pairs a topic label with its post count; both are set and read through plain
 * accessors.
 */
package com.quarizo.microinfo.entity;

/**
 * A hot topic label and how many posts use it.
 */
public class Topic {

	private String label;
	private int topicNumber;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getTopicNumber() {
		return topicNumber;
	}

	public void setTopicNumber(int topicNumber) {
		this.topicNumber = topicNumber;
	}

}
