// Stand-in for BSImagePicker: a dialog that lists the device's images from MediaStore in a grid and hands the picked one's Uri to its host.
package com.asksira.bsimagepicker;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a plain DialogFragment with only a gallery grid. The library's picker is a bottom sheet
 * that also offers camera and gallery tiles and multi-select.
 */
public class BSImagePicker extends DialogFragment {
    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri, String tag);
    }

    public interface ImageLoaderDelegate {
        void loadImage(File imageFile, ImageView ivImage);
    }

    private static final String ARG_AUTHORITY = "authority";
    private static final String ARG_MAX_IMAGES = "maxImages";
    private static final String ARG_SPAN_COUNT = "spanCount";
    private static final int REQUEST_READ_IMAGES = 2001;

    private final List<File> images = new ArrayList<>();
    private RecyclerView grid;
    private TextView message;

    public static class Builder {
        private final String authority;
        private int maximumDisplayingImages = Integer.MAX_VALUE;
        private int spanCount = 3;

        /** authority: the app's FileProvider authority. */
        public Builder(String authority) {
            this.authority = authority;
        }

        /** Lists at most this many of the newest images. */
        public Builder setMaximumDisplayingImages(int count) {
            maximumDisplayingImages = count;
            return this;
        }

        /** Images per row. */
        public Builder setSpanCount(int count) {
            spanCount = count;
            return this;
        }

        public BSImagePicker build() {
            Bundle args = new Bundle();
            // The authority is stored in the arguments but nothing here reads it. The library uses
            // it with FileProvider for photos taken from the camera tile.
            args.putString(ARG_AUTHORITY, authority);
            args.putInt(ARG_MAX_IMAGES, maximumDisplayingImages);
            args.putInt(ARG_SPAN_COUNT, spanCount);
            BSImagePicker picker = new BSImagePicker();
            picker.setArguments(args);
            return picker;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(requireContext());
        title.setText("Choose an image");
        title.setTextColor(Color.BLACK);
        title.setTextSize(18f);
        root.addView(title);
        message = new TextView(requireContext());
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad, 0, pad);
        root.addView(message);
        grid = new RecyclerView(requireContext());
        grid.setLayoutManager(new GridLayoutManager(requireContext(), requireArguments().getInt(ARG_SPAN_COUNT)));
        grid.setAdapter(new ImageAdapter());
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(360)));
        if (ContextCompat.checkSelfPermission(requireContext(), readPermission()) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            message.setText("Allow access to your photos to choose one.");
            requestPermissions(new String[] {readPermission()}, REQUEST_READ_IMAGES);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The grid takes the screen's width; a wrapped dialog would measure it next to nothing.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static String readPermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_READ_IMAGES) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else if (message != null) {
            message.setText("No access to your photos.");
        }
    }

    /** The newest images first, as many as the builder allowed. */
    private void loadImages() {
        images.clear();
        int max = requireArguments().getInt(ARG_MAX_IMAGES);
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext() && images.size() < max) {
                String path = cursor.getString(0);
                if (path != null) images.add(new File(path));
            }
        }
        message.setText(images.isEmpty() ? "No images found." : "");
        message.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        grid.getAdapter().notifyDataSetChanged();
    }

    private void pick(File file) {
        OnSingleImageSelectedListener listener = host(OnSingleImageSelectedListener.class);
        if (listener != null) listener.onSingleImageSelected(Uri.fromFile(file), getTag());
        dismissAllowingStateLoss();
    }

    /** The parent fragment or activity that implements type, or null. */
    private <T> T host(Class<T> type) {
        if (type.isInstance(getParentFragment())) return type.cast(getParentFragment());
        if (type.isInstance(getActivity())) return type.cast(getActivity());
        return null;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int span = requireArguments().getInt(ARG_SPAN_COUNT);
            int size = parent.getWidth() > 0 ? parent.getWidth() / span : dp(100);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
            params.setMargins(dp(2), dp(2), dp(2), dp(2));
            image.setLayoutParams(params);
            image.setBackgroundColor(Color.LTGRAY);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            File file = images.get(position);
            ImageLoaderDelegate delegate = host(ImageLoaderDelegate.class);
            if (delegate != null) delegate.loadImage(file, image);
            image.setContentDescription(file.getName());
            image.setOnClickListener(v -> pick(file));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
