/*
 * Shows a comparison line chart of skin measurement categories and lets the user narrow it to a
 * single category. onInit looks up the category ToggleButtons first and then builds the chart,
 * because setChartDataSets may disable those buttons. setChartDataSets builds one data set per
 * category into lists kept as fields. getAllChartDataSets joins those lists, and setChartData
 * wraps any list in a LineData and hands it to the chart. onClick reuses the stored lists, so
 * switching the view builds no new data.
 */
package com.dratavo.code.analysishistory.linechart;

import android.view.View;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.dratavo.code.R;
import com.dratavo.code.customui.BaseActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class ResultLineChartActivity extends BaseActivity {

    /**
     * Category filter buttons; setChartDataSets disables any button whose series has fewer than
     * two points.
     */
    private ToggleButton
            mBtnAll, mBtnPores, mBtnWrinkles, mBtnSebum, mBtnImpurity;

    public LineChart mGraphView = null;

    /**
     * Per-category data set lists that setChartDataSets fills and onClick reads again later; each
     * call of setChartDataSets adds at most one set to each list.
     */
    private ArrayList<ILineDataSet>
            moistureDataTSets = new ArrayList<>(), moistureDataUSets = new ArrayList<>(),
            poresDataSets = new ArrayList<>(), wrinklesDataSets = new ArrayList<>(),
            impuritiesDataSets = new ArrayList<>(), sebumDataSets = new ArrayList<>();

    private ToggleButton btnSpots, btnHydration, btnDarkCircle;
    private ArrayList<ILineDataSet>
            hydrationDataSets = new ArrayList<>(),
            spotsDataSets = new ArrayList<>(),
            darkcircleDataSets = new ArrayList<>();

    @Override
    protected int onGetContentViewResource() {
        return R.layout.result_line_chart_activity;
    }

    @Override
    protected void onInit() {
        // These lookups must run before setupChart, since setChartDataSets calls setEnabled on the
        // buttons.
        mBtnAll = (ToggleButton)findViewById(R.id.btnViewAll);
        mBtnPores = (ToggleButton)findViewById(R.id.btnPores);
        mBtnWrinkles = (ToggleButton)findViewById(R.id.btnWrinkles);
        mBtnSebum = (ToggleButton)findViewById(R.id.btnSebum);
        mBtnImpurity = (ToggleButton)findViewById(R.id.btnImpurities);
        btnHydration = (ToggleButton)findViewById(R.id.btnHydration);
        btnSpots = (ToggleButton)findViewById(R.id.btnSpots);
        // This id comes from another package's R class, and onClick matches the same constant for
        // this button.
        btnDarkCircle = (ToggleButton)findViewById(com.dratavo.home.myskin.dermconcept.R.id.btnDarkCircle);
        setupChart();
    }

    private void setupChart(){
        // The chart view must be found before setChartDataSets, which ends by calling setChartData
        // on it.
        mGraphView = (LineChart) findViewById(R.id.view_graphview);

        setChartDataSets();
    }

    private void setChartDataSets(){
        ArrayList<Entry>
                moistT_values = new ArrayList<>(),
                moistU_values = new ArrayList<>(),
                sebumT_values = new ArrayList<>(),
                pores_values = new ArrayList<>(),
                wrinkles_values = new ArrayList<>(),
                impurity_values = new ArrayList<>(),
                hydration_values = new ArrayList<>(),
                spots_values = new ArrayList<>(),
                darkC_values = new ArrayList<>();

        // Fills every series with five points at x = 0..4. Each y is Math.random() * 100 truncated
        // to a whole number, so it lies between 0 and 99; for example, 0.374 gives 37.
        for (int i = 0; i < 5; i++) {
            float x = i;
            sebumT_values.add(new Entry(x, (int) (Math.random() * 100)));
            moistT_values.add(new Entry(x, (int) (Math.random() * 100)));
            moistU_values.add(new Entry(x, (int) (Math.random() * 100)));
            pores_values.add(new Entry(x, (int) (Math.random() * 100)));
            wrinkles_values.add(new Entry(x, (int) (Math.random() * 100)));
            impurity_values.add(new Entry(x, (int) (Math.random() * 100)));
            hydration_values.add(new Entry(x, (int) (Math.random() * 100)));
            spots_values.add(new Entry(x, (int) (Math.random() * 100)));
            darkC_values.add(new Entry(x, (int) (Math.random() * 100)));
        }

        // A line needs at least two points. With fewer, the category list stays empty and its
        // button is disabled. The same rule repeats for each category below.
        if (pores_values.size() >= 2) {
            poresDataSets.add(ResultLineChart.Companion.createLineDataSet(
                    pores_values,
                    getString(R.string.pores),
                    ContextCompat.getColor(ResultLineChartActivity.this, R.color.chartComparePores) ) );
        } else {
            mBtnPores.setEnabled(false);
        }

        if (wrinkles_values.size() >= 2) {
            wrinklesDataSets.add(ResultLineChart.Companion.createLineDataSet(
                    wrinkles_values,
                    getString(R.string.wrinkles),
                    ContextCompat.getColor(ResultLineChartActivity.this, R.color.chartCompareWrinkles) ) );
        } else {
            mBtnWrinkles.setEnabled(false);
        }

        if (impurity_values.size() >= 2) {
            impuritiesDataSets.add(ResultLineChart.Companion.createLineDataSet(
                    impurity_values,
                    getString(R.string.impurities),
                    ContextCompat.getColor(ResultLineChartActivity.this, R.color.chartCompareImpurities) ) );
        } else {
            mBtnImpurity.setEnabled(false);
        }

        if (hydration_values.size() >= 2) {
            hydrationDataSets.add(ResultLineChart.Companion.createLineDataSet(
                    hydration_values,
                    getString(R.string.hydration),
                    ContextCompat.getColor(ResultLineChartActivity.this, R.color.chartHydration) ) );
        } else {
            btnHydration.setEnabled(false);
        }

        if (spots_values.size() >= 2) {
            spotsDataSets.add(ResultLineChart.Companion.createLineDataSet(
                    spots_values,
                    getString(R.string.spots),
                    ContextCompat.getColor(ResultLineChartActivity.this, R.color.chartSpots) ) );
        } else {
            btnSpots.setEnabled(false);
        }

        if (darkC_values.size() >= 2) {
            darkcircleDataSets.add(ResultLineChart.Companion.createLineDataSet(
                    darkC_values,
                    getString(R.string.dark_circles),
                    ContextCompat.getColor(ResultLineChartActivity.this, R.color.chartCompareDarkC) ) );
        } else {
            btnDarkCircle.setEnabled(false);
        }

        if (sebumT_values.size() >= 2) {
            sebumDataSets.add(ResultLineChart.Companion.createLineDataSet(
                    sebumT_values,
                    getString(R.string.sebum),
                    ContextCompat.getColor(ResultLineChartActivity.this, R.color.chartSebum) ) );
        } else {
            mBtnSebum.setEnabled(false);
        }

        // The first view shows every category, the same as pressing the view-all button.
        setChartData(getAllChartDataSets());
    }

    /**
     * Builds a new list on each call so the stored per-category lists keep only their own sets.
     * The order of the addAll calls is the order of the sets inside the LineData.
     */
    private ArrayList<ILineDataSet> getAllChartDataSets(){
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.addAll(moistureDataTSets);
        dataSets.addAll(moistureDataUSets);
        dataSets.addAll(poresDataSets);
        dataSets.addAll(wrinklesDataSets);
        dataSets.addAll(impuritiesDataSets);
        dataSets.addAll(hydrationDataSets);
        dataSets.addAll(spotsDataSets);
        dataSets.addAll(darkcircleDataSets);
        dataSets.addAll(sebumDataSets);
        return dataSets;
    }

    private void setChartData(ArrayList<ILineDataSet> dataSets) {
        // Replaces whatever the chart held before with a LineData over exactly the given sets.
        // Per-point value labels are switched off, so only the lines are drawn.
        LineData data = new LineData(dataSets);
        data.setDrawValues(false);
        mGraphView.setData(data);
    }

    /**
     * Every category button shows only that category's sets, while "view all" brings back the full
     * list. A ToggleButton flips its own checked state before this runs; the other buttons stay
     * as they are.
     */
    public void onClick(View v) {
        // A view whose id matches no case leaves the chart as it is.
        switch (v.getId()) {
            // Home and back leave the chart data untouched and only navigate.
            case R.id.btn_Home:
                startMainActivity();
                break;

            case R.id.btn_back:
                onBackPressed();
                break;

            // Rebuilds the combined list from the stored fields, so every category's set shows
            // again.
            case R.id.btnViewAll:
                setChartData(getAllChartDataSets());
                break;

            // Passes the stored category list itself, so the chart shows only that category's set.
            case R.id.btnPores:
                setChartData(poresDataSets);
                break;

            case R.id.btnWrinkles:
                setChartData(wrinklesDataSets);
                break;

            case R.id.btnSebum:
                setChartData(sebumDataSets);
                break;

            case R.id.btnImpurities:
                setChartData(impuritiesDataSets);
                break;

            case R.id.btnHydration:
                setChartData(hydrationDataSets);
                break;

            case R.id.btnSpots:
                setChartData(spotsDataSets);
                break;

            case com.dratavo.home.myskin.dermconcept.R.id.btnDarkCircle:
                setChartData(darkcircleDataSets);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
