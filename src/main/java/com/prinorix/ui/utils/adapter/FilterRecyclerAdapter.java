/*
 * Shows a fixed set of twelve GPU image filters as a row of small SurfaceView previews, and a tap
 * on one picks the filter for the main frame. When a cell's surface is created, it is registered
 * with the FilterProcessor under its SurfaceHolder's hash code, and it is removed when destroyed.
 * Binding a position assigns that cell's preview filter under the same key. The bound position is
 * kept as the view tag, so a click can take the matching entry from a second, separately built
 * filter array and pass its string resource to the listener.
 */
package com.prinorix.ui.utils.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.device.DeviceInfo;
import com.prinorix.videorecording.FilterProcessor;
import com.prinorix.videorecording.GPUHalftoneFilter;
import com.prinorix.videorecording.GPUPixelFilter;
import com.prinorix.videorecording.GPUPolkaDotFilter;
import com.prinorix.videorecording.GPUStretchFilter;
import com.prinorix.videorecording.effect.GPUKaleidoscopeFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;

public class FilterRecyclerAdapter extends RecyclerView.Adapter<FilterRecyclerAdapter.ViewHolder>
                                    implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Built when the class loads, so DeviceInfo reads App.getInstance() at that moment; being
     * static, the array is shared by every adapter instance.
     */
    private static final FilterWrapper[] filters = getFilters();
    /**
     * A second call creates new filter objects, so the full frame never shares a filter instance
     * with a preview cell, while the indexes still match filters one for one.
     */
    private static final FilterWrapper[] fullFilters = getFilters();
    private final FilterProcessor processor;

    private OnFilterApplied mOnFilterAppliedListener;

    /**
     * Preview filter for a cell; position must be below getItemCount, which is the array length.
     */
    private GPUImageFilter getItem(int position) {
        return filters[position].filter;
    }



    /**
     * The order of the adds fixes each filter's index, which serves as the adapter position and
     * the view tag that onClick reads back.
     */
    private static FilterWrapper[] getFilters() {

        List<FilterWrapper> filterWrappers = new ArrayList<>();

        GPUImageFilter normalFilter = new GPUImageFilter();
        GPUImageSmoothToonFilter toonFilter = new GPUImageSmoothToonFilter();
        GPUStretchFilter stretchFilter = new GPUStretchFilter();
        GPUImageSketchFilter sketchFilter = new GPUImageSketchFilter();
        GPUImageColorInvertFilter colorInvertFilter = new GPUImageColorInvertFilter();
        GPUImageGrayscaleFilter greyscaleFilter = new GPUImageGrayscaleFilter();
        GPUImageSepiaFilter sepiaFilter = new GPUImageSepiaFilter();
        GPUPixelFilter pixelFilter = new GPUPixelFilter();
        GPUPolkaDotFilter dotFilter = new GPUPolkaDotFilter();
        GPUHalftoneFilter halftoneFilter = new GPUHalftoneFilter();
        GPUImageSobelEdgeDetection sobelEdgeDetectionFilter = new GPUImageSobelEdgeDetection();
        GPUKaleidoscopeFilter kaleidoscopeFilter = new GPUKaleidoscopeFilter();

        DeviceInfo deviceInfo = new DeviceInfo(App.getInstance());
        pixelFilter.setPixel(deviceInfo.getFilterPixelSize());
        // Halftone and polka dot get three quarters of the device's fractional pixel width; for
        // example, 0.04 becomes 0.03.
        halftoneFilter.setFractionalWidthOfPixel(deviceInfo.getFilterFractionalWidthOfPixel() * 0.75f);
        dotFilter.setFractionalWidthOfPixel(deviceInfo.getFilterFractionalWidthOfPixel() * 0.75f);

        filterWrappers.add( new FilterWrapper(normalFilter, R.string.filter_normal));
        filterWrappers.add( new FilterWrapper(toonFilter, R.string.filter_toon));
        filterWrappers.add( new FilterWrapper(stretchFilter, R.string.filter_stretch));
        filterWrappers.add( new FilterWrapper(sketchFilter, R.string.filter_sketch));
        filterWrappers.add( new FilterWrapper(colorInvertFilter, R.string.filter_color_invert));
        filterWrappers.add( new FilterWrapper(greyscaleFilter, R.string.filter_greyscale));
        filterWrappers.add( new FilterWrapper(sepiaFilter, R.string.filter_sepia));
        filterWrappers.add( new FilterWrapper(pixelFilter, R.string.filter_pixellate));
        filterWrappers.add( new FilterWrapper(dotFilter, R.string.filter_polka_dot));
        filterWrappers.add( new FilterWrapper(halftoneFilter, R.string.filter_halftone));
        filterWrappers.add( new FilterWrapper(sobelEdgeDetectionFilter, R.string.filter_sobel_edge));
        filterWrappers.add( new FilterWrapper(kaleidoscopeFilter, R.string.filter_kaleidoscope));


        return filterWrappers.toArray(new FilterWrapper[filterWrappers.size()]);

    }

    public FilterRecyclerAdapter(FilterProcessor processor, OnFilterApplied listener) {
        this.processor = processor;
        mOnFilterAppliedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_cell, parent, false));
        // The adapter itself is the surface callback and click listener for every cell, and it
        // tells cells apart by holder hash code and view tag.
        vh.surfaceView.getHolder().addCallback(this);
        vh.surfaceView.setOnClickListener(this);
        return vh;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Keyed by the holder's hash code, the same key surfaceCreated and surfaceDestroyed use,
        // so a rebound cell changes the filter under the key its surface already has.
        processor.setFilterForMiniFrameSurface(
                holder.surfaceView.getHolder().hashCode(),
                getItem(position));
        // Boxed Integer position that onClick unboxes to index fullFilters.
        holder.surfaceView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // We do not need to handle surfaceChanged callback

    }

    @SuppressWarnings("ResourceType")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // An IllegalArgumentException from the processor is only printed, and the callback
            // returns normally.
            processor.addMiniFrameSurface(holder.hashCode(), holder.getSurface());
        }
        catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unregisters under the same hash code used when the surface was created.
        processor.removeMiniFrameSurface(holder.hashCode());
    }

    @Override
    public void onClick(View v) {
        // The cast unboxes the Integer tag set in onBindViewHolder, so the full frame gets the
        // entry at the same index as the tapped preview.
        processor.setFilterForFullFrame(
                fullFilters[(int) v.getTag()].filter);

        // The listener may be null; the full-frame filter is applied either way.
        if (mOnFilterAppliedListener != null){
            mOnFilterAppliedListener.onFilterApplied(fullFilters[(int) v.getTag()].resId);
        }
    }

    /**
     * Pairs a filter with the string resource for its display name.
     */
    private static class FilterWrapper {
        GPUImageFilter filter;
        int resId;
        FilterWrapper(GPUImageFilter filter, int resId) {
            this.filter = filter;
            this.resId = resId;
        }
    }

    public interface OnFilterApplied {
        void onFilterApplied(int resId);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        private final SurfaceView surfaceView;

        ViewHolder(View itemView) {
            super(itemView);
            this.surfaceView = (SurfaceView) itemView.findViewById(R.id.surface_view);
            // Puts the preview surface above other SurfaceViews in the window while keeping it
            // beneath the window's own views.
            surfaceView.setZOrderMediaOverlay(true);
        }
    }
}
