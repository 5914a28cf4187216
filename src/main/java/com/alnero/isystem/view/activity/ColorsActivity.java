package com.alnero.isystem.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.alnero.isystem.R;
import com.alnero.isystem.controller.SharedPrefController;
import com.alnero.isystem.model.ColorLight;
import com.alnero.isystem.util.AppConstants;
import com.alnero.isystem.util.RecyclerItemClickListener;
import com.alnero.isystem.view.adapter.ColorListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the two stored light settings and opens SelectColorActivity for the tapped one, passing
 * its color and command as extras.
 */
public class ColorsActivity extends AppCompatActivity {

    private List<ColorLight> mColors;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colors);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.lighting));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mColors = getColorList();

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new ColorListAdapter(this, mColors));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent i = new Intent(ColorsActivity.this, SelectColorActivity.class);
                        // Reads the field at tap time, so this stays in step with the list that
                        // onResume last handed to the adapter.
                        ColorLight colorToSend = mColors.get(position);
                        i.putExtra(AppConstants.KEY_COLOR, colorToSend.getColor().getValue());
                        i.putExtra(AppConstants.KEY_COMMAND, colorToSend.getCommand().value);
                        startActivity(i);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {}
                })
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return to this screen so values saved elsewhere show up. The field and
        // the adapter are replaced together, so a tapped position always indexes the list being
        // displayed.
        mColors = getColorList();
        recyclerView.setAdapter(new ColorListAdapter(this, mColors));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Insertion order fixes the row positions: 0 is BACKLIGHT and 1 is ESPECIAL_COMMANDS.
     */
    private List<ColorLight> getColorList() {
        List<ColorLight> lights = new ArrayList<>();
        lights.add(SharedPrefController.getColorLight(this, ColorLight.Command.BACKLIGHT));
        lights.add(SharedPrefController.getColorLight(this, ColorLight.Command.ESPECIAL_COMMANDS));
        return lights;
    }
}
