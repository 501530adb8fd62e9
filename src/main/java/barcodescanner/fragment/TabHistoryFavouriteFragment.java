/*
 * Hosts a three-page pager (History, Favourite, Generate) with a speed-dial menu whose actions
 * either export saved scans or hand off to other screens. The export actions share one path:
 * createImages loads rows from DatabaseHelper (favourites only when the static historyFavourite
 * flag is set), decodes each row's JSON and embedded image, and writes JPEGs into a QrScanFiles
 * folder under the app's files directory. The PDF, image-share and zip actions then read that
 * folder. The rows are kept in historyModelArrayList and the file paths in imagesList.
 * updateSpecificFragment lets other code refresh the two history pages after the data changes.
 */
package barcodescanner.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import barcodescanner.DatabaseHelper;
import barcodescanner.MainActivity;
import barcodescanner.model.HistoryModel;
import barcodescanner.model.ScanDataModel;
import barcodescanner.utils.CreatePdfAndPreview;
import barcodescanner.utils.CreateZipFile;
import barcodescanner.utils.ImageUtil;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.itextpdf.text.DocumentException;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;
import com.scanlibrary.common.BaseFragment;
import com.scanlibrary.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.docsign.digitalSignature.R;

public class TabHistoryFavouriteFragment extends BaseFragment {


    private FirebaseAnalytics mFirebaseAnalytics;
    Adapter adapter;
    ViewPager viewPager;
    Context context;
    Activity activity;
    private DatabaseHelper databaseHelper;
    /**
     * Rows from the last export action. createImages replaces this list on every export, so it
     * never accumulates rows across clicks.
     */
    public ArrayList<HistoryModel> historyModelArrayList = new ArrayList<>();
    /**
     * Canonical paths of every file in QrScanFiles after the last successful createNewImages. If a
     * later load finds no rows, the old paths remain here, but callers check historyModelArrayList
     * first.
     */
    ArrayList<String> imagesList = new ArrayList<>();
    /**
     * Rebuilt from scratch on each displayDirectoryContents call and returned directly, so
     * imagesList and this field end up as the same list.
     */
    ArrayList<String> fileList;
    SpeedDialView speedDialView;
    /**
     * Static, so it is shared by every instance. It selects favourite-only rows in createImages
     * and the refresh order in updateSpecificFragment.
     */
    public static boolean historyFavourite;
    public static boolean QrCodeSelection;
    public static boolean historyStatus=true;
    /**
     * Both helpers are built in setupFloatingButton from the host activity and are only valid once
     * the view has been created.
     */
    CreatePdfAndPreview createPdfAndPreview;
    CreateZipFile createZipFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields across configuration changes. The view is still rebuilt, so
        // onCreateView creates a new adapter and menu each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_layout_history_main, container, false);
        // Any setup failure is only printed, and the inflated view is still returned, possibly
        // without pager, tabs or menu wired up.
        try {
            // Set up the ViewPager with the sections adapter.
            viewPager = view.findViewById(R.id.viewpager);
            // The adapter must be in place before setupWithViewPager, which reads tab titles from
            // getPageTitle.
            setupViewPager(viewPager);

            TabLayout tabs = view.findViewById(R.id.result_tabs);
            tabs.setupWithViewPager(viewPager);

            setupFloatingButton(view);

            // Created after the menu listener is registered; this works because the listener only
            // reads it once the user picks an action.
            databaseHelper = new DatabaseHelper(getLifecycleActivity());
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getLifecycleActivity());

