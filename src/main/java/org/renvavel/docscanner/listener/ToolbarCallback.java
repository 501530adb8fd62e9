package org.renvavel.docscanner.listener;

import java.util.ArrayList;

/**
 * Actions of the multi-select toolbar (action mode) of the home list.
 */
public interface ToolbarCallback {

    void toolbarDeleteClicked(String folderName);

    void toolbarShareClicked(ArrayList<String> albumNameList, String subjectTitle);
}
