// Stands in for com.jaiselrahman:filepicker (no registry here serves it): asks the system picker for
// the configured kinds of file and hands its result (the file's Uri in getData()) back to the caller.
// Declare it in the manifest before starting it.
package com.jaiselrahman.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.jaiselrahman.filepicker.config.Configurations;

import java.util.ArrayList;
import java.util.List;

public class FilePickerActivity extends Activity {
    public static final String CONFIGS = "CONFIGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Configurations c = getIntent().getParcelableExtra(CONFIGS);
        List<String> types = new ArrayList<>();
        if (c.isShowImages()) types.add("image/*");
        if (c.isShowAudios()) types.add("audio/*");
        if (c.isShowVideos()) types.add("video/*");
        if (c.isShowFiles()) {
            for (String suffix : c.getSuffixes()) {
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                if (type != null) types.add(type);
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        if (!types.isEmpty()) intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, c.getMaxSelection() > 1);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