            mFirebaseAnalytics.setUserProperty("HistoryTabFragment", "HistoryTabFragment Opened");
            mFirebaseAnalytics.setCurrentScreen(getLifecycleActivity(), "HistoryTabFragment", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds six action items and one listener that dispatches on the item id. context and activity
     * both hold the same lifecycle activity, and the two export helpers are created from them
     * here.
     */
    private void setupFloatingButton(View view) {
        context = getLifecycleActivity();
        activity = getLifecycleActivity();
        createZipFile = new CreateZipFile(context, activity);
        createPdfAndPreview = new CreatePdfAndPreview(context, activity);
        speedDialView = view.findViewById(R.id.speedDial);
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_pdf, R.drawable.ic_picture_as_pdf)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getLifecycleActivity().getTheme()))
                .setLabel(R.string.create_share_pdf)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(Color.RED)
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_orange_a700, getLifecycleActivity().getTheme()))
                .create());


        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_images, R.drawable.ic_image_share_all)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getLifecycleActivity().getTheme()))
                .setLabel(R.string.share_images)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.green))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_green_a400, getLifecycleActivity().getTheme()))
                .create());

        // No fab background colour is set, so this item keeps the library's default.
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_images_zip, R.drawable.zip_images)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getLifecycleActivity().getTheme()))
                .setLabel(R.string.share_zip_images)
                .setLabelColor(Color.WHITE)
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.yellow_accent_700, getLifecycleActivity().getTheme()))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_delete, R.drawable.ic_action_delete_forever)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getLifecycleActivity().getTheme()))
                .setLabel(R.string.delete_all)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(Color.MAGENTA)
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getLifecycleActivity().getTheme()))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_genrate_qr, R.mipmap.ic_launcher)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getLifecycleActivity().getTheme()))
                .setLabel(R.string.generate_qr_code)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(getLifecycleActivity().getResources().getColor(R.color.green))
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.material_purple_a400, getLifecycleActivity().getTheme()))
                .create());

        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_camera, R.drawable.ic_menu_camera)
                .setFabImageTintColor(ResourcesCompat.getColor(getResources(), R.color.white, getLifecycleActivity().getTheme()))
                .setLabel(R.string.scan_again)
                .setLabelColor(Color.WHITE)
                .setFabBackgroundColor(Color.DKGRAY)
                .setLabelBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, getLifecycleActivity().getTheme()))
                .create());

        // Export cases reload data on every click, so each share reflects the database at that
        // moment rather than a cached list.
        speedDialView.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem speedDialActionItem) {
                switch (speedDialActionItem.getId()) {
                    case R.id.fab_pdf:
                        try {
                            ((MainActivity) getLifecycleActivity()).itemClicked("fab_pdf");
                            // On an empty table this shows a dialog and writes nothing; the size
                            // check below then skips the PDF.
                            createImages();
                            if (historyModelArrayList.size() > 0) {
                                // Passes the rows, the PdfFiles output folder, SHARE mode, the
                                // image paths and "QrScanFiles" as the file name.
                                createPdfAndPreview.createPdf(historyModelArrayList, getLifecycleActivity().getFilesDir().getAbsolutePath() +"/PdfFiles/", CreatePdfAndPreview.SHARE, imagesList, "QrScanFiles");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.fab_images:
                        try {
                            ((MainActivity) getLifecycleActivity()).itemClicked("fab_images");
                            createImages();
                            if (historyModelArrayList.size() > 0) {

                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_SEND_MULTIPLE);
                                i.putExtra(Intent.EXTRA_SUBJECT, "A-One Scanner Qr-Barcode Images");
                                i.setType("image/jpeg");

                                // Lets the receiving app read the FileProvider content URIs built
                                // below.
                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // The promotional text is attached only when SHOW_ADS is on.
                                if(Constants.SHOW_ADS) {
                                    i.putExtra(Intent.EXTRA_TEXT, "File Made By - 'Sign Doc' App \n" +
                                            context.getResources().getString(R.string.get_it_from_play_store));
                                }

                                ArrayList<Uri> uris = new ArrayList<>();
                                // Each path becomes a content URI under the authority in
                                // content_provide_path. FileProvider throws
                                // IllegalArgumentException for a file outside its configured
                                // roots, and the catch below swallows it.
                                for (String filePath : imagesList) {


                                    File file = new File(filePath);
                                    uris.add(FileProvider.getUriForFile(getLifecycleActivity(), getLifecycleActivity().getString(R.string.content_provide_path), file));

                                }
                                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.fab_images_zip:
                        ((MainActivity) getLifecycleActivity()).itemClicked("fab_images");
                        try {
                            createImages();
                            if (historyModelArrayList.size() > 0) {
                                // The zip is written to PdfFiles, outside the QrScanFiles folder
                                // it archives, so the archive never contains itself.
                                String zipFile = getLifecycleActivity().getFilesDir()+ "/PdfFiles/QrScanFiles.zip";
                                String sourceDirectory =  getLifecycleActivity().getFilesDir()+ "/QrScanFiles/";
                                createZipFile.zipFileAtPath(sourceDirectory, zipFile);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case R.id.fab_delete:
                        ((MainActivity) getLifecycleActivity()).itemClicked("fab_delete");
                        ((MainActivity) getLifecycleActivity()).deleteAllRowDataDialog();

                        break;
                    case R.id.fab_genrate_qr:
                        ((MainActivity) getLifecycleActivity()).itemClicked("fab_genrate_barcode");
                        getBaseActivity().replaceView(R.id.content_frame, new SelectQrCodeTypeFragment(), true, true);
                        break;

                    case R.id.fab_genrate_barcode:
                        ((MainActivity) getLifecycleActivity()).itemClicked("fab_genrate_barcode");
                        getBaseActivity().replaceView(R.id.content_frame, new BarcodeTypeSelectionFragment(), true, true);
                        break;
                    case R.id.fab_camera:
                        ((MainActivity) getLifecycleActivity()).itemClicked("fab_camera");
                        getBaseActivity().replaceView(R.id.content_frame, new QrCodeScannerFragment(), true, true);
                        break;


                    default:
                        break;
                }
                // Returning false lets the speed dial close after any action, including unmatched
                // ids.
                return false;
            }

        });

    }

    /**
     * Refreshes the two history tabs, which the pager holds at positions 0 (History) and 1
     * (Favourite). The casts depend on the order used in setupViewPager. In favourite mode both
     * lists are recreated; otherwise History gets updateData and Favourite is recreated.
     */
    public void updateSpecificFragment(){
        // Refreshes the field from the pager. The lookups below go through page, not through this
        // adapter.
        adapter = (Adapter) viewPager.getAdapter();
        // Both pages must already exist in the child manager; page returns null for a page the
        // pager has not yet instantiated.
        if (historyFavourite) {
            ((ScanHistoryFavouriteFragment) page(1)).recreateList();
            ((ScanHistoryFragment) page(0)).recreateList();
        } else {
            ((ScanHistoryFragment) page(0)).updateData();
            ((ScanHistoryFavouriteFragment) page(1)).recreateList();
        }
    }

    /**
     * The tab the pager holds at position, found by the tag the pager gives it. After a return from
     * the back stack or a rotation the pager keeps the tabs it already has, not the adapter's new ones.
     */
    private Fragment page(int position) {
        // This tag format ("android:switcher:" + pager id + ":" + position) is the one
        // FragmentPagerAdapter uses when item ids equal positions, which holds here because
        // getItemId is not overridden.
        return getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
    }

    /**
     * The order matters: the folder is ensured, then emptied, then refilled, so the export
     * contains only this run's images. With two rows, it ends with two JPEGs and imagesList holds
     * their two paths.
     */
    private void createImages() {
        if (historyFavourite) {
            historyModelArrayList = databaseHelper.getAllFavouriteDataWithImages();
        } else {
            historyModelArrayList = databaseHelper.getAllDataWithImages();
        }

        if (historyModelArrayList.size() > 0) {
            createDirectory();
            deleteOldFilesIfAny();
            imagesList = createNewImages();

        } else {
            showDialog("No Data Found!", "Please Scan a code first.");
        }
    }


    /**
     * For each row, the scan JSON is parsed into a ScanDataModel, its image data is converted to a
     * Bitmap by ImageUtil, and the result is written as a JPEG at quality 60.
     */
    private ArrayList<String> createNewImages() {
        for (int i = 0; i < historyModelArrayList.size(); i++) {
            ScanDataModel scanDataModel;
            Gson gson = new Gson();
            scanDataModel = gson.fromJson(historyModelArrayList.get(i).getScanData(), ScanDataModel.class);
            Bitmap bm = ImageUtil.convert(scanDataModel.getImageData());

            // "hh" is the 12-hour clock, and the stamp has one-second resolution, so several rows
            // written in the same second share a stamp.
            final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyhhmmss");
            final String currentDateandTime = sdf.format(new Date());

            // The row index keeps names distinct within one run even when the stamp repeats; row 2
            // becomes "Img_2_" followed by the 14-digit stamp and ".jpg".
            String filename = "Img_" + i + "_" + currentDateandTime + ".jpg";
            try {
                String rootPath = getLifecycleActivity().getFilesDir().getAbsolutePath();
                File fileDir = new File(rootPath + "/QrScanFiles/");

                // Repeats createDirectory's check so this method also works if the folder is
                // removed between the two calls.
                if (!fileDir.exists()) {
                    boolean success = fileDir.mkdirs();
                    if (success) {
                        Log.d(TAG, "Successfully created the parent dir:" + fileDir.getName());
                    } else {
                        Log.d(TAG, "Failed to create the parent dir:" + fileDir.getName());
                    }
                }

                File image = new File(fileDir, filename);

                // Removes a leftover file with the same name so the new stream starts from an
                // empty file.
                if (image.exists()) {
                    image.delete();
                }

                Log.i("LOAD", rootPath + filename);
                // try-with-resources closes the stream even if compress throws. The outer catch
                // then logs the error and moves on to the next row.
                try (FileOutputStream fOut = new FileOutputStream(image)) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                    fOut.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The list is read back from the folder rather than collected during the writes, so its
        // order is whatever listFiles returns, not row order.
        imagesList = displayDirectoryContents(new File(getLifecycleActivity().getFilesDir().getAbsolutePath(), "/QrScanFiles"));

        return imagesList;
    }

    /**
     * Returns canonical paths of the regular files directly inside dir; subdirectories are printed
     * but left out. If getCanonicalPath throws, the paths gathered so far are returned.
     */
    public ArrayList<String> displayDirectoryContents(File dir) {
        try {
            fileList = new ArrayList<>();
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    System.out.println("     file:" + file.getCanonicalPath());
                } else {
                    System.out.println("     file:" + file.getCanonicalPath());
                    fileList.add(file.getCanonicalPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileList;
    }

    /**
     * Deletes each direct child with File.delete, which does not remove a subdirectory that still
     * has contents. A missing folder is skipped by the isDirectory check.
     */
    private void deleteOldFilesIfAny() {
        File dir = new File(getLifecycleActivity().getFilesDir().getAbsolutePath(), "/QrScanFiles/");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(dir, children[i]).delete();
                }
            }
        }
    }

    /**
     * The leading slash in the child name is harmless, because File(parent, child) joins the two
     * into one path. A failure is only logged; later writes then fail per file inside
     * createNewImages' catch.
     */
    private void createDirectory() {
        String filepath = "QrScanFiles";
        File file = new File(getLifecycleActivity().getFilesDir().getAbsolutePath(), ("/" + filepath));
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d("MainActivity", "Oops! Failed create  directory");
            }
        }
    }

    /**
     * Left empty; this fragment stores no tag through this hook.
     */
    @Override
    public void setTAG(String TAG) {

    }

    /**
     * The order of addFragment fixes the positions: History 0, Favourite 1, Generate 2.
     * updateSpecificFragment's casts depend on this order.
     */
    public void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new ScanHistoryFragment(), "History");
        adapter.addFragment(new ScanHistoryFavouriteFragment(), "Favourite");
        adapter.addFragment(new SelectQrCodeTypeFragment(), "Generate");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Two parallel lists, one of fragments and one of titles, indexed by pager position.
     */
    class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only when its fragment manager has no fragment under that
            // position's tag. A retained page is reused instead, so this list may hold instances
            // that are never shown.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends the fragment and its title together, so both lists stay the same length and
         * getPageTitle lines up with getItem.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
