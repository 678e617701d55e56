/*
 * Declares one callback that plays audio from a given URL string.
 */
package com.fenvitix.guardenvoy.chat;

public interface AudioPlayInterface {
	public void playAudio(String url);
}
