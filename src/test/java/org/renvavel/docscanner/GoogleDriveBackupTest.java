/*
 * Tests cloud backup from the home screen. Sign-in goes through the sign-in activity, whose form
 * the signIn helper fills in and whose result it passes back; uploaded PDFs are checked as files
 * under files/drive. Each test starts with the main-page info turned off and the static drive
 * helper cleared. The tests cover a bottom sheet that offers sign-in when no account is set,
 * together with its "do not show again" button. They also cover a backup service that uploads each
 * folder as a PDF and replaces an older copy, deleting a folder so its PDF goes too, and signing
 * out.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.material.navigation.NavigationView;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.fragment.BackUpDataToGoogleDriveBottomSheet;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveBackupTest {

    private Context context;
    /**
     * The "settingPref" store, where the activity keeps its flags and the signed-in e-mail.
     */
    private SharedPreferences settings;
    /**
     * The folder where the tests look for uploaded PDFs.
     */
    private File drive;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = context.getSharedPreferences("settingPref", Context.MODE_PRIVATE);
        // Keeps the main-page info from appearing, so the clicks below reach the menu and the
        // sheet.
        settings.edit().putBoolean("show_info_main_page", false).apply();
        drive = new File(context.getFilesDir(), "drive");
        // The helper is a static field and can outlast a test in the same JVM, so each test starts
        // with none.
        MainActivity.mDriveServiceHelper = null;
    }

    @Test
    public void backupWithoutAccountShowsSheetAndSignInStartsBackup() {
        MainActivity activity = PageEditingTest.start(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_cloud_backup);
        idle();
        // "Do not show again" saves its flag and closes the sheet, which sheet() then reports as
        // null.
        sheet(activity).getView().findViewById(R.id.doNotShowAgainBtn).performClick();
        idle();
        assertTrue(settings.getBoolean("signInBottomDialogDoNotShow", false));
        assertNull(sheet(activity));

        // Even with that flag saved, the drawer's drive entry still opens the sheet, which offers
        // the sign-in button.
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_gdrive));
        idle();
        sheet(activity).getView().findViewById(R.id.signInDriveBtn).performClick();
        signIn(activity, "ann@example.com");

        assertEquals("ann@example.com", settings.getString("email", null));
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.emailIdGdrive)).getText().toString());
        assertNotNull(MainActivity.mDriveServiceHelper);
        // Once signed in, the activity creates the drive helper and starts the backup service.
        assertEquals(MyGDriveService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceUploadsEachFolderAsPdfReplacingOldCopyAndBroadcastsUpdate() throws Exception {
        DocumentsListActivityTest.makeFolder("Doc A", "IMG_1.jpg");
        DocumentsListActivityTest.makeFolder("Doc B", "IMG_1.jpg", "IMG_2.jpg");
        drive.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(drive, "Doc A.pdf"))) {
            // "old" is not a valid PDF, so reading one page from this file later proves the copy
            // was replaced.
            out.write("old".getBytes());
        }
        MainActivity activity = PageEditingTest.start(MainActivity.class);
        activity.signInGoogleDrive();
        signIn(activity, "ann@example.com");
        // Doc C is created only after the home list was built, so it can appear in directoryList
        // only through a reload.
        new File(activity.getFilesDir(), "PdfConverter/Doc C").mkdirs();

        Intent start = shadowOf(activity).getNextStartedService();
        // The service is built from the intent the activity started and given one start command,
        // as the system would do.
        MyGDriveService service = Robolectric.buildService(MyGDriveService.class, start).create().startCommand(0, 1).get();
        // The service stops itself once its work is done, which marks the end of the uploads.
        PdfTestFiles.await(() -> shadowOf(service).isStoppedBySelf());

        // Page counts match the JPEG pages written for each folder: one for Doc A and two for Doc
        // B.
        assertEquals(1, new PdfReader(new File(drive, "Doc A.pdf").getPath()).getNumberOfPages());
        assertEquals(2, new PdfReader(new File(drive, "Doc B.pdf").getPath()).getNumberOfPages());
        // The UPDATE broadcast made the home screen reload its folders.
        assertTrue(MainActivity.directoryList.containsKey("Doc C"));
    }

    @Test
    public void deletingFolderDeletesItsPdfFromDrive() throws Exception {
        DocumentsListActivityTest.makeFolder("Doc A", "IMG_1.jpg");
        DocumentsListActivityTest.makeFolder("Doc B", "IMG_1.jpg");
        drive.mkdirs();
        new File(drive, "Doc A.pdf").createNewFile();
        new File(drive, "Doc B.pdf").createNewFile();
        MainActivity activity = PageEditingTest.start(MainActivity.class);
        activity.signInGoogleDrive();
        signIn(activity, "ann@example.com");

        activity.deleteFolder("Doc A");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The drive copy is removed in the background, so the test waits for the file to
        // disappear.
        PdfTestFiles.await(() -> !new File(drive, "Doc A.pdf").exists());

        assertFalse(new File(drive, "Doc A.pdf").exists());
        assertFalse(new File(activity.getFilesDir(), "PdfConverter/Doc A").exists());
        // Doc B's PDF is left alone, so only the deleted folder's copy is removed.
        assertTrue(new File(drive, "Doc B.pdf").exists());
    }

    @Test
    public void signOutClearsAccountAndHelperWithoutOpeningSignIn() {
        MainActivity activity = PageEditingTest.start(MainActivity.class);
        activity.signInGoogleDrive();
        signIn(activity, "ann@example.com");

        activity.onNavigationItemSelected(navItem(activity, R.id.nav_gdrive_logout));
        idle();
        // Signing out clears the account, the helper, the e-mail label and the stored e-mail (set
        // to ""), and starts no sign-in screen.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertNull(MainActivity.mDriveServiceHelper);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", ((TextView) activity.findViewById(R.id.emailIdGdrive)).getText().toString());
        assertEquals("", settings.getString("email", null));

        // A second sign-out with no account only shows a toast asking the user to sign in first.
        activity.onNavigationItemSelected(navItem(activity, R.id.nav_gdrive_logout));
        assertEquals(activity.getString(R.string.sign_in_to_google_drive_first), ShadowToast.getTextOfLatestToast());
    }

    /** Answers the sign-in request the activity started with the stand-in's e-mail screen. */
    private void signIn(MainActivity activity, String email) {
        // Takes the request the activity started for a result and checks its request code before
        // answering it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(134, request.requestCode);
        SignInActivity signInActivity = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        // The form is the first child of the content view. Its child 1 is the e-mail field and
        // child 2 the button that returns the result.
        ViewGroup form = (ViewGroup) ((ViewGroup) signInActivity.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(email);
        form.getChildAt(2).performClick();
        // The sign-in activity's result code and intent are passed to the home screen as the
        // answer to the same request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(signInActivity).getResultCode(),
                shadowOf(signInActivity).getResultIntent());
        // Anything queued until now is dropped, so later getNext... checks see only screens or
        // services started after sign-in.
        shadowOf(activity).clearNextStartedActivities();
        idle();
    }

    /**
     * Finds the backup sheet among the attached fragments, or returns null when none is attached;
     * callers use null to confirm that it closed.
     */
    private static BackUpDataToGoogleDriveBottomSheet sheet(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackUpDataToGoogleDriveBottomSheet) {
                return (BackUpDataToGoogleDriveBottomSheet) fragment;
            }
        }
        return null;
    }

    private static MenuItem navItem(MainActivity activity, int id) {
        // Looks up a drawer item so the tests can call onNavigationItemSelected with it directly.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    private static void idle() {
        // Runs all pending main-looper tasks so that posted dialogs, fragments and callbacks
        // happen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
