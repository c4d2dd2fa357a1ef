/*
 * Declares two callbacks, one for confirming a dialog and one for cancelling it.
 */
package com.solvano.ui.widget;

public interface DialogCallback {   
    public void onDialogSure();
    
    public void onDialogCancel();
}
