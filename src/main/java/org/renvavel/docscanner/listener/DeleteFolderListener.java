package org.renvavel.docscanner.listener;

/**
 * Actions on one folder (document) of the home list, or on one signature in the signature sheet.
 */
public interface DeleteFolderListener {

    void openFolder(int position);

    void renameFolder(String folderName);

    void shareFolder(String folderName);

    void deleteFolder(String folderName);

    void moveFolder(String folderName);

    void savePdfToPhone(String folderName);

    void printPdf(String folderName);

    void createFolder();
}
