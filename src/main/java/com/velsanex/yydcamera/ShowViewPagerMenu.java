/*
 * Declares three no-argument callbacks that implementers supply for showing and hiding.
 */
package com.velsanex.yydcamera;

public interface ShowViewPagerMenu {
	public void toShow();
	public void shouldHidden();
	public void toHidden();
}
