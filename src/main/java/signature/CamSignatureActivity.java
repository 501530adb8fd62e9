package signature;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class CamSignatureActivity extends AppCompatActivity {

    public static File outputDirectory;
    public static String createdFolderName;
}
