/*
 * Shows color options as rounded swatches whose width is a fixed share of the screen width.
 * onAttachedToRecyclerView measures the display once and stores itemWidth, which
 * onCreateViewHolder applies to every inflated row, so attachment has to come before rows are
 * created. The view holder's setAlpha lets callers dim or restore a swatch.
 */
package com.alnero.isystem.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnero.isystem.R;
import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.util.ViewUtils;

import java.util.List;

public class ColorOptionAdapter extends RecyclerView.Adapter<ColorOptionAdapter.ColorOptionViewHolder> {

    private Context context;
    private List<ColorLight> data;
    /**
     * Row width in pixels; stays 0 until the adapter is attached to a RecyclerView.
     */
    private int itemWidth;

    public ColorOptionAdapter(List<ColorLight> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The cast requires the RecyclerView to have been created with an Activity as its context.
        Activity activity = (Activity) recyclerView.getContext();

        Point point = new Point();

        // On a display 1080 pixels wide, itemWidth becomes round(1080 × 0.3) = 324.
        activity.getWindowManager().getDefaultDisplay().getSize(point);

        // Each item takes 30% of the screen width
        itemWidth = Math.round(point.x * 0.3F);
    }

    @NonNull
    @Override
    public ColorOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.list_color_options, parent, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        ColorOptionViewHolder holder = new ColorOptionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorOptionViewHolder holder, int position) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(data.get(position).getUIColor(context));
        shape.setCornerRadius(ViewUtils.convertDpToPixel(context, 20));
        holder.viewColor.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ColorOptionViewHolder extends RecyclerView.ViewHolder {
        private View viewColor;

        public ColorOptionViewHolder(View itemView) {
            super(itemView);
            viewColor = itemView.findViewById(R.id.view_color);
        }

        /**
         * Only the swatch fades, not the whole row, because the alpha is set on viewColor.
         */
        public void setAlpha(float alpha){
            viewColor.setAlpha(alpha);
        }
    }
}
