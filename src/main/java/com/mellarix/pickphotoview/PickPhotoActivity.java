/*
 * Shows a photo picker built entirely in code and hands the chosen file paths back to the caller.
 * onCreate reads the PickPhotoView extras, builds the bar and a GridView over paths, which holds
 * the images from queryImages, led by a camera cell when asked. Taps go through onCellClick, which
 * toggles selected, returns at once when the pick size is 1, or starts the camera; each pick
 * leaves through returnPaths with RESULT_OK. Thumbnails are decoded in sampled form on one
 * background thread and posted back to the main thread.
 */
package com.mellarix.pickphotoview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The picker screen: a bar (cancel, count, done) over a grid of the device's images, newest first,
 * built in code. Tapping toggles a photo; with a pick size of 1 the first tap returns it.
 */
public class PickPhotoActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    /**
     * Marks the camera cell's slot in paths; getView and onCellClick test for it with equals.
     */
    private static final String CAMERA_CELL = "";

    private final List<String> paths = new ArrayList<>();
    /**
     * Paths picked in the grid, in tap order; an ArrayList because returnPaths puts it into the
     * result intent.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * A single thread, so thumbnails decode one at a time in the order cells ask for them.
     */
    private final ExecutorService thumbLoader = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int pickSize;
    private TextView countView;
    private BaseAdapter adapter;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras fall back to one photo, four columns, and a white bar with black text.
        pickSize = intent.getIntExtra(PickPhotoView.EXTRA_PICK_SIZE, 1);
        int spanCount = intent.getIntExtra(PickPhotoView.EXTRA_SPAN_COUNT, 4);
        int toolbarColor = parseColor(intent.getStringExtra(PickPhotoView.EXTRA_TOOLBAR_COLOR), Color.WHITE);
        int iconColor = parseColor(intent.getStringExtra(PickPhotoView.EXTRA_TOOLBAR_ICON_COLOR), Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar colour needs API 21 and follows the bar colour unless its own extra is
            // given.
            getWindow().setStatusBarColor(parseColor(intent.getStringExtra(PickPhotoView.EXTRA_STATUS_BAR_COLOR), toolbarColor));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && intent.getBooleanExtra(PickPhotoView.EXTRA_LIGHT_STATUS_BAR, false)) {
            // The light status bar flag exists from API 23 and darkens the status bar icons for a
            // light bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(toolbarColor);
        int pad = dp(12);
        TextView cancel = barText(android.R.string.cancel, iconColor, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Starts empty; updateCount fills it at the end of onCreate.
        countView = barText(0, iconColor, pad);
        countView.setGravity(Gravity.CENTER);
        TextView done = barText(android.R.string.ok, iconColor, pad);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPaths(selected);
            }
        });
        bar.addView(cancel);
        bar.addView(countView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        root.addView(bar);

        if (intent.getBooleanExtra(PickPhotoView.EXTRA_SHOW_CAMERA, false)) {
            // Added before the images, so the camera cell is always at position 0.
            paths.add(CAMERA_CELL);
        }
        paths.addAll(queryImages(intent.getBooleanExtra(PickPhotoView.EXTRA_SHOW_GIF, false)));

        GridView grid = new GridView(this);
        grid.setNumColumns(spanCount);
        // Square cells that split the screen width, e.g. 1080 px over 4 columns gives 270 px each;
        // loadThumb reads this width back as its target size.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / spanCount;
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
                ImageView cell = convertView == null ? new ImageView(PickPhotoActivity.this) : (ImageView) convertView;
                // Layout params are set before loadThumb because it takes the decode size from
                // their width.
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = paths.get(position);
                // The tag is the path this cell now shows, which loadThumb checks before setting a
                // late bitmap; clearing the bitmap keeps a reused cell from showing its previous
                // image in the meantime.
                cell.setTag(path);
                cell.setImageBitmap(null);
                if (CAMERA_CELL.equals(path)) {
                    cell.setScaleType(ImageView.ScaleType.CENTER);
                    cell.setImageResource(android.R.drawable.ic_menu_camera);
                } else {
                    loadThumb(cell, path);
                }
                // A picked photo is shown dimmed.
                cell.setAlpha(selected.contains(path) ? 0.4f : 1f);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(paths.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateCount();
    }

    /**
     * Order matters: a tap on a picked photo unpicks it even when the pick size is 1, and a new
     * pick is refused once selected reaches pickSize, e.g. with 9 of 9 picked a tap on another
     * photo changes nothing but still redraws.
     */
    void onCellClick(String path) {
        if (CAMERA_CELL.equals(path)) {
            takePhoto();
        } else if (selected.contains(path)) {
            selected.remove(path);
        } else if (pickSize <= 1) {
            selected.add(path);
            // With one photo allowed, the first pick returns at once; the return skips the redraw
            // below because the activity is finishing.
            returnPaths(selected);
            return;
        } else if (selected.size() < pickSize) {
            selected.add(path);
        }
        updateCount();
        adapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        cameraFile = new File(getExternalCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        // Above API 23 the camera app gets a content URI from FileProvider, with the package name
        // as authority; older versions get a plain file URI.
        Uri uri = Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                ? FileProvider.getUriForFile(this, getPackageName(), cameraFile) : Uri.fromFile(cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a shot that was saved to cameraFile comes back, and it returns alone, without the
        // photos picked in the grid; a cancelled camera leaves the picker open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile.exists()) {
            ArrayList<String> taken = new ArrayList<>();
            taken.add(cameraFile.getPath());
            returnPaths(taken);
        }
    }

    private void returnPaths(ArrayList<String> result) {
        Intent data = new Intent();
        data.putExtra(PickPhotoView.INTENT_IMG_LIST_SELECT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateCount() {
        // e.g. 2/9 with two of nine photos picked.
        countView.setText(selected.size() + "/" + pickSize);
    }

    /**
     * File paths of the external images, newest first; GIFs only if asked for.
     */
    private List<String> queryImages(boolean showGif) {
        List<String> result = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped; with showGif false a row is dropped only when
                // its MIME type is image/gif.
                if (path != null && (showGif || !"image/gif".equals(cursor.getString(1)))) {
                    result.add(path);
                }
            }
        } finally {
            // finally closes the cursor even when reading a row throws.
            cursor.close();
        }
        return result;
    }

    /**
     * Decodes a small copy off the main thread; a cell reused meanwhile keeps its new image.
     */
    private void loadThumb(final ImageView cell, final String path) {
        final int size = cell.getLayoutParams().width;
        thumbLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeSampled(path, size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through mainHandler, the only thread that may
                        // touch the ImageView.
                        if (path.equals(cell.getTag())) {
                            cell.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads only the image bounds first, then decodes with the largest power-of-two sample that
     * keeps both sides at least size. For a 4000x3000 photo and a size of 270, the halvings
     * 2000x1500, 1000x750 and 500x375 all pass but 250x187 would not, so the sample is 8 and the
     * bitmap is 500x375.
     */
    static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private TextView barText(int textRes, int color, int pad) {
        TextView view = new TextView(this);
        if (textRes != 0) {
            view.setText(textRes);
        }
        view.setTextColor(color);
        view.setTextSize(16);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static int parseColor(String color, int fallback) {
        // A missing extra gives the fallback; a given one must be a colour string that
        // Color.parseColor accepts.
        return color == null ? fallback : Color.parseColor(color);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow drops the thumbnails still waiting to decode once the screen goes away.
        thumbLoader.shutdownNow();
        super.onDestroy();
    }
}
