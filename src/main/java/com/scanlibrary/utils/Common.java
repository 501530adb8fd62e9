package com.scanlibrary.utils;

import android.os.Environment;

public class Common {

    // Request codes; they differ from each other and from the literal codes the app uses
    // (0-2, 69, 134, 220, 999, 1022, 2022, 2023, 4022, 6022, 7022, 9000).
    public static final int PICK_PDF = 3001;
    /**
     * These values must stay distinct from each other and from the literal codes listed above.
     */
    public static final int READ_REQUEST_CODE = 3002;
    public static final int PICK_IMAGE_MULTIPLE = 3003;
    public static final int PICK_IMAGE_MULTIPLE_CAMERAX = 3004;
    public static final int CAM_SCANNER = 3005;

    // Folder for temporary scan images; files whose names contain IMAGE_NAME are deleted after use.
    public static String IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/ScanTemp";
    public static String IMAGE_NAME = "scan_temp";

    // Number of the next "New Doc <n>" folder; digits only.
    public static String newDirectoryName = "1";

    // Index into pdf_quality_items: 0 Medium, 1 High, 2 Low.
    public static int pdfQuality = 0;

    // Index into scan_filter_items: 0 Original, 1 Magic, 2 Grey, 3 B & W.
    public static int scanAutoFilter = 0;
}
