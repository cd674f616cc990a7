// Stand-in for the picker screen of the lcw image picker library, which no registry serves. Built in code, no resources.
package com.lcw.library.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lcw.library.imagepicker.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image files under the device's Pictures and DCIM folders and the app's external
 * pictures folder, newest first, as a grid of thumbnails drawn by the loader set on ImagePicker.
 * Tapping one finishes with RESULT_OK and its path as an ArrayList&lt;String&gt; in the
 * "selectItems" extra; Back finishes with RESULT_CANCELED.
 */
public class ImagePickerActivity extends Activity {

    static final String EXTRA_SELECT_ITEMS = "selectItems";

    private static final int REQUEST_READ_IMAGES = 1;
    private static final int MAX_DEPTH = 4;
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};

    private final ArrayList<String> paths = new ArrayList<>();
    private ImageLoader loader;
    private TextView emptyView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker picker = ImagePicker.getInstance();
        loader = picker.imageLoader;

        int padding = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText(picker.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(this);
        final int spacing = dp(2);
        final int cellSize = (getResources().getDisplayMetrics().widthPixels - 2 * spacing) / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(ImagePickerActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                }
                if (loader != null) {
                    loader.loadImage(imageView, paths.get(position));
                }
                return imageView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ArrayList<String> selected = new ArrayList<>();
            selected.add(paths.get(position));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECT_ITEMS, selected));
            finish();
        });
        content.addView(grid, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        content.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setEmptyView(emptyView);

        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        String permission = readImagesPermission();
        if (permission != null && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_READ_IMAGES);
        } else {
            loadImages();
        }
    }

    /**
     * Without the permission only the app's own folder can be read; the list shows whatever is
     * readable either way.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_IMAGES) {
            loadImages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.clearMemoryCache();
        }
    }

    /** The runtime permission that reads other apps' pictures, or null below API 23. */
    private static String readImagesPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        } else if (Build.VERSION.SDK_INT >= 23) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return null;
    }

    /** Scans the folders on a worker thread, then shows the result. */
    private void loadImages() {
        // Walks folders on disk, unlike the library, which lists images through the MediaStore
        // content provider.
        final File[] roots = {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        };
        new Thread(() -> {
            List<File> found = new ArrayList<>();
            for (File root : roots) {
                collectImages(root, 0, found);
            }
            Collections.sort(found, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
            final ArrayList<String> result = new ArrayList<>();
            for (File file : found) {
                result.add(file.getAbsolutePath());
            }
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                paths.clear();
                paths.addAll(result);
                adapter.notifyDataSetChanged();
                emptyView.setText("没有找到图片");
            });
        }, "image-picker-scan").start();
    }

    /** Adds the image files under dir, skipping hidden entries and going at most MAX_DEPTH deep. */
    private static void collectImages(File dir, int depth, List<File> out) {
        if (dir == null || depth > MAX_DEPTH) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collectImages(file, depth + 1, out);
            } else if (isImage(file.getName())) {
                out.add(file);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
