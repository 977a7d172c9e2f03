// Stand-in for droidninja.filepicker's picker screen (the library is not served): a plain list of
// the files of the asked kind (images, videos or documents) under external storage, sorted by
// name. The paths it is given start selected and count towards the maximum; Done returns the
// selection as SELECTED_PHOTOS (pickPhoto) or SELECTED_DOCS (pickFile), back cancels.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FilePickerActivity extends Activity {
    static final String EXTRA_MAX_COUNT = "MAX_COUNT", EXTRA_SELECTED = "SELECTED", EXTRA_THEME = "THEME",
            EXTRA_IMAGES = "IMAGES", EXTRA_VIDEOS = "VIDEOS", EXTRA_GIFS = "GIFS", EXTRA_DOCS = "DOCS",
            EXTRA_PORTRAIT = "PORTRAIT";
    private static final String[] DOC_TYPES = {".pdf", ".doc", ".docx", ".ppt", ".pptx", ".xls", ".xlsx", ".txt"};
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<File> files = new ArrayList<>();
    private ArrayList<String> selected;
    private boolean docs, images, videos, gifs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_THEME)) {
            setTheme(intent.getIntExtra(EXTRA_THEME, 0));
        }
        super.onCreate(savedInstanceState);
        if (intent.getBooleanExtra(EXTRA_PORTRAIT, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        final int maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        selected = intent.hasExtra(EXTRA_SELECTED) ? intent.getStringArrayListExtra(EXTRA_SELECTED) : new ArrayList<String>();
        docs = intent.getBooleanExtra(EXTRA_DOCS, false);
        images = intent.getBooleanExtra(EXTRA_IMAGES, true);
        videos = intent.getBooleanExtra(EXTRA_VIDEOS, false);
        gifs = intent.getBooleanExtra(EXTRA_GIFS, true);

        // The library's picker queries the MediaStore content provider. This stub instead walks
        // the external storage folder tree itself and judges each file only by its name.
        collect(Environment.getExternalStorageDirectory());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File f : files) {
            names.add(f.getName());
        }

        final ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < files.size(); i++) {
            list.setItemChecked(i, selected.contains(files.get(i).getAbsolutePath()));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = files.get(position).getAbsolutePath();
                if (!list.isItemChecked(position)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                } else {
                    list.setItemChecked(position, false);
                    Toast.makeText(FilePickerActivity.this, "At most " + maxCount + " files", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putStringArrayListExtra(docs ? "SELECTED_DOCS" : "SELECTED_PHOTOS", selected);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    private void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f);
            } else if (wanted(f.getName().toLowerCase(Locale.ROOT))) {
                files.add(f);
            }
        }
    }

    private boolean wanted(String name) {
        if (docs) {
            for (String type : DOC_TYPES) {
                if (name.endsWith(type)) {
                    return true;
                }
            }
            return false;
        }
        String mime = URLConnection.guessContentTypeFromName(name);
        if (mime == null) {
            return false;
        }
        if (mime.startsWith("image/")) {
            return images && (gifs || !mime.equals("image/gif"));
        }
        return videos && mime.startsWith("video/");
    }
}
