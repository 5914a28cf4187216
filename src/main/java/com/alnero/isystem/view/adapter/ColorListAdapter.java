/*
 * Binds ColorLight entries to settings rows, each showing the entry's command text beside a
 * rounded swatch in its display color. The context given to the constructor is used both to
 * inflate rows and, through the inner view holder's bind method, to resolve the command text and
 * swatch color.
 */
package com.alnero.isystem.view.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnero.isystem.R;
import com.alnero.isystem.model.ColorLight;

import java.util.List;

/**
 * Adapter for settings screen.
 */

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorSettingsViewHolder> {
    private Context context;
    private List<ColorLight> colors;

    public ColorListAdapter(Context context, List<ColorLight> colors) {
        this.context = context;
        this.colors = colors;
    }

    @NonNull
    @Override
    public ColorListAdapter.ColorSettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.list_color_settings, parent, false);

        ColorSettingsViewHolder viewHolder = new ColorSettingsViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorListAdapter.ColorSettingsViewHolder holder, int position) {
        // Positions outside the list are skipped, so such a row keeps whatever a recycled view
        // showed before.
        if(position >= 0 && position < colors.size()){
            holder.bind(colors.get(position), context);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter instance.
     */
    class ColorSettingsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCommand;
        private View viewColor;

        ColorSettingsViewHolder(View itemView) {
            super(itemView);
            tvCommand = itemView.findViewById(R.id.tv_command);
            viewColor = itemView.findViewById(R.id.view_color);
        }

        /**
         * Builds a fresh rounded-rectangle drawable on every bind; GradientDrawable takes the
         * radius of 30 in pixels, so it is not scaled by screen density.
         */
        void bind(ColorLight color, Context context) {
            tvCommand.setText(color.getCommand().toString(context));
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(color.getUIColor(context));
            shape.setCornerRadius(30);
            viewColor.setBackground(shape);
        }
    }
}
