// Replacement for material-dialogs' DialogAction: which button of a MaterialDialog was pressed.
package com.afollestad.materialdialogs;

/**
 * Lacks the library's NEUTRAL.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
