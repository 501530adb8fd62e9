/*
 * Same contract as the helper package's ClickListener, under this package's name.
 */
package org.renvavel.docscanner.toolbar_actionmode_demo;

import org.renvavel.docscanner.helper.RecyclerTouchListener;

public interface RecyclerClick_Listener extends RecyclerTouchListener.ClickListener {
}
